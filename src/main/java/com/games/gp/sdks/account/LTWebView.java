package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Utils;

public class LTWebView extends RelativeLayout {
	private Context mContext;
	/**
	 * 显示页面的webview
	 */
	private WebView ltWebView;
	/**
	 * 读取网页的提示框
	 */
	private ProgressBar pbLoading;
	private static final String PREFIX_MARKET = "market://";
	private static final int MSG_SHOW_LOAD = 1;
	private static final int MSG_HIDE_LOAD = 2;
	public JavaScriptInterface caller = null;
	private CookieManager manager = null;

	private onPageClose listener;

	/**
	 * Reached through onPageClose from the CLOSE_PAGE message; when no listener was given, close
	 * requests do nothing.
	 */
	public interface onPageClose {
		void onClose();
	}

	public LTWebView(Context context, onPageClose listener) {
		super(context);
		mContext = context;
		this.listener = listener;
		// 初始化cookies
		CookieSyncManager.createInstance(context);
		manager = CookieManager.getInstance();
		// CookieManager is shared by the whole process, so accepting cookies here applies to every
		// WebView in it.
		manager.setAcceptCookie(true);
		// Runs last, after mContext is set, because init builds every child view from it.
		init();
	}

	private WebChromeClient ltWebChromeClient = new WebChromeClient() {
	};
	public WebView getWebView() {
		return ltWebView;
	}

	public JavaScriptInterface getCaller() {
		return caller;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_LOAD:
				pbLoading.setVisibility(VISIBLE);
				break;
			case MSG_HIDE_LOAD:
				pbLoading.setVisibility(GONE);
				break;
			default:
				break;
			}
		}
	};

	private WebViewClient ltWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			pbLoading.setVisibility(VISIBLE);
			pbLoading.bringToFront();
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true stops the WebView from loading the market link itself.
			if (isMarketUrl(url)) {
				 pbLoading.setVisibility(VISIBLE);
				 pbLoading.bringToFront();
				
				 openWithMarket(url);
				
				 pbLoading.setVisibility(GONE);
				return true;
			}
			if (url.indexOf("tel:") < 0) {

				pbLoading.setVisibility(VISIBLE);
				pbLoading.bringToFront();
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (failingUrl.contains("file:///")) {
				return;
			}
			failedUrl = failingUrl;
			if (getUrlParam(failingUrl, "flag") != null) {
				String url = Tools.getLocalUrl(mContext, "award.zip", "award/shiwu.html", true);
				String data = getUrlParamValue(failingUrl, "data");
				if (data != null) {
					url += "?" + data;
				}
				view.loadUrl(url);
			}
			else {
				Tools.openWebPage(mContext, ltWebView, "error.zip", "error/error.html", false);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 页面显示后隐藏提示框
			pbLoading.setVisibility(GONE);
		}
	};

	private void init() {
		pbLoading = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams laodingLayoutParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		pbLoading.setLayoutParams(laodingLayoutParams);
		// Adding the rule after setLayoutParams still takes effect, because both refer to the same
		// params object.
		laodingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		ltWebView = new WebView(mContext);
		ltWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
		// setLayerType does not exist on old platforms; there the NoSuchMethodError is printed and
		// rendering keeps its default layer type.
		try {
			ltWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}

		WebSettings settings = ltWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// 以下两句为了去除放大缩小图标
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);

		settings.setJavaScriptEnabled(true);
		// 设置 WebView 的滚动条紧贴边框并位于叠加模式
		ltWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 设置Web视图
		ltWebView.setWebChromeClient(ltWebChromeClient);
		ltWebView.setWebViewClient(ltWebViewClient);
		// Created after ltWebView exists, because the JavaScriptInterface constructor reads
		// getWebView.
		caller = new JavaScriptInterface(mContext,this);
		// Page scripts reach the bridge as the global object jsi.
		ltWebView.addJavascriptInterface(caller, "jsi");
		RelativeLayout.LayoutParams webviewLayoutParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		ltWebView.setLayoutParams(webviewLayoutParams);
		RelativeLayout.LayoutParams ltWebViewLayoutParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(ltWebViewLayoutParams);
		this.addView(ltWebView);
		// Added after the WebView, so the progress bar draws on top of it.
		this.addView(pbLoading);
		ltWebView.requestFocus();
	}

	private boolean isMarketUrl(String url) {
		return url.toLowerCase().startsWith(PREFIX_MARKET);
	}

	private void openWithMarket(String url) {
		Utils.callWebBrowser(mContext, url);
	}

	private String failedUrl = null;
	public void reloadFailedUrl(){
		try {
			String[] pp = failedUrl.split("[?]");
			String[] params = null;
			if(pp.length > 1){
				String paramString = pp[1];
				if(paramString.startsWith("&")){
					paramString = paramString.substring(1);
				}
				if(paramString.endsWith("&")){
					paramString = paramString.substring(0,paramString.length()-1);
				}
				params = paramString.split("[&]");
			}
			String[][] argus = new String[params.length][2];
			if(params != null && params.length > 0){
				for (int i = 0; i < params.length; i++) {
					String param = params[i];
					String k_v[] = param.split("[=]");
					argus[i][0] = k_v[0];
					argus[i][1] = k_v.length>1?k_v[1]:"";
				}
				String url = formatUrl(pp[0],argus);
				if(url != null){
					ltWebView.loadUrl(url);
					return;
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		ltWebView.loadUrl(failedUrl);
	}
	
	public String formatUrl(String url,String[][] params){
		if(params != null && params.length > 0){
			if(!url.contains("?")){
				url += "?";
			}
			for (int i = 0; i < params.length; i++) {
				String[] param = params[i];
				String k = param[0];
				String v = "";
				if(param.length > 1){
					v = param[1];
				}
				if(!url.endsWith("?") && !url.endsWith("&")){
					url += "&";
				}
				String p = k+"="+v;
				url += p;
			}
		}
		return url;
	}
	
	/**
	 * Returns the whole key=value segment of the last matching pair, e.g. flag=3 for
	 * ?flag=1&flag=3, or null when there is no query or no match.
	 */
	private String getUrlParam(String url,String param){
		String[] pp = url.split("[?]");
		// 没有查询参数
		if(pp.length < 2){
			return null;
		}
		String[] params = pp[1].split("[&]");
		String result = null;
		for (int i = 0; i < params.length; i++) {
			String p_p = params[i];
			if(p_p.split("[=]")[0].equals(param)){
				result = p_p;
			}
		}
		return result;
	}
	
	/**
	 * Requires a '?' in url, since pp[1] is read unchecked; returns the part after the last
	 * matching key's '=' up to any further '=', or null when the key is missing or has no '='.
	 */
	private String getUrlParamValue(String url,String param){
		String[] pp = url.split("[?]");
		String[] params = pp[1].split("[&]");
		String result = null;
		for (int i = 0; i < params.length; i++) {
			String p_p = params[i];
			if(p_p.split("[=]")[0].equals(param)){
				result = p_p;
			}
		}
		if(result == null){
			return null;
		}
		String[] p = result.split("[=]");
		result = p.length>1? p[1]:null;
		return result;
	}

	/**
	 * Called from the CLOSE_PAGE case of the JavaScriptInterface handler.
	 */
	public void onPageClose(){
		if(listener != null){
			listener.onClose();
		}
	}

}
