/*
 * Checks that JavaScriptQuoteAdjuster rewrites double-quoted string literals as single-quoted ones
 * and escapes the quotes inside them, and that a literal left open makes process throw.
 */
package org.jpedal.examples.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class JavaScriptQuoteAdjusterTest {

    @Test
    void doubleQuotedLiteralsBecomeSingleQuotedWithInnerQuotesEscaped() throws Exception {
        JavaScriptQuoteAdjuster adjuster = new JavaScriptQuoteAdjuster();
        // In the output, a single quote inside the once double-quoted literal becomes \', and
        // double quotes inside the existing single-quoted literal become \".
        assertEquals("alert('it\\'s'); x = 'say \\\"hi\\\"';",
                adjuster.process("alert(\"it's\"); x = 'say \"hi\"';"));
    }

    @Test
    void unterminatedLiteralIsRejected() {
        // The double-quoted literal never closes before the end of the input.
        assertThrows(Exception.class, () -> new JavaScriptQuoteAdjuster().process("x = \"open"));
    }
}
