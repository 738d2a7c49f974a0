// Stands in for the Tencent search SDK (com.tencent.lbssearch, in tencent-map-vector-sdk), whose
// route planning asks Tencent's servers, which cannot be had from this app's host (Robolectric on a JVM): the answer callback.
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener<T> {
    void onSuccess(int statusCode, T result);

    void onFailure(int statusCode, String response, Throwable throwable);
}
