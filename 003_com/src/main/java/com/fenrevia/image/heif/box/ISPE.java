/*
 * Holds an image width and height as public integer fields.
 */
package com.fenrevia.image.heif.box;

public class ISPE {
    public int imageWidth;
    public int imageHeight;
}
