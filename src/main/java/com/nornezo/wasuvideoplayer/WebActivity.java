/*
 * Hosts an in-app web page inside the panel system. onCreate configures a JavaScript-enabled
 * WebView, registers the "wasu" bridge, loads the URL from the intent extras and remembers its
 * host. Page script can use the bridge to ask whether it runs in the app, or to open the native
 * player by URL or by id. Each player call builds a Bundle and pushes panel 25 through
 * PanelManage. The custom WebViewClient drops the bridge once a navigation leaves the starting
 * host, and the back button pops the panel.
 */
package com.nornezo.wasuvideoplayer;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.sdk.models.item.AssetItem;
import com.nornezo.wasuvideoplayer.panel.PanelManage;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.StatisticsTools;

@ContentView(R.layout.webview)
public class WebActivity extends RootActivity {

	@ViewInject(R.id.webv)
	WebView wb;

	@ViewInject(R.id.btn_back)
	Button btn_back = null;
	@ViewInject(R.id.top_name)
	TextView topName = null;
	@ViewInject(R.id.top_layout)
	LinearLayout topLayout = null;
	@ViewInject(R.id.imgvSanjiaoxing)
	ImageView imgvSanjiaoxing = null;
	@ViewInject(R.id.live_search)
	ImageView search = null;

	/**
	 * Host of the URL passed in the extras. It stays null when no URL is given, and then every
	 * later navigation strips the bridge.
	 */
	private String startHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.clearCache(true);
		wb.getSettings().setSaveFormData(false);
		wb.getSettings().setDomStorageEnabled(true);
		// A fixed user agent lets served pages tell that they are running inside this app.
		wb.getSettings().setUserAgentString("wasu_android");
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wb.getSettings().setUseWideViewPort(true);
		wb.getSettings().setSupportZoom(false);
		// Page script reaches the methods below as window.wasu, but only until the client below
		// removes the interface.
		wb.addJavascriptInterface(new WasuJavaScriptInterface(), "wasu");
		wb.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages on other hosts load without the wasu bridge.
				if (startHost == null || !startHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
					view.removeJavascriptInterface("wasu");
				}
				// Loading the URL here and returning true keeps every link inside this WebView
				// instead of handing it to an external browser.
				view.loadUrl(url);
				return true;
			}
		});
		Bundle bd = getIntent().getExtras();
		// A missing or empty URL loads nothing, leaving the page blank and startHost null.
		if (bd.getString("URL") != null && !bd.getString("URL").equals("")) {
			startHost = Uri.parse(bd.getString("URL")).getHost();
			wb.loadUrl(bd.getString("URL"));
		}
		StatisticsTools.sendPgy(this);
		initEvents();
	}

	final class WasuJavaScriptInterface {
		@JavascriptInterface
		public boolean isWasutv() {
			return true;
		}

		@JavascriptInterface
		public void toPlayer(String url, boolean isLive) {

			Bundle bd = new Bundle();
			// A live link is stored as liveurl with the 直播 category. Any other link is wrapped in
			// a film AssetItem whose info and the url entry both hold the same link, with the 电影
			// category.
			if (isLive) {
				bd.putString("liveurl", url);
				bd.putSerializable("DATA", Constants.getCategory("直播", null, null));
			} else {
				AssetItem item = new AssetItem();
				bd.putString("url", url);
				item.info = url;
				item.type = "film";
				bd.putSerializable("DETAIL", item);
				bd.putSerializable("DATA", Constants.getCategory("电影", null, null));
			}
			PanelManage.getInstance().PushView(25, bd);
		}

		@JavascriptInterface
		public void toPlayerById(String videoId, boolean isLive) {
			if (!TextUtils.isEmpty(videoId)) {
				// Quotes are removed so an id sent JSON-quoted, such as "\"123\"", becomes "123".
				// A null id skips this step and is appended as the text null.
				videoId = videoId.replace("\"", "");
			}
			Bundle bd = new Bundle();
			if (isLive) {
				// The id is appended to a fixed liveinfo or vodinfo path, and the rest of the
				// Bundle is built exactly as in toPlayer.
				bd.putString("liveurl", "http://clientapi.videoservice.example/Phone/liveinfo/id/" + videoId);
				bd.putSerializable("DATA", Constants.getCategory("直播", null, null));
			} else {
				AssetItem item = new AssetItem();
				bd.putString("url", "http://clientapi.videoservice.example/Phone/vodinfo/id/" + videoId);
				item.info = "http://clientapi.videoservice.example/Phone/vodinfo/id/" + videoId;
				item.type = "film";
				bd.putSerializable("DETAIL", item);
				bd.putSerializable("DATA", Constants.getCategory("电影", null, null));
			}
			PanelManage.getInstance().PushView(25, bd);
		}

	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return 15;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WebView.onResume and onPause are public API only from level 11, hence the version check
		// here and in onPause.
		if (Build.VERSION.SDK_INT >= 11) {
			wb.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= 11) {
			wb.onPause();
		}
		wb.reload();// 重新加载一次，停止播放webView中正在播放的视频文件
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (wb != null) {
			// Frees the WebView's native resources; the view must not be touched after this call.
			wb.destroy();
		}
	}

	protected void initEvents() {
		// Hides the search icon and the top bar for this page.
		search.setVisibility(View.GONE);
		topLayout.setVisibility(View.GONE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back pops the current panel through PanelManage rather than calling finish on
				// the activity.
				PanelManage.getInstance().PopView(null);
			}
		});
	}
}
