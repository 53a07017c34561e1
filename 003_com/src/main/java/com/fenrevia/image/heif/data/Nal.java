/*
 * Reads one unit's two-byte header from a BitReader, then copies the remaining bytes into rbsp,
 * dropping each three-byte that follows two zero bytes. The constructor consumes nBytesInNalUnit
 * bytes in total and prints the type name and the payload size. The predicates classify the unit
 * by ranges and sets of nal_unit_type values.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;


class Nal {

    private final int nal_unit_type;
    final int nuh_layer_id;
    private final int nuh_temporal_id_plus1;

    private final int nBytesInRbsp;
    private int emulation_prevention_three_byte;
    private final byte[] rbsp;



    public Nal(BitReader bitReader, int nBytesInNalUnit) throws IOException {


        // Skips the leading bit; the header then takes 6 + 6 + 3 more bits, 16 in all.
        bitReader.readBit();
        nal_unit_type = bitReader.readBits(6);

        nuh_layer_id = bitReader.readBits(6);
        nuh_temporal_id_plus1 = bitReader.readBits(3);

        System.out.println("NAL unit Type " + nal_unit_type + " --- " + Type.getNalUnitName(nal_unit_type));

        try (ByteArrayOutputStream rbspStream = new ByteArrayOutputStream()) {
            // i counts bytes of the unit starting after the header. The three-byte branch advances
            // it by 3 in total, and the i + 2 < nBytesInNalUnit guard keeps the pattern from
            // running past the end.
            for (int i = 2; i < nBytesInNalUnit; i++) {
                // 0x000003: keep the two zero bytes, drop the emulation prevention byte
                if (i + 2 < nBytesInNalUnit && bitReader.nextBits(24) == 0x03) {
                    rbspStream.write(bitReader.readU8());
                    rbspStream.write(bitReader.readU8());
                    i += 2;
                    // Only the most recently dropped byte is kept, and toString reports it.
                    emulation_prevention_three_byte = bitReader.readU8();
                } else {
                    rbspStream.write(bitReader.readU8());
                }
            }
            rbsp = rbspStream.toByteArray();
        }
        nBytesInRbsp = rbsp.length;

        System.out.println(nBytesInRbsp);
    }


    public boolean isVCL() {
        return nal_unit_type < 32;
    }

    private boolean isIDR() {
        return nal_unit_type == 20 || nal_unit_type == 19;
    }

    public boolean isRADL() {
        return nal_unit_type == 6 ||
                nal_unit_type == 7;
    }

    private boolean isBLA() {
        return nal_unit_type == 16 || nal_unit_type == 17 || nal_unit_type == 18;
    }

    private boolean isCRA() {
        return nal_unit_type == 21;
    }

    /**
     * Covers types 16 to 21, while isIRAP also includes 22 and 23.
     */
    public boolean isRAP() {
        return (isIDR() || isBLA() || isCRA());
    }

    public boolean isRASL() {
        return nal_unit_type == 8 || nal_unit_type == 9;
    }

    public boolean isIRAP() {
        return nal_unit_type >= 16 && nal_unit_type <= 23;
    }

    /**
     * True for even types 0 to 14; odd types and every type from 15 up return false.
     */
    public boolean isSLNR() {
        switch (nal_unit_type) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
                return true;
            default:
                return false;
        }
    }



    @Override
    public String toString() {
        return "Nal{" +
                " nal_unit_type=" + nal_unit_type +
                ", nuh_layer_id=" + nuh_layer_id +
                ", nuh_temporal_id_plus1=" + nuh_temporal_id_plus1 +
                ", nBytesInRbsp=" + nBytesInRbsp +
                ", emulation_prevention_three_byte=" + emulation_prevention_three_byte
                ;
    }
}
