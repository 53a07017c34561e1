/*
 * Holds three package-private integer fields and defines no methods.
 */
package com.fenrevia.image.heif.box;

class CCST {
    int all_ref_pics_intra;
    int intra_pred_used;
    int max_ref_per_pic;
}
