package org.jpedal.parser;

import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;

/**
 * the operands of one content stream operator (as Apache PDFBox parses them); index 0 is the last
 * operand, the one written next to the operator
 */
public class OperandStack {

    private final List<COSBase> operands;

    public OperandStack(final List<COSBase> operands) {
        this.operands = operands;
    }

    public int getOperandCount() {
        return operands.size();
    }

    /** the operand at index as written in the stream, e.g. "[3 2]", "0.5" or "/P1"; with asName a name comes without its slash */
    public String getValue(final int index, final boolean asName) {
        // The index counts back from the last operand. In "1 0 0 1 5 6 cm", index 0 is 6 and index
        // 5 is 1. An index at or past the count throws IndexOutOfBoundsException.
        final COSBase value = operands.get(operands.size() - 1 - index);
        return asName && value instanceof COSName ? ((COSName) value).getName() : asText(value);
    }

    private static String asText(final COSBase value) {
        if (value instanceof COSArray) {
            final StringBuilder text = new StringBuilder("[");
            for (final COSBase item : (COSArray) value) {
                // A space goes before every item but the first, giving "[3 2]". Nested arrays are
                // written the same way.
                if (text.length() > 1) {
                    text.append(' ');
                }
                text.append(asText(item));
            }
            return text.append(']').toString();
        } else if (value instanceof COSInteger) {
            // Integers are written without a decimal point. Floats are written as Java float text,
            // so 0.5 gives "0.5".
            return String.valueOf(((COSInteger) value).longValue());
        } else if (value instanceof COSFloat) {
            return String.valueOf(((COSFloat) value).floatValue());
        } else if (value instanceof COSName) {
            return "/" + ((COSName) value).getName();
        } else if (value instanceof COSString) {
            // A string comes as its text without the surrounding brackets.
            return ((COSString) value).getString();
        }
        // Any other operand, such as a boolean, null or dictionary, is written as its toString.
        return String.valueOf(value);
    }
}
