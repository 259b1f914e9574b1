/*
 * A login screen and a registration screen share one activity, and only one of the two forms is
 * visible at a time, chosen by mLoginMode. The mode survives recreation under the bundle key
 * "LoginMode". Each form builds a BO_Authentication or BO_Registration from its fields and
 * validates it locally. When the app state is Unloged and the typed login differs from the stored
 * one, the user must confirm first. The request then runs as a background task reporting to
 * onTaskFinished. On success the activity calls CallSync, sets RESULT_OK and finishes.
 */
package com.teltavo.poipocket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.teltavo.poipocket.asynctask.AsyncTaskListener;
import com.teltavo.poipocket.asynctask.RegisterTask;
import com.teltavo.poipocket.asynctask.UserLoginTask;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.BO_Authentication;
import com.teltavo.poipocket.bo.BO_Registration;
import com.teltavo.poipocket.bo.LockedDatabaseException;
import com.teltavo.poipocket.dialog.Dialogs;
import com.teltavo.poipocket.serverapi.AuthenticationData;
import com.teltavo.poipocket.serverapi.BaseResult;
import com.teltavo.poipocket.serverapi.RegistrationData;

public class LoginActivity extends BaseActivity implements
        AsyncTaskListener {

	// UI references.
	private EditText mLoginView;
	private EditText mPasswordView;
	private EditText mRegLogin, mRegPassword, mRegPasswordRetype, mRegFirstName, mRegSurnName;
	private View mFormLogin;		
	private View mFormRegister;

    /**
     * Auth and Reg hold the last request built by TryLogin and TryRegister, so the confirmation
     * dialog's listener can reach it after those methods have returned.
     */
    BO_Authentication Auth;
    BO_Registration Reg;

    private MenuItem menLogin;
    private MenuItem menRegister;

    /**
     * True shows the login form, false the registration form; onCreate starts with false unless a
     * saved state says otherwise.
     */
    private boolean mLoginMode;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The environment must be initialised before the stored user login is read below. A
        // LockedDatabaseException is only printed, and the screen is still built.
        if (!AppEnvironment.getInstance().IsInit())
        {   try
            {       AppEnvironment.getInstance().Init(this);
            }
            catch (LockedDatabaseException e)
            {   e.printStackTrace();
            }

        }

		setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mFormLogin = findViewById(R.id.formLogin);
		mFormRegister = findViewById(R.id.formRegister);

        mLoginView = (EditText) findViewById(R.id.login);
        // The login field is prefilled with the stored user login, which TryLogin later compares
        // against the typed one.
        mLoginView.setText(AppEnvironment.getInstance().getUserLogin());
        AppEnvironment.Log(AppEnvironment.getInstance().getUserLogin());
        mPasswordView = (EditText) findViewById(R.id.password);

        mRegLogin = (EditText) findViewById(R.id.reglogin);
        mRegPassword = (EditText) findViewById(R.id.regpassword);
        mRegPasswordRetype = (EditText) findViewById(R.id.regpasswordretype);
        mRegFirstName = (EditText) findViewById(R.id.regfirstname);
        mRegSurnName = (EditText) findViewById(R.id.regsurname);

		findViewById(R.id.sign_in_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						TryLogin();
					}
				});

		findViewById(R.id.cmdRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TryRegister();
			}
		});


        findViewById(R.id.cmdGoToLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginMode = true;
                InitMode();
            }
        });

        findViewById(R.id.cmdGoToRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginMode = false;
                InitMode();
            }
        });

        // The default applies only on first creation; after recreation the saved "LoginMode" value
        // wins, and InitMode then applies it to the forms and title.
        mLoginMode = false;

        if (savedInstanceState != null)
        {   mLoginMode = savedInstanceState.getBoolean("LoginMode", false);
        }
        InitMode();
	}

	/**
	 * Invalid input shows the message whose resource id BO_Authentication reports and starts no
	 * task.
	 */
	public void TryLogin() {

		Auth = new BO_Authentication(mLoginView.getText().toString(), mPasswordView.getText().toString());

        if (!Auth.IsValid())
        {
            Dialogs.MessageBox(this, getString(Auth.getLastErrorMessageId()));
            return;
        }

        // při předešlém Unloged - je nutné ještě se zeptat
        if (AppEnvironment.getInstance().getAppState()== AppEnvironment.AppState.Unloged && !AppEnvironment.getInstance().getUserLogin().equals(Auth.getUserLogin()))
        {   Dialogs.OkCancelMessageBox(this,
                    getString(R.string.dialog_loginwithanotheraccount),
                    getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DoLogin(Auth);
                        }});
        }
        else
        DoLogin(Auth);

	}

	/**
	 * The parameter shadows the Auth field. StartAsyncTask is called before execute; the result
	 * arrives in onTaskFinished with code 1, where EndAsyncTask is called.
	 */
	public void DoLogin(BO_Authentication Auth)
	{   UserLoginTask u =new UserLoginTask(this, this);
		StartAsyncTask(u);
		u.execute(Auth.getAuthenticationData());
	}


	/**
	 * The retype check runs before BO_Registration is built, so mismatched passwords (for example
	 * "abc" and "abd") show only the Passwordcontrol message, and Reg keeps its previous value.
	 */
	public void TryRegister() {


        if (!mRegPassword.getText().toString().equals(mRegPasswordRetype.getText().toString()))
        {   Dialogs.MessageBox(this, getString(R.string.Passwordcontrol));
            return;
        }


        Reg = new BO_Registration(mRegLogin.getText().toString(), mRegPassword.getText().toString(),
                mRegFirstName.getText().toString(), mRegSurnName.getText().toString());

        if (!Reg.IsValid())
        {
            Dialogs.MessageBox(this, getString(Reg.getLastErrorMessageId()));
            return;
        }

        // při předešlém Unloged - je nutné ještě se zeptat
        if (AppEnvironment.getInstance().getAppState()== AppEnvironment.AppState.Unloged && !AppEnvironment.getInstance().getUserLogin().equals(Reg.getUserLogin()))
        {   Dialogs.OkCancelMessageBox(this,
                    getString(R.string.dialog_regafterunloged),
                    getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DoRegistration(Reg);
                        }});
        }
        else
            DoRegistration(Reg);
	}

	/**
	 * Same pattern as DoLogin; the result returns to onTaskFinished with code 4.
	 */
	public void DoRegistration(BO_Registration Reg)
	{   RegisterTask t =new RegisterTask(this, this);
		StartAsyncTask(t);
		t.execute(Reg.getRegistrationData());
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button->ProgramaticÃ¡lně odpovímu na ActionBar kliknutí na logo
            case android.R.id.home:
                // Up finishes without setResult, so the caller receives the platform default
                // RESULT_CANCELED.
                finish();
                return true;
            case R.id.menu_login:
                mLoginMode = true;
                InitMode();
                return true;
            case R.id.menu_register:
                mLoginMode = false;
                InitMode();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onTaskFinished(int taskCode, Object result) {

		this.EndAsyncTask();
        BaseResult r = (BaseResult)result;
        switch (taskCode) {
			case 1: // login task
                // On login failure the translated error is shown and the activity stays open for
                // another attempt.
                if (r.IsOk)
                {   AppEnvironment.getInstance().CallSync();
                    this.setResult(RESULT_OK);
                    finish();
                }
                else
                    Dialogs.MessageBox(this, r.TranslateError(this),getString(R.string.dialogtitle_errorlogin));
                break;


            case 4: // register task
                if (r.IsOk)
                {
                    AppEnvironment.getInstance().CallSync();

                    final AlertDialog alert = new AlertDialog.Builder(this).create();
                    // A non-cancelable dialog means the activity finishes only through its OK
                    // button, which also sets RESULT_OK.
                    alert.setCancelable(false);
                    alert.setTitle( getString(R.string.dialogtitle_regostrationOk));
                    alert.setMessage(getString(R.string.dialogtext_regostrationOk));

                    alert.setButton(this.getString(R.string.dialog_ok),
                            new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    LoginActivity.this.setResult(RESULT_OK);
                                    finish();
                                }
                            });
                    alert.show();
                }
                else
                    Dialogs.MessageBox(this, r.TranslateError(this),getString(R.string.dialogtitle_errorregister));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        // The items are kept in fields because InitMode runs in onCreate, before the menu exists,
        // and must toggle them on later mode changes. Each call shows only the item that switches
        // to the other form.
        menLogin = menu.findItem(R.id.menu_login);
        menRegister = menu.findItem(R.id.menu_register);
        if (menLogin!=null) menLogin.setVisible(mLoginMode==false);
        if (menRegister!=null) menRegister.setVisible(mLoginMode==true);
        return true;
    }

    /**
     * Applies mLoginMode to form visibility, the action bar title and, once the menu exists, the
     * two switch items. Call it after every change to mLoginMode.
     */
    private void InitMode()
    {   if (mLoginMode)
        {   mFormLogin.setVisibility(View.VISIBLE);
            mFormRegister.setVisibility(View.GONE);
            getSupportActionBar().setTitle(R.string.title_activity_login);
        }
        else
        {   mFormLogin.setVisibility(View.GONE);
            mFormRegister.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(R.string.title_activity_login_register);
        }
        if (menLogin!=null) menLogin.setVisible(mLoginMode==false);
        if (menRegister!=null) menRegister.setVisible(mLoginMode==true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the one read in onCreate; without it, rotation would always return to
        // the registration form.
        outState.putBoolean("LoginMode", mLoginMode);
    }

}
