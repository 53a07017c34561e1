package com.ixleza.pdfdoc;

/**
 * The text styles of a bookmark.
 */
public enum FontStyle {
    BOLD,
    ITALIC
}
