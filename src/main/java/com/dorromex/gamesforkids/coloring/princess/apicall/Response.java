package com.dorromex.gamesforkids.coloring.princess.apicall;

/**
 * A class representing a response from a request.
 */
public class Response {
    /**
     * The defaults describe a success. The cross-marketing parser never sets these fields; it
     * signals failure by returning null, so isError() stays false on its responses.
     */
    private boolean mError = false;
    private String mErrorType = null;
    private String mErrorMessage = null;

    /**
     * @return the error
     */
    public boolean isError() {
        return mError;
    }

    /**
     * @param error
     *            the error to set
     */
    public void setError(boolean error) {
        mError = error;
    }

    /**
     * @return the errorType
     */
    public String getErrorType() {
        return mErrorType;
    }

    /**
     * @param errorType
     *            the errorType to set
     */
    public void setErrorType(String errorType) {
        mErrorType = errorType;
    }

    /**
     * @return the errorMessage
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * @param errorMessage
     *            the errorMessage to set
     */
    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }
}
