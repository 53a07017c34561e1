/*
 * Reads the current operands and stores an array and an offset on the graphics state. Operands are
 * joined into one string. If that string matches one of three fixed texts, both values are reset.
 * Otherwise it is split at the first ']': the part before it is parsed as a float array, and the
 * part after it becomes the integer offset. Array values below 0.001 are set to zero.
 */
package org.jpedal.parser.shape;

import org.jpedal.io.types.NumberArrayParser;
import org.jpedal.objects.GraphicsState;
import org.jpedal.parser.OperandStack;

/**
 * utility class to parse an array and number parameter from the operands
 */
public class ShadingParamsParser {

    /**
     * The three texts that, when matched exactly, reset the array to empty and the offset to 0.
     */
    private static final String[] MESSAGES;

    static {
        // messages are stored masked and unmasked once when the class is loaded
        final String[] masked = {"", "", ""};
        MESSAGES = new String[masked.length];
        for (int index = 0; index < masked.length; index++) {
            final char[] chars = masked[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                final int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            MESSAGES[index] = new String(chars).intern();
        }
    }

    public static void parseShadingParams(final OperandStack operands, final GraphicsState gs) {

        final int bounds = operands.getOperandCount();

        String parms = null;

        // A single operand is used as is, with no trailing space.
        if(bounds == 1) {
            parms = operands.getValue(0, false);
        } else {
            final StringBuilder str = new StringBuilder(15);
            // Higher indexes come first, each followed by a space; with getValue(1) = "[0.5 1]"
            // and getValue(0) = "3" this gives "[0.5 1] 3 ".
            for (int aa = bounds - 1; aa > -1; aa--) {
                str.append(operands.getValue(aa, false));
                str.append(' ');
            }
            parms = str.toString();
        }

        if (parms.equals(MESSAGES[1]) || parms.equals(MESSAGES[2]) || parms.equals(MESSAGES[0])) {
            gs.setArrayOffset(0);
            gs.setArrayValues(new float[0]);

        } else {
            // With no ']' in the text, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException, which this method does not catch.
            final int id = parms.indexOf(']');
            final String arrayData = parms.substring(0, id);
            final String scnName = parms.substring(id + 1, parms.length()).trim();
            // The trailing space was trimmed above; the cast truncates toward zero, so "3" gives 3
            // and "2.7" gives 2.
            final int scnValue = (int) Float.parseFloat(scnName);
            final float[] values = NumberArrayParser.convertToFloatArray(arrayData);

            for (int ii = 0; ii < values.length; ii++) {
                // Clamps negatives too, so -0.5 and 0.0005 both become 0.
                if (values[ii] < 0.001) {
                    values[ii] = 0;
                }
            }

            gs.setArrayValues(values);
            gs.setArrayOffset(scnValue);
        }
    }
}
