package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.ObjectCodec;
import com.ixleza.pdfdoc.midlevel.MLPdfBorderStyle;
import com.ixleza.products.AtalaInternal;
import com.ixleza.shared.IterableHelper;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

/**
 Contains parameters defining the characteristics of a border drawn around annotations. {@link AnnotationBorder}
 */
public class BorderStyle implements Validatable {
    /**
     Makes a solid border style with the default dash pattern.
     This object must be subsequently populated. {@link AnnotationBorder}
     */
    public BorderStyle() {
        setStyleKind(BorderStyleKind.SOLID);
        setDashPattern(getDefaultDashPattern());
    }

    /**
     The border width. {@link AnnotationBorder}
     */
    private double width;

    /**
     The border width. {@link AnnotationBorder}
     */
    public final double getWidth() {
        return width;
    }

    /**
     The border width. {@link AnnotationBorder}
     */
    public final void setWidth(double value) {
        width = value;
    }

    /**
     The kind of border to draw. {@link BorderStyleKind}
     */
    private BorderStyleKind styleKind;

    /**
     The kind of border to draw. {@link BorderStyleKind}
     */
    public final BorderStyleKind getStyleKind() {
        return styleKind;
    }

    /**
     The kind of border to draw. {@link BorderStyleKind}
     */
    public final void setStyleKind(BorderStyleKind value) {
        if (value == null) throw new IllegalArgumentException(lookupStrings[0]);
        styleKind = value;
    }

    private Iterable<Double> dashPattern;

    /**
     The on and off intervals of a dashed border. {@link AnnotationBorder}
     */
    public final Iterable<Double> getDashPattern() {
        return dashPattern;
    }

    /**
     The on and off intervals of a dashed border. {@link AnnotationBorder}
     */
    public final void setDashPattern(double[] value) {
        setDashPattern(new DoubleArrayIterable(value));
    }

    /**
     The on and off intervals of a dashed border. {@link AnnotationBorder}
     */
    public final void setDashPattern(Iterable<Double> value) {
        dashPattern = value;
    }

    /**
     An empty dash pattern. {@link AnnotationBorder}
     */
    public static Iterable<Double> getEmptyDashPattern() {
        return IterableHelper.empty();
    }

    /**
     The default collection setting for dash pattern. {@link AnnotationBorder}
     */
    public static Iterable<Double> getDefaultDashPattern() {
        return IterableHelper.single(3d);
    }

    @AtalaInternal
    public static BorderStyle toBorderStyle(MLPdfBorderStyle mlStyle) {
        if (mlStyle == null) return null;
        BorderStyle result = new BorderStyle();
        result.setWidth(mlStyle.getW());
        result.setStyleKind(BorderStyleKind.fromMLBorderStyle(mlStyle.getS()));
        result.setDashPattern(AnnotationBorder.objectListDoubleEnumerator(mlStyle.getD()));
        return result;
    }

    @AtalaInternal
    public MLPdfBorderStyle toMLPdfBorderStyle() {
        MLPdfBorderStyle result = new MLPdfBorderStyle();
        result.setW(Math.max(0d, getWidth()));
        result.setS(getStyleKind().toMLBorderStyle());
        if (getDashPattern() != null) {
            result.getD().clear();
            for (Double element : getDashPattern()) result.getD().add(element);
            if (result.getD().size() == 0) result.getD().add(3d);
        } else result.getD().add(3d);
        return result;
    }

    public RepairContext makeRepairContext(Object annotation) {
        return new RepairContext();
    }

    private boolean hasInvalidDashPattern() {
        if (getDashPattern() == null) return false;
        for (double value : getDashPattern()) {
            if ((value < 0D)) return true;
            if (ObjectCodec.isInvalid(value)) return true;
        }
        return false;
    }

    public void validate(ProblemList problemList, RepairContext context) {
        if (
                (getWidth() < 0D) ||
                        ObjectCodec.isInvalid(getWidth())) problemList.add(new BorderStylePropertyProblem(
                this,
                lookupStrings[1],
                lookupStrings[3],
                PdfRepairConsequences.minor(lookupStrings[5]),
                context,
                new BorderWidthRepair(this)));

        if (hasInvalidDashPattern()) problemList.add(new BorderStylePropertyProblem(
                this,
                lookupStrings[6],
                lookupStrings[4],
                PdfRepairConsequences.minor(lookupStrings[2]),
                context,
                new BorderDashPatternRepair(this)));
    }

    // Lookup strings
    static {
        String[] _s = new String[7];
        int[] _x = {79, 113, 58, 71, 122};
        int _i = 0;
        String _k = "";
        int _m = -1;
        decode:
        while (true) {
            char[] _d = _k.toCharArray();
            for (int _l = 0, _r = _d.length; _l < _r; _l++) _d[_l] ^= _x[_l % 5];
            _s[_i] = new String(_d).intern();
            switch (_m) {
                case 0:
                    _k = "";
                    _i = 2;
                    break;
                case 1:
                    _k = "";
                    _i = 3;
                    break;
                case 2:
                    _k = "";
                    _i = 4;
                    break;
                case 3:
                    _k = "";
                    _i = 5;
                    break;
                case 4:
                    _k = "";
                    _i = 6;
                    break;
                case 5:
                    break decode;
                default:
                    _k = "";
                    _i = 1;
                    break;
            }
            _m++;
        }
        lookupStrings = _s;
    }

    private static final String[] lookupStrings;
}
