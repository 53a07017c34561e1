/*
 * Maps a NAL unit type number to its name: types 0 to 40 come from NAMES by index, and the rest
 * are built from the number.
 */
package com.fenrevia.image.heif.data;

/**
 * Names of the H.265 NAL unit types.
 */
final class Type {

    private static final String[] NAMES = {
            "TRAIL_N", "TRAIL_R", "TSA_N", "TSA_R", "STSA_N", "STSA_R", "RADL_N", "RADL_R", "RASL_N", "RASL_R",
            "RSV_VCL_N10", "RSV_VCL_R11", "RSV_VCL_N12", "RSV_VCL_R13", "RSV_VCL_N14", "RSV_VCL_R15",
            "BLA_W_LP", "BLA_W_RADL", "BLA_N_LP", "IDR_W_RADL", "IDR_N_LP", "CRA_NUT", "RSV_IRAP_VCL22", "RSV_IRAP_VCL23",
            "RSV_VCL24", "RSV_VCL25", "RSV_VCL26", "RSV_VCL27", "RSV_VCL28", "RSV_VCL29", "RSV_VCL30", "RSV_VCL31",
            "VPS_NUT", "SPS_NUT", "PPS_NUT", "AUD_NUT", "EOS_NUT", "EOB_NUT", "FD_NUT", "PREFIX_SEI_NUT", "SUFFIX_SEI_NUT"};

    private Type() {
    }

    static String getNalUnitName(final int nalUnitType) {
        if (nalUnitType < NAMES.length) {
            return NAMES[nalUnitType];
        }
        // Types 41 to 47 give RSV_NVCL plus the number, so 45 gives RSV_NVCL45, and 48 and up give
        // UNSPEC; a negative type reaches NAMES and throws.
        return nalUnitType < 48 ? "RSV_NVCL" + nalUnitType : "UNSPEC" + nalUnitType;
    }
}
