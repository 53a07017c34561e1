/*
 * Groups HDLR, PITM, ILOC, IPRP and IINF references as public fields.
 */
package com.fenrevia.image.heif.box;

public class META {
    public HDLR handler;
    public PITM pitm;
    public ILOC iloc;
    public IPRP iprp;
    public IINF iinf;

}
