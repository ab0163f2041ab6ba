package cn.dorvemex.android.babyplan.ui.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;

/**
 * One web page under the action bar: the help page and the activity page (extras "url", "title").
 * Links open in place; back steps back through them.
 */
public class ShowWebScene extends BActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getIntent().getStringExtra("title"));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setContentView(R.layout.show_web_scene);
		webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
