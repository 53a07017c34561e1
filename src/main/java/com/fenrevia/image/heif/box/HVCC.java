package com.fenrevia.image.heif.box;

/**
 * HEVC decoder configuration property box (hvcC) of an image item; the box parser that would
 * fill it is not part of this attempt, so it holds no fields yet.
 */
public class HVCC {
}
