package com.dorromex.gamesforkids.coloring.princess.apicall;

import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * A common base for API response parsers.
 */
public class Parser {

    /** Checks whether input stream is empty or not.
     * The first byte is pushed back when the stream is not empty.
     */
    protected static boolean isStreamEmpty(PushbackInputStream pushbackStream)
            throws IOException {
        // read() blocks until a byte arrives or the stream ends, and returns -1 only at the end,
        // so a slow body is never mistaken for an empty one.
        int bufferData = pushbackStream.read();
        if (bufferData == -1) {
            return true;
        } else {
            pushbackStream.unread(bufferData);
            return false;
        }
    }
}
