/*
 * Lets the user buy higher POI limits through Google Play Billing. onCreate wires three buy
 * buttons and an invite button, disables the buy buttons and calls IABCreate. IABCreate connects
 * the billing client and, once connected, queries price details for three in-app products into
 * mSkuDetailsMap; that callback sets mPurchaseEnable and redraws with UpdateUI. BuyLimit starts
 * the Play purchase flow for a chosen tier. purchasesUpdatedListener then records each bought tier
 * in ManagerPOIcount, acknowledges it, triggers a sync and redraws. The billing connection is
 * closed in onDestroy.
 */
package com.teltavo.poipocket;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.ManagerPOIcount;
import com.teltavo.poipocket.dialog.Dialogs;
import com.teltavo.poipocket.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyLimitActivity extends BaseActivity {

    static final int RC_REQUEST = 10001;
    private Button mCmdLimit1;
    private Button mCmdLimit2;
    private Button mCmdLimit3;
    private Button mCmdInvite;
    /**
     * Boxed flag, assigned in onCreate before any read. It stays false until the SKU details query
     * returns OK, and BuyLimit ignores clicks until then.
     */
    private Boolean mPurchaseEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buylimit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCmdInvite = (Button) findViewById(R.id.cmdInvite);
        mCmdInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invitations need the logged-in state; otherwise a message box explains and no
                // activity is opened.
                if (AppEnvironment.getInstance().getAppState()!= AppEnvironment.AppState.Logged) {
                    Dialogs.MessageBox(BuyLimitActivity.this,getString(R.string.invite_notlogin));
                } else {
                    Intent intent = new Intent(BuyLimitActivity.this,InvitationActivity.class);
                    startActivity(intent);
                }

            }
        });

        mCmdLimit1 = (Button) findViewById(R.id.cmdLimit1);
        mCmdLimit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyLimit(ManagerPOIcount.enmBuyLimit.Limit1);
            }
        });

        mCmdLimit2 = (Button) findViewById(R.id.cmdLimit2);
        mCmdLimit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyLimit(ManagerPOIcount.enmBuyLimit.Limit2);
            }
        });

        mCmdLimit3 = (Button) findViewById(R.id.cmdLimit3);
        mCmdLimit3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyLimit(ManagerPOIcount.enmBuyLimit.Limit3);
            }
        });

        // Runs while mSkuDetailsMap is still empty, so every buy button gets the no-Google-Play
        // text.
        UpdateUI();

        mPurchaseEnable = false;
        // All buy buttons start disabled; UpdateUI re-enables each one only after details for its
        // SKU have arrived.
        mCmdLimit1.setEnabled(mPurchaseEnable);
        mCmdLimit2.setEnabled(mPurchaseEnable);
        mCmdLimit3.setEnabled(mPurchaseEnable);


        IABCreate();

    }

    /**
     * Rows are handled from the lowest tier to the highest, and later blocks override earlier
     * ones, so owning a tier hides it and every lower tier. Example: with Limit2 owned and Limit1
     * not, the first block shows row 1, the second hides rows 1 and 2, and the third shows row 3.
     */
    private void UpdateUI() {
        ((TextView)findViewById(R.id.txtCurrentLimit)).setText(ManagerPOIcount.GetCurrentPoiLimitCaption(this));
        if (ManagerPOIcount.HasLimit(ManagerPOIcount.enmBuyLimit.Limit1)) {
            findViewById(R.id.txtLimit1).setVisibility(View.GONE);
            findViewById(R.id.cmdLimit1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.txtLimit1).setVisibility(View.VISIBLE);
            findViewById(R.id.cmdLimit1).setVisibility(View.VISIBLE);
        }

        if (ManagerPOIcount.HasLimit(ManagerPOIcount.enmBuyLimit.Limit2)) {
            findViewById(R.id.txtLimit2).setVisibility(View.GONE);
            findViewById(R.id.cmdLimit2).setVisibility(View.GONE);

            findViewById(R.id.txtLimit1).setVisibility(View.GONE);
            findViewById(R.id.cmdLimit1).setVisibility(View.GONE);

        } else {
            findViewById(R.id.txtLimit2).setVisibility(View.VISIBLE);
            findViewById(R.id.cmdLimit2).setVisibility(View.VISIBLE);
        }

        if (ManagerPOIcount.HasLimit(ManagerPOIcount.enmBuyLimit.Limit3)) {
            findViewById(R.id.txtLimit3).setVisibility(View.GONE);
            findViewById(R.id.cmdLimit3).setVisibility(View.GONE);

            findViewById(R.id.txtLimit2).setVisibility(View.GONE);
            findViewById(R.id.cmdLimit2).setVisibility(View.GONE);

            findViewById(R.id.txtLimit1).setVisibility(View.GONE);
            findViewById(R.id.cmdLimit1).setVisibility(View.GONE);

        } else {
            findViewById(R.id.txtLimit3).setVisibility(View.VISIBLE);
            findViewById(R.id.cmdLimit3).setVisibility(View.VISIBLE);
        }

        ((TextView)findViewById(R.id.txtLimit1)).setText(getString(R.string.caption_Limit,ManagerPOIcount.GetLimitMaxPoi(ManagerPOIcount.enmBuyLimit.Limit1)));
        ((TextView)findViewById(R.id.txtLimit2)).setText(getString(R.string.caption_Limit,ManagerPOIcount.GetLimitMaxPoi(ManagerPOIcount.enmBuyLimit.Limit2)));
        ((TextView)findViewById(R.id.txtLimit3)).setText(getString(R.string.caption_Limit,ManagerPOIcount.GetLimitMaxPoi(ManagerPOIcount.enmBuyLimit.Limit3)));

        // A button shows its maximum count and Play price, and is enabled, only when the map holds
        // details for its SKU. Nothing here disables a button, so once enabled it stays enabled.
        if (mSkuDetailsMap.get(LIMIT1_SKU) !=null) {
            mCmdLimit1.setText(getString(R.string.buy_Limit, ManagerPOIcount.GetLimitMaxPoi(ManagerPOIcount.enmBuyLimit.Limit1), mSkuDetailsMap.get(LIMIT1_SKU).getPrice()));
            mCmdLimit1.setEnabled(true);
        } else {
            mCmdLimit1.setText(getString(R.string.noGooglePlayInfo));
        }
        if (mSkuDetailsMap.get(LIMIT2_SKU) != null) {
            mCmdLimit2.setText(getString(R.string.buy_Limit, ManagerPOIcount.GetLimitMaxPoi(ManagerPOIcount.enmBuyLimit.Limit2), mSkuDetailsMap.get(LIMIT2_SKU).getPrice()));
            mCmdLimit2.setEnabled(true);
        } else {
            mCmdLimit2.setText(getString(R.string.noGooglePlayInfo));
        }
        if (mSkuDetailsMap.get(LIMIT3_SKU) != null) {
            mCmdLimit3.setText(getString(R.string.buy_Limit,ManagerPOIcount.GetLimitMaxPoi(ManagerPOIcount.enmBuyLimit.Limit3),mSkuDetailsMap.get(LIMIT3_SKU).getPrice()));
            mCmdLimit3.setEnabled(true);
        } else {
            mCmdLimit3.setText(getString(R.string.noGooglePlayInfo));
        }
    }

    /**
     * Clicks that come before SKU details arrive return without effect. The wait screen goes up
     * before launching, and purchasesUpdatedListener lowers it when Play reports back.
     */
    public void BuyLimit(ManagerPOIcount.enmBuyLimit limit) {
        Log("Buy PREMIUM button clicked.");

        if (!mPurchaseEnable) {
            return;
        }
        setWaitScreen(true);
        Log("Launching purchase flow .");


        try {
            // Each tier maps to its own SKU key, and the details passed to the flow come from
            // mSkuDetailsMap. Any exception from building or launching the flow is caught and
            // ignored.
            switch (limit) {
                case Limit1: {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(mSkuDetailsMap.get(LIMIT1_SKU))
                            .build();
                    mBillingClient.launchBillingFlow(this, billingFlowParams);
                }
                    break;
                case Limit2: {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(mSkuDetailsMap.get(LIMIT2_SKU))
                            .build();
                    mBillingClient.launchBillingFlow(this, billingFlowParams);
                }
                    break;
                case Limit3: {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(mSkuDetailsMap.get(LIMIT3_SKU))
                            .build();
                    mBillingClient.launchBillingFlow(this, billingFlowParams);
                }
                    break;

            }

        } catch (Exception ex) {
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        finish();

        return true;
    }


    private void Log(String message) {
        Log.d("IAB LIMIT", message);
    }




    /**
     * Product IDs sent in the details query; they key mSkuDetailsMap and are matched against
     * purchase.getSkus().
     */
    private static final String LIMIT1_SKU = "poilimit1";
    private static final String LIMIT2_SKU = "poilimit2";
    private static final String LIMIT3_SKU = "poilimit3";

    private BillingClient mBillingClient;

    /**
     * Created with the object, so UpdateUI can read it in onCreate before any query. Only
     * querySkuDetails fills it.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    /**
     * purchasesUpdatedListener is already set when this runs, because field initializers complete
     * before onCreate. startConnection returns at once and reports through the state listener.
     * Only an OK setup leads to querySkuDetails; a disconnect does nothing, so no later query
     * follows it.
     */
    public void IABCreate() {

        mBillingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready.
                    querySkuDetails();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }


    /**
     * Receives the results of purchase flows. Only entries in the PURCHASED state count, so
     * pending ones are skipped. Each purchase is checked against all three SKUs separately, so one
     * that lists several would unlock each of them. For every match it acknowledges the purchase,
     * sets the tier flag, triggers a sync and posts a redraw to the UI thread.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
                                       List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();

            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }

                     if (purchase.getSkus().contains(LIMIT1_SKU)) {
                         handlePurchase(purchase);

                         Log("Purchase is PREMIUM. ");
                         // The tier flag is set without waiting for the acknowledgement, which
                         // handlePurchase only starts as an asynchronous request.
                         ManagerPOIcount.SetHasLimit1(true);

                         AppEnvironment.getInstance().CallSync();
                         Utils.runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 UpdateUI();
                             }
                         });
                         setWaitScreen(false);
                     }

                    if (purchase.getSkus().contains(LIMIT2_SKU)) {
                        handlePurchase(purchase);

                        Log("Purchase is PREMIUM. ");
                        ManagerPOIcount.SetHasLimit2(true);

                        AppEnvironment.getInstance().CallSync();
                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UpdateUI();
                            }
                        });
                        setWaitScreen(false);
                    }

                    if (purchase.getSkus().contains(LIMIT3_SKU)) {
                        handlePurchase(purchase);

                        Log("Purchase is PREMIUM. ");
                        ManagerPOIcount.SetHasLimit3(true);

                        AppEnvironment.getInstance().CallSync();
                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UpdateUI();
                            }
                        });
                        setWaitScreen(false);
                    }
                }
            } else {
                responseCode = billingResult.getResponseCode();
            }
            // Runs after every update, so the wait screen is also lowered on a non-OK result, such
            // as a cancelled flow, or when no SKU matched.
            setWaitScreen(false);
        }
    };

    // Acknowledges a completed purchase that has not been acknowledged yet.
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The result goes to acknowledgePurchaseResponseListener; a purchase that is
                // already acknowledged skips this call.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Logs the same message whatever result code the acknowledgement returns.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
           Log("Purchase is Acknowledge. ");
        }
    };

    /**
     * Asks for all three in-app SKUs in one call. CallSync runs on every response.
     */
    private void querySkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(LIMIT1_SKU);
        skuList.add(LIMIT2_SKU);
        skuList.add(LIMIT3_SKU);
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        AppEnvironment.getInstance().CallSync();
                        // On OK, each returned detail is stored under its SKU string and purchases
                        // are enabled. A product missing from the reply stays absent, so its
                        // button keeps the no-Google-Play text.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            for (SkuDetails details: skuDetailsList) {
                                mSkuDetailsMap.put(details.getSku(),details);
                            }
                            mPurchaseEnable = true;
                        }
                        // The redraw is posted in every case, including a failed query, which
                        // leaves the buttons disabled.
                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UpdateUI();
                            }
                        });
                    }
                });
    }


    /**
     * Puts the no-Google-Play text on all three buttons without changing whether they are enabled.
     */
    private void NoGooglePlayINfo() {
        mCmdLimit1.setText(getString(R.string.noGooglePlayInfo));
        mCmdLimit2.setText(getString(R.string.noGooglePlayInfo));
        mCmdLimit3.setText(getString(R.string.noGooglePlayInfo));
    }

    // Enables or disables the "please wait" screen.
    void setWaitScreen(boolean set) {
        // screen_main and screen_wait always get opposite visibility, so exactly one of them
        // shows.
        findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
    }

    void complain(String message) {
        Log("****Error: " + message);
    }

    /**
     * Shows a plain message dialog whose single neutral OK button just closes it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }
    /**
     * Ends the billing connection and drops the client; the null check covers a client that was
     * never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log("Destroying helper.");
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        mBillingClient = null;
    }

}
