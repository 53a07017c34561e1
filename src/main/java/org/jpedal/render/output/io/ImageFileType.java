package org.jpedal.render.output.io;

/**
 * File formats the output writers save images in; the extension includes the dot.
 */
public enum ImageFileType {
    PNG("png"), JPG("jpg");

    private final String formatName;

    ImageFileType(final String formatName) {
        this.formatName = formatName;
    }

    public String getFileExtension() {
        return '.' + formatName;
    }

    String getFormatName() {
        return formatName;
    }
}
