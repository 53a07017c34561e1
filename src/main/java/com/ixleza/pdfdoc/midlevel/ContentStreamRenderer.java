/*
 * Reuses the PostScript interpreter to parse content. The object parser's own keywords still build
 * arrays, dictionaries and the like, while every other keyword becomes an operator. That operator
 * pops all operands on the stack and replays them as a call on a graphics writer. Operands are
 * first turned into plain Java values, and a missing or mistyped operand falls back to 0 or an
 * empty string, so a malformed operator is replayed with defaults rather than failing. Operators
 * the renderer does not know consume their operands and draw nothing.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;
import java.util.Map;

import javax.imageio.stream.ImageInputStream;

/**
 * Runs a content stream and renders its operators, with their operands, into a graphics writer,
 * whose display list then holds them.
 */
@AtalaInternal
public class ContentStreamRenderer extends PostScriptInterpreter implements ObjectResolver {
    private final PdfGraphicsWriter graphics = new PdfGraphicsWriter();
    private final ObjectResolver objectProcedures;
    /**
     * One operator object per keyword, created on first use and reused after that.
     */
    private final Map<String, PdfObject> operators = new HashMap<String, PdfObject>();

    /**
     * @param doc the document the content belongs to
     * @param xref the cross-reference table of the document
     * @param input the content
     * @param syntax the lexer reading the content
     */
    public ContentStreamRenderer(PdfDocument2 doc, XrefIndex xref, ImageInputStream input, PdfSyntax syntax) {
        super(doc, input);
        scanner = syntax;
        // The interpreter's own procedure table is saved before this object replaces it, so get
        // can still defer to it.
        objectProcedures = getProcs();
        setProcs(this);
    }

    /** The graphics the content was rendered into. */
    public final PdfGraphicsWriter getGraphics() {
        return graphics;
    }

    /** The object syntax ([ ] << >> ...) as the object parser has it; any other keyword is a content operator. */
    @Override
    public PdfObject get(String keyword) {
        // Object syntax is looked up first, so keywords the parser owns are never taken for
        // content operators.
        PdfObject procedure = objectProcedures.get(keyword);
        if (procedure != null)
            return procedure;
        PdfObject operator = operators.get(keyword);
        if (operator == null) {
            operator = new ContentOperator(keyword);
            operators.put(keyword, operator);
        }
        return operator;
    }

    /** A content operator: takes the operands read since the previous operator and renders them. */
    private final class ContentOperator extends PostScriptProcedure {
        private final String keyword;

        ContentOperator(String keyword) {
            super(false);
            this.keyword = keyword;
        }

        @Override
        public void execute(PostScriptInterpreter interpreter) {
            // Every value on the stack counts as an operand, so the stack is empty again after
            // each operator. Filling from the end undoes the pop order: for 10 20 m, 20 lands at
            // index 1 and 10 at index 0.
            Object[] operands = new Object[interpreter.depth()];
            for (int i = operands.length - 1; i >= 0; i--)
                operands[i] = operandValue(interpreter.pop());
            render(keyword, operands);
        }
    }

    /**
     * Numbers, names and strings become their plain values, so s accepts names and strings alike.
     * An array becomes a double array with 0 for each non-number, as the dash pattern expects, and
     * anything else is passed through unchanged.
     */
    private static Object operandValue(PdfObject o) {
        if (o instanceof PdfNumber)
            return ((PdfNumber) o).getValue();
        if (o instanceof PdfName)
            return ((PdfName) o).getValue();
        if (o instanceof PdfString)
            return ((PdfString) o).getValue();
        if (o instanceof PdfArray) {
            PdfArray a = (PdfArray) o;
            double[] values = new double[a.length()];
            for (int i = 0; i < values.length; i++)
                values[i] = a.get(i) instanceof PdfNumber ? ((PdfNumber) a.get(i)).getValue() : 0;
            return values;
        }
        return o;
    }

    private static double n(Object[] operands, int index) {
        // A missing operand, or one that is not a Double, reads as 0.
        return index < operands.length && operands[index] instanceof Double ? (Double) operands[index] : 0;
    }

    private static String s(Object[] operands, int index) {
        // A missing operand, or one that is not a string, reads as the empty string.
        return index < operands.length && operands[index] instanceof String ? (String) operands[index] : "";
    }

