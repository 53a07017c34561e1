/*
 * Reads an ICC colour profile header from an image stream and checks it against a table of
 * accepted device classes, an expected signature value and a rendering-intent range, keeping the
 * header and an error message for callers. A static initializer fills two string tables when the
 * class loads: messages used by validation, and the device classes. parse clears old state, builds
 * the header through IccHeader.fromStream and then validates it, and getHeader and getLastError
 * report on the most recent parse. Two static helpers turn a packed four-byte tag into text and
 * read six 16-bit fields into a date.
 */
package com.ixleza.pdfdoc.midlevel.iccparser;

import com.ixleza.pdfdoc.midlevel.truetypeparser.TTFieldReader;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

import org.joda.time.DateTime;

@AtalaInternal
public class IccProfileParser
{
    /**
     * Accepted device class values, filled by the static initializer and matched by exact string
     * equality.
     */
    private static final String[] deviceClasses;
    private IccHeader header;
    private String lastError;
    /**
     * Message table from the static initializer: slot 1 is the expected signature value, and slots
     * 0, 2, 3 and 4 are error texts or prefixes used by parse and validateHeader.
     */
    private static final String[] strings;

    // Decodes the XOR-encoded message and device class tables.
    static {
        String[] messages = null;
        String[] classes = null;
        // The first table has five slots: the starting state -1 falls to the default case and
        // fills slot 0, then states 0 to 3 fill slots 1 to 4 in order.
        String[] table = new String[5];
        String[] current = table;
        int index = 0;
        String encoded = "";
        int state = -1;
        // Each pass decodes the current encoded text in place, and the state then picks the slot
        // it goes into and which text follows.
        decode: while (true) {
            int step = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int done;
            if (length <= 1) {
                done = 0;
            } else {
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The key repeats every five characters and depends only on position, so
                        // position 7 gives 7 % 5 = 2 and key 93.
                        switch (pos % 5) {
                            case 0:
                                key = 65;
                                break;
                            case 1:
                                key = 3;
                                break;
                            case 2:
                                key = 93;
                                break;
                            case 3:
                                key = 92;
                                break;
                            default:
                                key = 47;
                                break;
                        }
                        // XOR with the same key is its own inverse, so this one step restores the
                        // character.
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    done = 1;
                    continue;
                }
                // Once pos reaches the end, every character has been decoded, and the text is
                // interned before it is stored.
                if (end <= pos) {
                    String value = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            current[index] = value;
                            current = table;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue decode;
                        case 1:
                            current[index] = value;
                            current = table;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue decode;
                        case 2:
                            current[index] = value;
                            current = table;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue decode;
                        case 3:
                            current[index] = value;
                            // The fifth message ends the first table, which becomes the message
                            // table, and a new seven-slot table for device classes starts at slot
                            // 0.
                            messages = table;
                            table = new String[7];
                            current = table;
                            index = 0;
                            encoded = "";
                            state = 4;
                            continue decode;
                        case 4:
                            current[index] = value;
                            current = table;
                            index = 1;
                            encoded = "";
                            state = 5;
                            continue decode;
                        case 5:
                            current[index] = value;
                            current = table;
                            index = 2;
                            encoded = "";
                            state = 6;
                            continue decode;
                        case 6:
                            current[index] = value;
                            current = table;
                            index = 3;
                            encoded = "";
                            state = 7;
                            continue decode;
                        case 7:
                            current[index] = value;
                            current = table;
                            index = 4;
                            encoded = "";
                            state = 8;
                            continue decode;
                        case 8:
                            current[index] = value;
                            current = table;
                            index = 5;
                            encoded = "";
                            state = 9;
                            continue decode;
                        case 9:
                            current[index] = value;
                            current = table;
                            index = 6;
                            encoded = "";
                            state = 10;
                            continue decode;
                        case 10:
                            current[index] = value;
                            // State 10 fills the seventh device class slot and ends decoding; both
                            // tables are published only after this loop exits.
                            classes = table;
                            break decode;
                        default:
                            current[index] = value;
                            current = table;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue decode;
                    }
                }
                done = 0;
            }
        }
        strings = messages;
        deviceClasses = classes;
    }

    /**
     * Called at the start of every parse so that a header or message from an earlier call cannot
     * carry over.
     */
    private void reset()
    {
        this.lastError = "";
        this.header = null;
    }

    /**
     * Linear scan with case-sensitive equals, so s must not be null.
     */
    private static boolean isSupportedDeviceClass(final String s)
    {
        for (final String supportedDeviceClass : deviceClasses) {
            if (s.equals(supportedDeviceClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The single-element array lets validateHeader hand back a message. If the device class is not
     * accepted, no message is set, so lastError keeps the empty string set just before the call.
     * The header stays stored even when validation fails.
     */
    public boolean parse(final ImageInputStream imageInputStream) throws IOException {
        this.reset();
        this.header = IccHeader.fromStream(imageInputStream);
        if (this.header == null) {
            this.lastError = IccProfileParser.strings[0];
            return false;
        }
        final String[] array = { null };
        array[0] = "";
        if (this.validateHeader(array)) {
            return true;
        }
        this.lastError = array[0];
        return false;
    }

    /**
     * Checks run in a fixed order: header present, device class accepted, signature equal to
     * strings[1], then rendering intent. The first failure wins, and each failure message except
     * the device class one is a prefix followed by the offending value.
     */
    private boolean validateHeader(final String[] array) {
        if (this.header == null) {
            array[0] = IccProfileParser.strings[2];
            return false;
        }
        if (!isSupportedDeviceClass(this.header.deviceClass)) {
            return false;
        }
        if (!this.header.magic.equals(IccProfileParser.strings[1])) {
            array[0] = IccProfileParser.strings[4] + this.header.magic;
            return false;
        }
        // Only the low 16 bits are compared: 0x00010002 masks to 2 and passes, while 4 fails.
        if ((this.header.renderingIntent & 0xFFFF) > 3) {
            array[0] = IccProfileParser.strings[3] + this.header.renderingIntent;
            return false;
        }
        return true;
    }

    /**
     * May return a header that failed validation, so callers should check the result of parse
     * first.
     */
    public final IccHeader getHeader() {
        return this.header;
    }

    public final String getLastError() {
        return this.lastError;
    }

    /**
     * Splits the int into four bytes, most significant first, and maps each byte to one char:
     * 0x41424344 gives "ABCD".
     */
    public static String stringFromTag(final int n) {
        return new String(new char[] { (char)((n >> 24) & 0xFF), (char)((n & 0xFF0000) >> 16), (char)((n & 0xFF00) >> 8), (char)(n & 0xFF) }, 0, 4);
    }

    /**
     * Reads six 16-bit fields in the order Joda's DateTime constructor expects: year, month, day,
     * hour, minute and second. The out slot is preset to the epoch, so any failed read returns
     * false with that value left in place. Fields above 32767 arrive negative because they are
     * signed shorts, and out-of-range values make the constructor throw.
     */
    public static boolean readDate(final ImageInputStream imageInputStream, final DateTime[] array) throws IOException {
        array[0] = new DateTime(0L);
        final short[] array2 = { 0 };
        if (!TTFieldReader.read(imageInputStream, array2)) {
            return false;
        }
        final short n = array2[0];
        if (!TTFieldReader.read(imageInputStream, array2)) {
            return false;
        }
        final short n2 = array2[0];
        if (!TTFieldReader.read(imageInputStream, array2)) {
            return false;
        }
        final short n3 = array2[0];
        if (!TTFieldReader.read(imageInputStream, array2)) {
            return false;
        }
        final short n4 = array2[0];
        if (!TTFieldReader.read(imageInputStream, array2)) {
            return false;
        }
        final short n5 = array2[0];
        if (!TTFieldReader.read(imageInputStream, array2)) {
            return false;
        }
        final short n6 = array2[0];
        array[0] = new DateTime((int)n, (int)n2, (int)n3, (int)n4, (int)n5, (int)n6);
        return true;
    }
}
