/*
 * The constructor only prints the given array's length; a null array throws NullPointerException.
 */
package com.fenrevia.image.emf.data;

public class Design {

    public Design(byte[] bmp) {
        System.out.println(bmp.length);
    }

}
