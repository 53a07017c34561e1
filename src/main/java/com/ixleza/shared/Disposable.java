package com.ixleza.shared;

/**
 * An object that holds resources to be given back by a call to {@link #dispose()}.
 */
public interface Disposable {
    /**
     * What is given back, and whether a second call is allowed, is left to each implementation.
     */
    void dispose();
}
