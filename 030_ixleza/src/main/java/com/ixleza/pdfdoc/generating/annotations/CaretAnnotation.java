package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.ResourceResolver;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.AnnotationObject;
import com.ixleza.pdfdoc.midlevel.CaretAnnotationObject;
import com.ixleza.pdfdoc.midlevel.MidLevelPage;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/**
 Represents a caret annotation corresponding to a text cursor and intended to display text edits or symbols between text. Inherits from <see cref="BaseMarkupAnnotation"/>. {@link AnnotationKind}
 */
public class CaretAnnotation extends BaseMarkupAnnotation {
    /**
     Makes a new caret annotation.
     All desired properties of the annotation must be subsequently set.

     @param bounds Bounds of the annotation.
     */
    public CaretAnnotation(PdfBounds bounds) {
        super();
        setBounds(bounds);
        setInsetArea(PdfBounds.empty());
    }

    /**
     Makes a new caret annotation with empty bounds.
     All desired properties of the annotation must be subsequently set.
     */
    public CaretAnnotation() {
        this(PdfBounds.empty());
    }

    @Override
    @AtalaInternal
    public AnnotationObject makeFinalAnnot() {
        return new CaretAnnotationObject();
    }

    /**
     The inset area of the symbol within the annotation bounds. {@link CaretSymbol}
     */
    private PdfBounds insetArea;

    /**
     The inset area of the symbol within the annotation bounds. {@link CaretSymbol}
     */
    public final PdfBounds getInsetArea() {
        return getInsetAreaField();
    }

    /**
     The inset area of the symbol within the annotation bounds. {@link CaretSymbol}
     */
    public final void setInsetArea(PdfBounds value) {
        setInsetAreaField(throwIfReadOnly(value));
    }

    private PdfBounds getInsetAreaField() {
        return insetArea;
    }

    private void setInsetAreaField(PdfBounds value) {
        insetArea = value;
    }

    private CaretSymbol symbol = CaretSymbol.NONE;

    /**
     {@link CaretSymbol}
     */
    public final CaretSymbol getSymbol() {
        return getSymbolField();
    }

    /**
     {@link CaretSymbol}
     */
    public final void setSymbol(CaretSymbol value) {
        if (value == null) throw new IllegalArgumentException(lookupStrings[3]);
        setSymbolField(throwIfReadOnly(value));
    }

    private CaretSymbol getSymbolField() {
        return symbol;
    }

    private void setSymbolField(CaretSymbol value) {
        symbol = value;
    }

    @Override
    protected void validateProperties(ProblemList problemList, PageRepairContext context) {
        super.validateProperties(problemList, context);

        if (!getBounds().contains(getInsetArea())) problemList.add(new AnnotationPropertyProblem(
                this,
                lookupStrings[0],
                lookupStrings[2],
                PdfRepairConsequences.minor(lookupStrings[1]),
                context,
                new CaretInsetAreaRepair(this)));
    }

    @Override
    @AtalaInternal
    public void initializeFromMLAnnot(PdfGeneratedPage page, GlobalResources globalDocResources,
                                      PdfDocument baseDoc, MidLevelPage midLevelPage, AnnotationObject annot,
                                      ImportedObjectManager thingImpl) {
        throwOnIncorrectAnnotationType(annot, CaretAnnotationObject.class);
        super.initializeFromMLAnnot(page, globalDocResources, baseDoc, midLevelPage, annot, thingImpl);
        CaretAnnotationObject mlCaret = (CaretAnnotationObject) com.ixleza.internals.reflection.TypeHelper.as(annot, CaretAnnotationObject.class);

        setSymbol(CaretSymbol.fromMLCaretSymbol(mlCaret.getSy()));

        if (mlCaret.getRD() == null) return;

        // RD std order {left, top, right, bottom}
        if (mlCaret.getRD().length == 4)
            setInsetArea(new PdfBounds(
                    getBounds().getLeft() + mlCaret.getRD()[0],    // left
                    getBounds().getBottom() + mlCaret.getRD()[3],    // bottom
                    getBounds().getWidth() - (mlCaret.getRD()[2]
                            + mlCaret.getRD()[0]),    // width
                    getBounds().getHeight() - (mlCaret.getRD()[3]
                            + mlCaret.getRD()[1]))); // height
    }

    @Override
    @AtalaInternal
    public void projectProperties(AnnotationObject annot, PdfPageRenderer renderer, ResourceResolver resourceResolver) {
        throwOnIncorrectAnnotationType(annot, CaretAnnotationObject.class);
        super.projectProperties(annot, renderer, resourceResolver);
        CaretAnnotationObject mlCaret = (CaretAnnotationObject) com.ixleza.internals.reflection.TypeHelper.as(annot, CaretAnnotationObject.class);

        mlCaret.setSy(getSymbol().toMLCaretSymbol());
        if (!getInsetArea().isEmpty()) mlCaret.setRD(new double[]{
                // RD std order {left, top, right, bottom}
                getInsetArea().getLeft() - getBounds().getLeft(),
                getBounds().getTop() - getInsetArea().getTop(),
                getBounds().getRight() - getInsetArea().getRight(),
                getInsetArea().getBottom() - getBounds().getBottom()});
    }

    // Lookup strings
    static {
        String[] _s = new String[4];
        int[] _x = {24, 71, 33, 11, 70};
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
