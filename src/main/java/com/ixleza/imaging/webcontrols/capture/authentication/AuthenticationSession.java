package com.ixleza.imaging.webcontrols.capture.authentication;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The sign-in a capture handler holds towards its content server; it prepares each request to that server.
 */
public interface AuthenticationSession {
    /**
     * Called for each request before any body is written; it may add headers or otherwise adjust
     * the connection.
     */
    void authorize(HttpURLConnection connection) throws IOException;
}
