/*
 * Holds one public integer, the handler type, and has no methods.
 */
package com.fenrevia.image.heif.box;

class HDLR {
    public int handlerType;

}
