/*
 * Groups an ISPE and an HVCC reference as public fields, with no methods.
 */
package com.fenrevia.image.heif.box;

public class IPCO {

    public ISPE ispe;

    public HVCC hvcc;

}
