/*
 * Identity stage of a push-stream chain: begin and end do no work, and reset always succeeds.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

/** Passes the pushed bytes unchanged to the next stream (no filter). */
public class UncompressedWriteStream extends PushStream {
    @Override
    protected int onPush(byte[] src, int offset, int len) throws IOException {
        PushStream next = getNext();
        // With no next stage the bytes are dropped and zero is returned.
        if (next == null)
            return 0;
        return next.push(src, offset, len);
    }

    @Override
    protected void onBegin() {
    }

    @Override
    protected long onEnd() {
        return 0;
    }

    @Override
    protected boolean onReset() {
        return true;
    }
}
