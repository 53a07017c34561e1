package com.ixleza.imaging.webcontrols.capture.authentication;

import java.net.HttpURLConnection;

/**
 * A session for a content server that asks for no sign-in: requests go out as they are.
 */
public class NullAuthenticationSession implements AuthenticationSession {
    /**
     * Leaves the connection untouched, so requests carry no credentials.
     */
    @Override
    public void authorize(HttpURLConnection connection) {
    }
}
