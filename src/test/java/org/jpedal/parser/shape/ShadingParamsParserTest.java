/*
 * Feeds ShadingParamsParser.parseShadingParams an operand stack holding an array and a number. An
 * anonymous GraphicsState subclass overrides the two setters the parser calls, so the test can
 * capture what it passes.
 */
package org.jpedal.parser.shape;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.jpedal.objects.GraphicsState;
import org.jpedal.parser.OperandStack;
import org.junit.jupiter.api.Test;

class ShadingParamsParserTest {

    @Test
    void putsTheArrayAndNumberOperandsIntoTheGraphicsState() {
        final float[][] values = new float[1][];
        // Starting at -1 lets the final assert show that setArrayOffset was actually called with
        // 2.
        final int[] offset = {-1};
        // The overrides write into one-element arrays because an anonymous class can only capture
        // effectively final locals.
        final GraphicsState gs = new GraphicsState() {
            @Override
            public void setArrayValues(final float[] arrayValues) {
                values[0] = arrayValues;
            }

            @Override
            public void setArrayOffset(final int arrayOffset) {
                offset[0] = arrayOffset;
            }
        };
        final COSArray array = new COSArray();
        array.add(COSInteger.get(3));
        // 0.0001 is expected back as exactly 0, while 2.5 keeps its fraction; assertArrayEquals
        // without a delta compares floats exactly.
        array.add(new COSFloat(0.0001f));
        array.add(new COSFloat(2.5f));

        ShadingParamsParser.parseShadingParams(new OperandStack(List.<COSBase>of(array, COSInteger.get(2))), gs);

        assertArrayEquals(new float[]{3, 0, 2.5f}, values[0]);
        // The number operand after the array becomes the array offset.
        assertEquals(2, offset[0]);
    }
}
