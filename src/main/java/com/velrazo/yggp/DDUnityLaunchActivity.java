/*
 * A Unity player activity that forwards creation, activity results and permission results to
 * CGSdk, keeps the latest non-empty deep link URI string, and shows a full-screen WebView on
 * request. Both CreateWebView and JSBridgeCallBack start a thread that only posts work to the UI
 * thread, so every read and write of the shared mWebView field happens there. Closing the view
 * reaches Unity through the message OnWebViewClose on the object DiandianSdk.
 */
package com.velrazo.yggp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.caltanix.sdk.CGSdk;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class DDUnityLaunchActivity extends UnityPlayerActivity
{
	/**
	 * Starts as "" and is replaced only by a non-empty URI string, so a later intent with no data
	 * keeps the earlier link.
	 */
	String deepLinkParams = ""; 
    /**
     * Holds at most one WebView; it is null when none is open or after a close.
     */
    WebView mWebView;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// CGSdk is told after the base activity is set up, and only then is the launching intent
		// read, so a cold-start link is stored.
		CGSdk.onCreate(this, savedInstanceState);
		Log.d("Unity", "DDUnityLaunchActivity onCreate");


		InitDeepLinkParams(getIntent());
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		CGSdk.onActivityResult(this, requestCode, resultCode, data);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		CGSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Log.d("Unity", "DDUnityLaunchActivity onNewIntent");

		// getIntent() still returns the first intent here, so the new intent passed in is the one
		// parsed.
		InitDeepLinkParams(intent);
	}

	//在Android入口初始化Deep Link参数
	protected void InitDeepLinkParams(Intent intent) 
	{
		
		// A missing intent, a missing URI or a null string each logs and returns with the stored
		// value untouched.
		if(intent == null)
		{
			Log.d("Unity", "DEEP LINK INTENT IS NULL");
			return;
		}

		Uri uri = intent.getData();
		
		
		if (uri == null) 
		{
			Log.d("Unity", "DEEP LINK DATA IS NULL");
			return;
		}
	
		String params = uri.toString();
		
	   	if (params == null) 
		{
			Log.d("Unity", "DEEP LINK DATA toString IS NULL");
			return;
		}
	   	
	   	Log.d("Unity", "DEEP LINK PARAMS="+params);
		
		//参数为空时保留之前的值
		if(!params.equals(""))
		{
			deepLinkParams = params;
		}
	}
	
	/**
	 * Gives "" until a non-empty link has arrived, then the most recent one.
	 */
	public String GetDeepLinkParams() 
	{
		Log.d("Unity", "DDUnityLaunchActivity GetDeepLinkParams");
		//返回存下的Params
		return deepLinkParams;
	}

    /**
     * Callable from any thread: WebView must be created and used on the UI thread, so the work is
     * posted there.
     */
    public void CreateWebView(final String url)
    {
        Log.d("Unity", "DDUnityLaunchActivity CreateWebView url="+url);

        new Thread(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Unity", "DDUnityLaunchActivity Running on UI thread");

                        // An open view is taken down first: only the newest one can be closed.
                        if (mWebView != null) {
                            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                            mWebView.destroy();
                        }
                        mWebView = new WebView(DDUnityLaunchActivity.this);

                        // MATCH_PARENT both ways makes the view cover the whole content area above
                        // the Unity view.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mWebView.setLayoutParams(lp);

                        DDUnityLaunchActivity.this.addContentView(mWebView, lp);

                        // A plain WebViewClient keeps link navigation inside this WebView rather
                        // than passing it to another app.
                        mWebView.setWebViewClient(new WebViewClient());
                        WebSettings webSetting = mWebView.getSettings();
                        // Script must run for the page to reach the interface added below.
                        webSetting.setJavaScriptEnabled(true);

                        JavaScriptInterface jsInterface = new JavaScriptInterface(DDUnityLaunchActivity.this);
                        // Page script reaches JavaScriptInterface as window.webkit; calling
                        // gmoCloseScreen there closes this view. It is added before the load, so
                        // the first page has it.
                        mWebView.addJavascriptInterface(jsInterface, "webkit");

                        mWebView.loadUrl(url);
                    }
                });
            }
        }).start();
    }

    /**
     * Invoked from gmoCloseScreen, which runs on a WebView background thread, hence the hop to the
     * UI thread.
     */
    public void JSBridgeCallBack()
    {
        Log.d("Unity", "DDUnityLaunchActivity JSBridgeCallBack");

        new Thread(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mWebView != null) {
                            mWebView.stopLoading();

                            // 从父控件中移除该 webView
                            ViewGroup parentViewGroup = (ViewGroup) mWebView.getParent();
                            // When the view has no parent, removal is tried on the content root
                            // instead.
                            if (parentViewGroup != null)
                            {
                                Log.d("Unity", "DDUnityLaunchActivity remove mWebView from parent");
                                parentViewGroup.removeView(mWebView);
                            }
                            else
                            {
                                Log.d("Unity", "DDUnityLaunchActivity remove mWebView from root");

                                ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
                                root.removeView(mWebView);
                            }

                            mWebView.destroy();
                            // Clearing the field means a later CreateWebView skips the teardown
                            // and a repeated close takes the null branch.
                            mWebView = null;
                        }
                        else
                        {
                            Log.d("Unity", "DDUnityLaunchActivity mWebView is null");
                        }
                        Log.d("Unity", "DDUnityLaunchActivity UnitySendMessage OnWebViewClose");

                        // Sent in both branches, so Unity hears OnWebViewClose even when no view
                        // was open.
                        UnityPlayer.UnitySendMessage("DiandianSdk", "OnWebViewClose", "");
                    }
                });
            }
        }).start();
    }
}
