package com.teltavo.poipocket;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an online page in a WebView. The MODE extra picks the page; MODE_RECOMMENDEDAPPS (1), the
 * recommended apps, is the only one, any other mode closes the screen.
 */
public class OnlineActivity extends BaseActivity
{
	public static final String EXTRA_MODE = "MODE";
	public static final int MODE_RECOMMENDEDAPPS = 1;
	private static final String URL_RECOMMENDEDAPPS = "https://www.placesync.example/apps/";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (getIntent().getIntExtra(EXTRA_MODE, 0) != MODE_RECOMMENDEDAPPS)
		{
			finish();
			return;
		}
		setTitle(R.string.title_activity_recommendedapps);

		WebView web = (WebView) findViewById(R.id.webView);
		web.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url.startsWith("http"))
					return false;
				// Store and other app links go to the app that handles them.
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException ignored)
				{
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				HideProgress();
			}
		});
		web.loadUrl(URL_RECOMMENDEDAPPS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
