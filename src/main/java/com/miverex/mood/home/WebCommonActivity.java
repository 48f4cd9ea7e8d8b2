/*
 * Shows a web page in a WebView and lets the user share it. The launching intent supplies the
 * title, the page address and whether the share button shows, and the static getIntent(Context,
 * ...) builds that intent. onCreate injects the views and calls init. init sets up JavaScript,
 * installs a client that keeps every navigation inside the view, and loads the page. Page events
 * update the title text and switch the error layout's type. A share click turns the page address
 * into a share link and opens the one-key share dialog with it and a launcher-icon image.
 */
package com.miverex.mood.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.utils.FolderUtils;
import com.miverex.mood.widget.EmptyLayout;

import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class WebCommonActivity extends BaseActivity {

	@ViewInject(R.id.webView)
	private WebView webView;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_share)
	private TextView txt_share;
	@ViewInject(R.id.error_layout)
	private EmptyLayout mErrorLayout;

	/**
	 * Prefix for every link given to the share dialog; the page address is URL-encoded and
	 * appended, so it travels as a query value.
	 */
	private static String shareUrl = "http://www.app.example/Water/share/web?url=";

	/**
	 * Set by init from the "url" extra; read by share and by the error callback when it reloads.
	 */
	String webUrl = "";
	String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web);
		ViewUtils.inject(this);
		init();

	}

	@OnClick(R.id.txt_share)
	private void share(View v) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		String fb_title = title;
		// A title longer than 20 characters is cut to its first 19, e.g. a 25-character title
		// becomes 19 characters, while a 20-character title stays whole.
		if (fb_title.length() > 20) {
			fb_title = fb_title.substring(0, 19);
		}
		oks.setTitle(fb_title);
		// The same encoded link is used as title link, content link and site link.
		oks.setTitleUrl(shareUrl + URLEncoder.encode(webUrl));
		oks.setText("健心阅读");

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		// The launcher icon is saved as "test.jpg" through FolderUtils, and the share image is
		// then given as a fixed file path of that name.
		FolderUtils.saveBitmap("test.jpg", bitmap);
		oks.setImagePath("/sdcard/test.jpg");
		oks.setUrl(shareUrl + URLEncoder.encode(webUrl));
		oks.setComment("健心房");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareUrl + URLEncoder.encode(webUrl));
		oks.show(this);
	}

	/**
	 * Builds the intent whose three extras init reads; passing hideShare as true hides the share
	 * button.
	 */
	public static Intent getIntent(Context context, String title, String url, boolean hideShare) {
		Intent intent = new Intent();
		intent.setClass(context, WebCommonActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("hideShare", hideShare);
		return intent;
	}

	@SuppressLint("JavascriptInterface")
	private void init() {
		// A missing "hideShare" extra defaults to false, so the share button shows.
		txt_share.setVisibility(getIntent().getBooleanExtra("hideShare", false) ? View.GONE : View.VISIBLE);
		title = getIntent().getStringExtra("title");
		webUrl = getIntent().getStringExtra("url");
		WebSettings mWebSettings = webView.getSettings();
		// 支持javascript
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The empty object has no methods and is registered under "interface" only on API level 17
		// and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new Object() {
			}, "interface");
		}
		webView.setWebChromeClient(new WebChromeClient() {
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				txt_title.setText(view.getTitle());
				return true;
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				super.onFormResubmission(view, dontResend, resend);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				txt_title.setText(view.getTitle());
				// Error layout type 4 is set when a page finishes, 2 when one starts and 5 on an
				// error.
				mErrorLayout.setErrorType(4);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mErrorLayout.setErrorType(2);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// When a navigation fails, the view goes back to the start address. A failure of
				// the start address itself is not retried, so that case cannot loop.
				if (failingUrl != null && !failingUrl.equals(webUrl)) {
					webView.loadUrl(webUrl);
				}
				mErrorLayout.setErrorType(5);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Pages with certificate errors do not load, because the handler is cancelled for
				// every SSL error.
				handler.cancel();
			}
		});
		// The first load comes after the client is set, so its callbacks also run for this load.
		webView.loadUrl(webUrl);
	}

	@OnClick(R.id.imgBack)
	private void goBack(View v) {
		finish();
	}
}
