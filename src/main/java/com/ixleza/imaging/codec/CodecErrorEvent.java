package com.ixleza.imaging.codec;

import java.util.EventObject;

/**
 * A problem a codec met while reading or writing: message, cause, level and the page it met it on
 * (-1 when not tied to a page).
 */
public class CodecErrorEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String message;
    private final Exception exception;
    private final ErrorLevel level;
    private final int pageIndex;

    /**
     * The exception may be null, and pageIndex is -1 when the problem is not tied to a page.
     */
    public CodecErrorEvent(Object source, String message, Exception exception, ErrorLevel level, int pageIndex) {
        super(source);
        this.message = message;
        this.exception = exception;
        this.level = level;
        this.pageIndex = pageIndex;
    }

    public CodecErrorEvent(Object source, String message, ErrorLevel level) {
        // This shorter form has no exception and page index -1.
        this(source, message, null, level, -1);
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
