/*
 * Describes a GET for a fixed JSON file under the shared endpoint and hands its body to
 * CrossMarketingParser.
 */
package com.dorromex.gamesforkids.coloring.princess.apicall;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class CrossMarketingRequest extends Request {
    private static final String REQUEST_PATH = "crossfiles/cross_coloring_princess_file.json";
    private static final String REQUEST_METHOD = "GET";

    @Override
    public String getAddress() {
        // Only a path is set on the builder, with no separate scheme or authority, so the
        // endpoint's own text supplies both.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.encodedPath(API_ENDPOINT);
        uriBuilder.appendEncodedPath(REQUEST_PATH);
        return uriBuilder.build().toString();
    }

    @Override
    public CrossMarketingResponse parseResponse(InputStream jsonStream) throws IOException {
        // May return null when parsing fails, so callers must check before use.
        return CrossMarketingParser.parse(jsonStream);
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public byte[] getContent() {
        return null;
    }
}
