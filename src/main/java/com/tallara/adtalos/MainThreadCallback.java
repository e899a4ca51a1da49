/*
 * Wraps a ResponseCallback so that each response or error is posted to HttpClient's main handler
 * and delivered there by CallbackDispatch, instead of on the worker thread.
 */
package com.tallara.adtalos;

class MainThreadCallback implements ResponseCallback {
    final ResponseCallback delegate;

    MainThreadCallback(final HttpClient owner, ResponseCallback callback) {
        delegate = callback;
    }

    @Override
    public void onResponse(HttpResponse response, Exception error) {
        HttpClient.getMainHandler().post(new CallbackDispatch(this, response, error));
    }
}