    private void render(String operator, Object[] o) {
        PdfGraphicsWriter g = graphics;
        switch (operator) {
            case "q": g.gSave(); break;
            case "Q": g.gRestore(); break;
            case "cm": g.transform(n(o, 0), n(o, 1), n(o, 2), n(o, 3), n(o, 4), n(o, 5)); break;
            case "w": g.setLineWidth(n(o, 0)); break;
            case "J": g.setLineCap((int) n(o, 0)); break;
            case "j": g.setLineJoin((int) n(o, 0)); break;
            case "M": g.setMiterLimit(n(o, 0)); break;
            // The dash array is used only when the first operand is an array; otherwise null is
            // passed along with the phase.
            case "d": g.setDashPattern(o.length > 0 && o[0] instanceof double[] ? (double[]) o[0] : null, (int) n(o, 1)); break;
            case "m": g.moveTo(n(o, 0), n(o, 1)); break;
            case "l": g.lineTo(n(o, 0), n(o, 1)); break;
            case "c": g.curveTo(n(o, 0), n(o, 1), n(o, 2), n(o, 3), n(o, 4), n(o, 5)); break;
            case "h": g.closePath(); break;
            case "re": g.rectangle(n(o, 0), n(o, 1), n(o, 2), n(o, 3)); break;
            case "S": g.stroke(false); break;
            case "s": g.stroke(true); break;
            case "f": case "F": g.fill(false); break;
            case "f*": g.fill(true); break;
            case "B": g.fillStroke(false, false); break;
            case "B*": g.fillStroke(false, true); break;
            case "b": g.fillStroke(true, false); break;
            case "b*": g.fillStroke(true, true); break;
            case "W": g.clip(false, false); break;
            case "W*": g.clip(true, false); break;
            case "cs": g.setColorSpace(s(o, 0), false); break;
            case "CS": g.setColorSpace(s(o, 0), true); break;
            case "g": g.setColor(n(o, 0)); break;
            case "rg": g.setColor(n(o, 0), n(o, 1), n(o, 2)); break;
            case "k": g.setColor(n(o, 0), n(o, 1), n(o, 2), n(o, 3)); break;
            case "G": g.setStrokeColor(n(o, 0)); break;
            case "RG": g.setStrokeColor(n(o, 0), n(o, 1), n(o, 2)); break;
            case "K": g.setStrokeColor(n(o, 0), n(o, 1), n(o, 2), n(o, 3)); break;
            case "sc": case "scn":
                // Dispatched by operand count alone: one, three or four operands pick the one-,
                // three- or four-value setter, and any other count sets nothing.
                if (o.length == 1) g.setColor1(n(o, 0));
                else if (o.length == 3) g.setColor3(n(o, 0), n(o, 1), n(o, 2));
                else if (o.length == 4) g.setColor4(n(o, 0), n(o, 1), n(o, 2), n(o, 3));
                break;
            case "SC": case "SCN":
                if (o.length == 1) g.setStrokeColor1(n(o, 0));
                else if (o.length == 3) g.setStrokeColor3(n(o, 0), n(o, 1), n(o, 2));
                else if (o.length == 4) g.setStrokeColor4(n(o, 0), n(o, 1), n(o, 2), n(o, 3));
                break;
            case "Do": g.xObject(s(o, 0)); break;
            case "BMC": g.BMC(s(o, 0)); break;
            case "EMC": g.EMC(); break;
            case "BT": g.beginText(); break;
            case "ET": g.endText(); break;
            case "Tf": g.setFont(s(o, 0), n(o, 1)); break;
            case "Tc": g.setCharSpacing(n(o, 0)); break;
            case "Tw": g.setWordSpacing(n(o, 0)); break;
            case "Tz": g.setTextHorizontalScalePercentage(n(o, 0)); break;
            case "TL": g.setTextLeading(n(o, 0)); break;
            case "Ts": g.setTextRise(n(o, 0)); break;
            // Masked to 0..7 before indexing the render modes: 9 gives 1 and -1 gives 7.
            case "Tr": g.setTextRenderingMode(TextRenderMode.values()[(int) n(o, 0) & 7]); break;
            case "Td": g.moveTextPosition(n(o, 0), n(o, 1)); break;
            case "Tj": g.showText(s(o, 0)); break;
            // Unknown operators, such as TJ or Tm here, are dropped after their operands have
            // already been popped.
            default: break;
        }
    }
}
