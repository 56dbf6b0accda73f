/*
 * Receives the outcome of an asynchronous SDK call: a JSON result on success, or a CGError.
 */
package com.caltanix.sdk;

import org.json.JSONObject;

public interface CGCallback {

    void onSuccess(JSONObject result);

    void onError(CGError error);
}
