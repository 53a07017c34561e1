/*
 * Stand-in: a CABAC context model table of the HEVC picture decoder that HImg serves. No HEVC picture decoder is
 * present and HImg calls no member of it, so it holds nothing.
 */
package com.fenrevia.image.heic.common;

class CtxTbl {
}
