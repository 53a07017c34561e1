package org.jpedal.objects.raw;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * the int keys under which the values of a PDF dictionary are read. A key is made from the bytes
 * of its name: each byte less 48, added in at 24, 16, 8 and 0 bits in turn (so names of up to four
 * letters keep every byte and longer names fold round), for example A = 17, AP = 4384, Rect = 573911876
 */
public class PdfDictionary {

    /**
     * Every constant must equal getIntKey of its name. A is 65 - 48 = 17; AP is (17 << 8) + (80 -
     * 48) = 4384.
     */
    public static final int A = 17;
    public static final int Bl = 4668;
    public static final int C2 = 4866;
    public static final int D = 20;
    public static final int Dest = 339034948;
    public static final int E = 21;
    public static final int F = 22;
    public static final int FirstPage = 1500740239;
    public static final int Fo = 5695;
    public static final int GoTo = 390014015;
    public static final int K = 27;
    public static final int LastPage = 1013086841;
    public static final int Link = 473513531;
    public static final int M = 29;
    public static final int N = 30;
    public static final int Named = 826094930;
    public static final int NextPage = 1046904697;
    public static final int PrevPage = 1081306235;
    public static final int Print = 1111047780;
    public static final int S = 35;
    public static final int SaveAs = 1177891956;
    public static final int Subtype = 1147962727;
    public static final int T = 36;
    public static final int U = 37;
    public static final int URI = 2433561;
    public static final int V = 38;
    public static final int Widget = 876043389;
    public static final int X = 40;

    /** constant value to its name, for showAsConstant */
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        // Lists every public static int field. Where two constants share a value, only one name is
        // kept.
        for (final Field field : PdfDictionary.class.getFields()) {
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                try {
                    NAMES.put(field.getInt(null), field.getName());
                } catch (final IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private PdfDictionary() {
    }

    /** the int key of a PDF name (without its leading slash) */
    public static int getIntKey(final String name) {
        // Characters outside ISO-8859-1 are replaced before hashing, so such names can share keys.
        final byte[] bytes = name.getBytes(StandardCharsets.ISO_8859_1);
        final int length = bytes.length;
        int key = 0;
        for (int i = 0; i < length; i++) {
            // The last byte goes in at bit 0 and earlier ones 8, 16 and 24 bits up; the fifth byte
            // from the end wraps back to 0 and adds onto it. "Ff" gives (22 << 8) + 54 = 5686.
            // Bytes below 48 add negative amounts, and overflow wraps silently.
            key += ((bytes[i] & 255) - 48) << (8 * ((length - 1 - i) & 3));
        }
        return key;
    }

    /** the constant's name as written in code, or null if no constant has this value */
    public static String showAsConstant(final int key) {
        // Keys of names without a constant give null.
        final String name = NAMES.get(key);
        return name == null ? null : "PdfDictionary." + name;
    }
}
