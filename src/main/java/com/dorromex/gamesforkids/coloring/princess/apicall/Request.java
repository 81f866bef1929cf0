package com.dorromex.gamesforkids.coloring.princess.apicall;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

/**
 * The base class for API requests.
 */
public abstract class Request {
    /**
     * Keep the trailing slash. getAddress implementations append a relative path straight after
     * it, as CrossMarketingRequest does.
     */
    public static final String API_ENDPOINT = "https://assets.example/";
    public static final String CHARSET = "UTF-8";
    public static final String BOUNDARY = "0xKhTmLbOuNdArY";
    /**
     * Null until setMetaData is called; nothing in this class fills it.
     */
    private Bundle mMetaData = null;

    /**
     * This method should return a full API endpoint URL.
     * 
     * @return a full API endpoint URL
     */
    public abstract String getAddress();

    /**
     * Parses a response from an instance of this request.
     * 
     * @param jsonStream
     *            a raw response from the API endpoint
     * @return An instance representing a response from the API endpoint
     * @throws IOException
     */
    public abstract Response parseResponse(InputStream jsonStream) throws IOException;

    /**
     * This method returns a request type supported by the API endpoint. E.g GET, HEAD, POST, PUT,
     * PATCH, OPTIONS, TRACES, CONNECT
     * 
     * @return A valid Http method
     */
    public abstract String getRequestMethod();

    /**
     * This method should return content body for the Http request.
     * 
     * @return the body content as a byte array or null
     */
    public byte[] getContent() {
        // Null is the default for requests without a body, such as GET; subclasses that send a
        // body override this.
        return null;
    }

    /**
     * This method returns whether the request should be sent as multipart.
     * 
     * @return true if the request is multipart
     */
    public boolean isMultipart() {
        // Subclasses must override this to be sent as multipart; the base always answers false.
        return false;
    }

    /**
     * This metadata is used for storing extra data to a request.
     * 
     * @return the metadata
     */
    public Bundle getMetaData() {
        return mMetaData;
    }

    /**
     * This metadata is used for storing extra data to a request.
     * 
     * @param metaData
     *            the metadata to set
     */
    public void setMetaData(Bundle metaData) {
        mMetaData = metaData;
    }

    /**
     * @return the basicAuthUsername
     */
    public String getBasicAuthUsername() {
        return null;
    }

    /**
     * @return the basicAuthPassword
     */
    public String getBasicAuthPassword() {
        return null;
    }
}
