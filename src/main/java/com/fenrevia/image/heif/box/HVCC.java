package com.fenrevia.image.heif.box;

/**
 * HEVC decoder configuration property box (hvcC) of an image item. BoxParser records that the
 * box is present; its parameter sets are not read, as nothing decodes HEVC pictures yet.
 */
public class HVCC {
}
