/*
 * Pairs an IPCO and an IPMA reference in public fields.
 */
package com.fenrevia.image.heif.box;

public class IPRP {

    // IPCO
    public IPCO ipco;

    //IPMA
    public IPMA ipma;

}
