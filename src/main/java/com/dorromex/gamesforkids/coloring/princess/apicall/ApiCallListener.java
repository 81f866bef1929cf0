package com.dorromex.gamesforkids.coloring.princess.apicall;

/**
 * Receives the outcome of an ApiCallTask on the UI thread.
 */
public interface ApiCallListener {
    void onAPICallRespond(ApiCallTask task, ResponseStatus status, Response response);

    void onAPICallFail(ApiCallTask task, ResponseStatus status, Exception e);
}
