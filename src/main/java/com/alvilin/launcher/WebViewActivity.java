/*
 * Shows a web page named by the launching intent in a WebView, with a spinning loader while a page
 * loads and an error text in place of the page if loading failed. onCreate wires the views, turns
 * on JavaScript, installs the client and the bridge, then loads the decoded URL. The client keeps
 * navigation on the starting host and drives the loader and the error flag, which it shares with
 * onCreate through mIsLoadError and mHost. Pages get a bridge that returns device details,
 * including MAC addresses from putMacInfo, as a JSON string and can send a broadcast.
 */
package com.alvilin.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.Launcher;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.util.StringUtil;
import com.alvilin.livevideo.R;

import java.util.HashMap;

import org.json.JSONObject;

public class WebViewActivity extends Activity{
    private WebView mWebView;
    private TextView mErrorTextView;
    private ImageView mLoadView;
    private AnimationDrawable mAnimationDrawable;
    private final String JAVA_SCRIPT_INTERFACE = "JavaScriptInterface";
    /**
     * Set by onReceivedError and read in onPageFinished; onPageStarted clears it so each new load
     * starts clean.
     */
    private boolean mIsLoadError = false;
    /** The host of the page the screen was opened on; its bridge serves that site only. */
    private String mHost;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mWebView = (WebView) findViewById(R.id.webView);
        mLoadView = (ImageView)findViewById(R.id.loading_view);
        mErrorTextView = (TextView)findViewById(R.id.error_text);
        initAnimation();
        mErrorTextView.setVisibility(View.GONE);
        setLoadingVisibility(View.VISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(0); // 设置背景色
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.addJavascriptInterface(new WebJavaScript(), JAVA_SCRIPT_INTERFACE);
        // The URL arrives percent-encoded in the intent extra and is decoded before use; a decode
        // failure is only logged and the raw value is kept.
        String url = getIntent().getStringExtra("intent.extra.source_url");
        try {
			url = Uri.decode(url);
		} catch (Exception e) {
			e.printStackTrace();
		} 
        if(StringUtil.isEmpty(url)){
            finish();
            return;
        }
        // For a URL without a host, such as a file path, mHost is null and the client then blocks
        // every later link.
        mHost = Uri.parse(url).getHost();
        mWebView.loadUrl(url);
    }
    
    private void initAnimation(){
        try {
			mLoadView.setImageResource(R.drawable.loadicon_drawable);
			// If the drawable is not an AnimationDrawable the cast throws, the error is logged and
			// mAnimationDrawable stays null, so the loader shows without animating.
			mAnimationDrawable = (AnimationDrawable) mLoadView.getDrawable();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mWebView.stopLoading();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.destroyDrawingCache();
            mWebView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ends the whole process after the page view is torn down, so leaving this screen closes
        // the app too.
        System.exit(0);
    }
    
    private WebViewClient mWebViewClient = new WebViewClient() {
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// A link to another site is not followed, as the page would get the bridge.
    		if (mHost != null && mHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
    			view.loadUrl(url);
    		}
    		return true;		
    	}
    	
        @Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
            setLoadingVisibility(View.VISIBLE);
            mIsLoadError = false;
        }
    	
    	@Override
    	public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
    		super.onReceivedError(view, errorCode, description, failingUrl);
            mIsLoadError = true;
    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
            // The loader hides on every finished load, whether or not it failed.
            setLoadingVisibility(View.INVISIBLE);
            if(mIsLoadError){
                // 显示错误提示
                view.setVisibility(View.GONE);
                mErrorTextView.setVisibility(View.VISIBLE);
            }
    	}
    };
    
    public void setLoadingVisibility(int visibility) {
        if(mLoadView != null) {
        	mLoadView.setVisibility(visibility);
            // Any value other than VISIBLE, such as INVISIBLE or GONE, stops the animation.
            if(visibility == View.VISIBLE) {
                runAnimation();
            }else{
            	stopAnimation();
            }
        }
    }
    
    public void runAnimation(){
    	if(mAnimationDrawable != null && mLoadView != null){
    		if(!mAnimationDrawable.isRunning()){
    			mAnimationDrawable.start();
    		}
    	}
    }
    
    private void stopAnimation(){
    	if(mAnimationDrawable != null){
    		mAnimationDrawable.stop();
    	}
    }
    
    /**
     * Picks interfaces by name prefix: eth names fill eth_mac, wlan names fill wifi_mac, and
     * others are skipped. Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; with
     * two eth interfaces, the one met last in the HashMap's unordered iteration wins.
     */
    private static void putMacInfo(JSONObject object){
		if (object == null) {
			return;
		}
		HashMap<String, String> macs = AccountApi.getMacAddresses();
		for(String name : macs.keySet()){
			if(name.startsWith("eth")){
				String mac = macs.get(name);
				if(!StringUtil.isEmpty(mac)){
					try {
						object.put("eth_mac", mac.replace(":", ""));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(name.startsWith("wlan")){
				String mac = macs.get(name);
				if(!StringUtil.isEmpty(mac)){
					try {
						object.put("wifi_mac", mac.replace(":", ""));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
    
    /**
     * Exposed to page scripts under the name JAVA_SCRIPT_INTERFACE, so a page calls it as
     * JavaScriptInterface.getDeviceInfo().
     */
    public class WebJavaScript{
		public String getDeviceInfo(){
			JSONObject object = new JSONObject();
			// A failing put is only logged; keys added before it are still returned, so the result
			// may be partial but is always a JSON object string.
			try{
				object.put("deviceId", AccountApi.getUuid(WebViewActivity.this));
				object.put("versionCode", Launcher.versionCode);
				String qrCode = AccountApi.getCachedWeixinQrcode(WebViewActivity.this);
				// qrCode is left out entirely rather than sent empty when nothing is cached.
				if (!StringUtil.isEmpty(qrCode)) {
					object.put("qrCode", qrCode);
				}
				putMacInfo(object);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return object.toString();
		}
		public void startPushServer(){
			try {
				// Sends the bind request as a broadcast whose flags ask for binding without
				// showing its window; failures are only logged.
				Intent intent = new Intent("intent.action.BIND_WEIXIN");
				intent.putExtra("isBindWeixin", true);
				intent.putExtra("isShowWeixinWindow", false);
				sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
}
