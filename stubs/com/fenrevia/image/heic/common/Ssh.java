/*
 * Stand-in: a slice segment header of the HEVC picture decoder that HImg serves. No HEVC picture decoder is present,
 * so nothing parses a stream into this class; it only holds the index HImg gives it.
 */
package com.fenrevia.image.heic.common;

class Ssh {

    int sliceIndex;
}
