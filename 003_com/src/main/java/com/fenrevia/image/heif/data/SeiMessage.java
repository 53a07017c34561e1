/*
 * Reads an SEI message header. Payload type and payload size are each coded as a run of 0xFF bytes
 * that add 255 apiece, ended by one other byte that is added last; for example, FF FF 05 gives
 * 515.
 */
package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

class SeiMessage {
    private int payloadType;
    private int payloadSize;
    private int ff_byte;
    private final int last_payload_size_byte;

    public SeiMessage(BitReader in) {
        payloadType = 0;
        while (in.nextBits(8) == 0xFF) {
            ff_byte = in.readU8();
            payloadType += 255;
        }
        int last_payload_type_byte = in.readU8();
        payloadType += last_payload_type_byte;

        payloadSize = 0;
        while (in.nextBits(8) == 0xFF) {
            ff_byte = in.readU8();
            payloadSize += 255;
        }

        last_payload_size_byte = in.readU8();
        payloadSize += last_payload_size_byte;
    }
}
