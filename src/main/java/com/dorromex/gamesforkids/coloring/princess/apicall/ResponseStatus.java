package com.dorromex.gamesforkids.coloring.princess.apicall;

/**
 * Status code and message of a response.
 */
public class ResponseStatus {
    /**
     * -1 and "Unknown" stand until a status is set. HTTP codes are never negative, so -1 marks
     * that none was recorded.
     */
    private int mStatusCode = -1;
    private String mStatusMessage = "Unknown";

    /**
     * @return the status
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatusCode(int status) {
        mStatusCode = status;
    }

    /**
     * @return the statusMessage
     */
    public String getStatusMessage() {
        return mStatusMessage;
    }

    /**
     * @param statusMessage
     *            the statusMessage to set
     */
    public void setStatusMessage(String statusMessage) {
        mStatusMessage = statusMessage;
    }
}
