/*
 * Holds an entry count and an array of INFE records, with no methods.
 */
package com.fenrevia.image.heif.box;

class IINF {

    int entry_count;
    INFE[] infe;
}
