/*
 * Page script calls gmoCloseScreen, which casts the stored context to the activity and closes its
 * view.
 */
package com.velrazo.yggp;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface {
    Context context;

    JavaScriptInterface(Context c)
    {
        context = c;
    }


    @JavascriptInterface
    public void gmoCloseScreen()
    {
        ((DDUnityLaunchActivity)context).JSBridgeCallBack();
    }

}
