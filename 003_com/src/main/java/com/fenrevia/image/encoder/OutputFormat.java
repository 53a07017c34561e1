/*
 * Lists nine image and document output formats as enum constants.
 */
package com.fenrevia.image.encoder;

public enum OutputFormat {
    PNG, TIFF, JPEG, JPEG2000, BMP, PDF, GIF, HEIC, WEBP
}
