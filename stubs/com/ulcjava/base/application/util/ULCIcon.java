/*
 * Stand-in for the ULC toolkit's icon (see ULCProxy): image bytes held on the server.
 */
package com.ulcjava.base.application.util;

import com.ulcjava.base.application.ULCProxy;

public class ULCIcon extends ULCProxy {

    private final byte[] data;

    public ULCIcon(final byte[] data) {
        this.data = data;
    }
}
