/*
 * One HTTP call run as an AsyncTask. doInBackground opens the connection, sets the method,
 * optional basic auth and the multipart content type, and writes any body. It then records the
 * status code and message and lets the Request parse the body. onPostExecute hands the parsed
 * Response, or the stored exception, to the listener on the UI thread.
 */
package com.dorromex.gamesforkids.coloring.princess.apicall;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request off the UI thread and reports the parsed response, or the failure, to its
 * listener on the UI thread. An HTTP error status arrives as an IOException, so it is a failure.
 */
public class ApiCallTask extends AsyncTask<Void, Void, Response> {

    private final Request mRequest;
    private final ApiCallListener mListener;
    /**
     * Filled on the background thread and read in onPostExecute. Values set before a later failure
     * are kept, so a failed call can still report its status code.
     */
    private final ResponseStatus mResponseStatus = new ResponseStatus();
    /**
     * Stays null when parsing succeeds; onPostExecute only reads it when the response is null.
     */
    private Exception mException;

    public ApiCallTask(Request request, ApiCallListener listener) {
        mRequest = request;
        mListener = listener;
    }

    public Request getRequest() {
        return mRequest;
    }

    @Override
    protected Response doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mRequest.getAddress()).openConnection();
            connection.setRequestMethod(mRequest.getRequestMethod());
            // The header is added only when a username is set. NO_WRAP keeps the Base64 text free
            // of line breaks, which would break the header value.
            if (mRequest.getBasicAuthUsername() != null) {
                String credentials = mRequest.getBasicAuthUsername() + ":" + mRequest.getBasicAuthPassword();
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.encodeToString(credentials.getBytes(Request.CHARSET), Base64.NO_WRAP));
            }
            if (mRequest.isMultipart()) {
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + Request.BOUNDARY);
            }
            byte[] content = mRequest.getContent();
            if (content != null) {
                // Must be called before getOutputStream. With null content no body is written.
                connection.setDoOutput(true);
                OutputStream output = connection.getOutputStream();
                output.write(content);
                output.close();
            }
            // Read before getInputStream, so an error status is recorded even though
            // getInputStream then throws and the call ends up in the catch.
            mResponseStatus.setStatusCode(connection.getResponseCode());
            mResponseStatus.setStatusMessage(connection.getResponseMessage());
            InputStream input = connection.getInputStream();
            Response response = mRequest.parseResponse(input);
            input.close();
            // A null parse result becomes an IOException, so the failure callback always gets an
            // exception for this case.
            if (response == null) {
                mException = new IOException("The response could not be parsed");
            }
            return response;
        } catch (Exception e) {
            mException = e;
            return null;
        } finally {
            // Runs on success and failure alike, closing the connection once the call is done.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        if (response != null) {
            mListener.onAPICallRespond(this, mResponseStatus, response);
        } else {
            mListener.onAPICallFail(this, mResponseStatus, mException);
        }
    }
}
