/*
 * Represents a form choice field widget, either a list box or a popup with or without free text,
 * and converts it to and from the lower-level choice field annotation object. On output,
 * projectProperties can first build a simple appearance template from the choices and selection,
 * then writes the first visible index, the options array, the value and the selected indices. On
 * input, initializeFromMLAnnot derives the kind from the field flags and then loads the choices
 * before the selection, because selected values are resolved against the loaded choice names.
 * validateProperties reports selection and visible-index problems, and each report carries a fix
 * object.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.color.PdfRgbColor;
import com.ixleza.pdfdoc.generating.forms.ChoiceFormField;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.GenericFormField;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderContext;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontResource;
import com.ixleza.pdfdoc.generating.shapes.GRestore;
import com.ixleza.pdfdoc.generating.shapes.GSave;
import com.ixleza.pdfdoc.generating.shapes.PdfMarkedContent;
import com.ixleza.pdfdoc.generating.shapes.PdfRectangle;
import com.ixleza.pdfdoc.generating.shapes.PdfTextLine;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.internals.PdfArray;
import com.ixleza.pdfdoc.midlevel.AnnotationObject;
import com.ixleza.pdfdoc.midlevel.ChoiceFieldAnnotation;
import com.ixleza.pdfdoc.midlevel.FieldFlag;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.MidLevelPage;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.products.AtalaInternal;
import com.ixleza.shared.IterableHelper;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ProblemList;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/// <block>
///   A widget that provides a choice from a list of possibilities.
/// </block>
public class ChoiceWidgetAnnotation extends BaseWidgetAnnotation {
    // ***************************************************************************
    // Private fields.
    // ***************************************************************************

    // List of individual choices.
    private ArrayList<ChoicePair> choices;
    // The index of the first displayed choice
    private int firstVisibleChoice;
    // The list of currently selected choice indices
    private ArrayList<Integer> currentSelection;
    /**
     * Kept in step with the COMBO and EDIT field flags by setWidgetKind, so the kind and the flags
     * agree after every call to that setter.
     */
    private ChoiceWidgetKind widgetKind;
    /**
     * When true, projectProperties builds and registers a normal appearance template before
     * passing control to the base class; when false, no template is generated here.
     */
    private boolean autoGenerateBasicAppearance;

    /** Default constructor */
    public ChoiceWidgetAnnotation() {
        // Chains down to the full constructor with a list-box kind, no field name, a 72-by-72 box
        // at the origin and no choices.
        this(ChoiceWidgetKind.LIST_BOX, null);
    }

    /// <block>
    ///   This constructor creates a choice widget annotation for the
    ///   specified <code>widgetKind</code>.
    /// </block>
    public ChoiceWidgetAnnotation(final ChoiceWidgetKind widgetKind) {
        // With a null field name this ends in the same 72-by-72 default bounds as the other short
        // constructors.
        this(widgetKind, null);
    }

    /**
     * 72 by 72 default units is one inch square under the standard 72-units-per-inch PDF page
     * space.
     */
    public ChoiceWidgetAnnotation(final ChoiceWidgetKind widgetKind, final String fieldName) {
        // An empty list is passed so the shared constructor's loop adds nothing.
        this(widgetKind, fieldName, new PdfBounds(0, 0, 72, 72), new ArrayList<ChoicePair>());
    }

    /**
     * Each plain string becomes a ChoicePair through toChoicePairs before the shared constructor
     * copies them.
     */
    public ChoiceWidgetAnnotation(final ChoiceWidgetKind widgetKind, final String fieldName, final PdfBounds bounds, final String... choices) {
        this(widgetKind, fieldName, bounds, ChoiceWidgetAnnotation.toChoicePairs(Arrays.asList(choices)));
    }

    /// <block>
    ///   This constructor creates a choice widget annotation for the
    ///   specified <code>widgetKind</code> with the specified <code>bounds</code>
    ///   and <code>choices</code>. <code>fieldName</code> is set as the field name.
    /// </block>
    public ChoiceWidgetAnnotation(final ChoiceWidgetKind widgetKind, final String fieldName, final PdfBounds bounds, final Iterable<ChoicePair> choices) {
        // The collections are created before any setter runs, because the loop at the end adds to
        // the list returned by getChoices.
        this.choices = new ArrayList<ChoicePair>();
        this.currentSelection = new ArrayList<Integer>();
        // The field is given a non-null value before setWidgetKind runs, so it never holds null
        // while that setter executes.
        this.widgetKind = ChoiceWidgetKind.LIST_BOX;
        // Automatic appearance generation is on by default for every constructor path, since all
        // of them end here.
        this.setAutoGenerateBasicAppearance(true);
        this.setWidgetKind(widgetKind);
        this.setBounds(bounds);
        this.setFieldName(fieldName);
        // Choices are copied one by one into the owned list, so the caller's Iterable is not kept
        // and a later change to it does not affect this widget.
        for (final ChoicePair c : choices) {
            this.getChoices().add(c);
        }
    }

    /**
     * Adds up to three problems before the base-class checks run: too many selections for a
     * single-select field, a selection index outside the choice list, and an invalid first visible
     * index.
     */
    @Override
    protected void validateProperties(final ProblemList problemList, final PageRepairContext context) {
        // With 2 selected indices and MULTISELECT cleared, one minor problem is added, and the
        // SelectionCountFix object is attached to it.
        if (!getAllowMultiSelect()) {
            if (getCurrentSelection().size() > 1) {
                problemList.add(new Problem(
                        this,
                        ChoiceWidgetAnnotation.labels[2],
                        ChoiceWidgetAnnotation.labels[9],
                        PdfRepairConsequences.minor(ChoiceWidgetAnnotation.labels[1]),
                        context,
                        new SelectionCountFix(this)));
            }
        }
        // Only the first out-of-range index produces a problem, because of the break; for example,
        // selections {1, 7, 9} with 3 choices give a single report.
        for (final Integer i : getCurrentSelection()) {
            if (!isValidChoiceIndex((int) i)) {
                problemList.add(new Problem(
                        this,
                        ChoiceWidgetAnnotation.labels[6],
                        ChoiceWidgetAnnotation.labels[5],
                        PdfRepairConsequences.serious(ChoiceWidgetAnnotation.labels[8]),
                        context,
                        new SelectionIndexFix(this)));
                break;
            }
        }
        // With an empty choice list even index 0 fails this check, so a widget with no choices
        // always gets this report.
        if (!isValidChoiceIndex(getFirstVisibleChoice())) {
            problemList.add(new Problem(
                    this,
                    ChoiceWidgetAnnotation.labels[4],
                    ChoiceWidgetAnnotation.labels[7],
                    PdfRepairConsequences.minor(ChoiceWidgetAnnotation.labels[3]),
                    context,
                    new FirstVisibleChoiceFix(this)));
        }
        super.validateProperties(problemList, context);
    }

    /**
     * A valid index is any i with 0 <= i < choice count; for 3 choices that is 0, 1 or 2.
     */
    private boolean isValidChoiceIndex(final int choiceIndex) {
        return choiceIndex >= 0 && choiceIndex < getChoices().size();
    }

    /**
     * Wraps each string through ChoicePairConverter with IterableHelper.convert, so the strings
     * passed to the varargs constructor become ChoicePair objects.
     */
    private static Iterable<ChoicePair> toChoicePairs(final Iterable<String> list) {
        return IterableHelper.convert(new ChoicePairConverter(), list);
    }

    @Override
    @AtalaInternal
    public FieldType getFieldType() {
        // CH is the field type that this widget reports for every kind, list or popup.
        return FieldType.CH;
    }

    @Override
    @AtalaInternal
    public AnnotationObject makeFinalAnnot() {
        // The output object created here is the type that projectProperties and
        // initializeFromMLAnnot check for before casting.
        return new ChoiceFieldAnnotation();
    }

    /**
     * Order matters here: the appearance name must be stored in the appearance set before the base
     * class projects it, and the choice-specific entries are written after the base class runs.
     */
    @Override
    @AtalaInternal
    public void projectProperties(final AnnotationObject annotation, final PdfPageRenderer pageRenderer, final PdfRenderContext renderContext) {
        this.throwOnIncorrectAnnotationType(annotation, ChoiceFieldAnnotation.class);
        String normalAppearanceName = null;
        if (this.getAutoGenerateBasicAppearance()) {
            // A missing border style falls back to a width of 1.
            final double borderWidth = ((this.getBorderStyle() != null) ? this.getBorderStyle().getWidth() : 1);
            PdfTextAppearance tAppearance = this.getDefaultTextAppearance();
            // Without a default text appearance, a 12-point appearance with a gray-0 fill is used,
            // and its font name is taken from the label table.
            if (tAppearance == null) {
                tAppearance = new PdfTextAppearance();
                tAppearance.setFontName(ChoiceWidgetAnnotation.labels[12]);
                tAppearance.setFontSize(12);
                tAppearance.setFillColor(PdfColorFactory.fromGray(0));
            }
            // List boxes draw every row and highlight each selected one; both popup kinds draw
            // only one chosen text.
            if (this.getWidgetKind() == ChoiceWidgetKind.LIST_BOX) {
                normalAppearanceName = this.buildMultiSelectionAppearance(
                        pageRenderer.getGlobalResources(),
                        this.getBounds(),
                        tAppearance,
                        borderWidth,
                        (this.getBorderColor() != null) ? this.getBorderColor() : PdfColorFactory.fromGray(0),
                        (this.getBackgroundColor() != null) ? this.getBackgroundColor() : PdfColorFactory.fromGray(1),
                        this.getChoices(),
                        this.getCurrentSelection());
            }
            else {
                // An empty selection shows choice 0. Otherwise the first selected index is shown,
                // so a multi-selection popup displays only its first pick.
                normalAppearanceName = this.buildSingleSelectionAppearance(
                        pageRenderer.getGlobalResources(),
                        this.getBounds(),
                        tAppearance,
                        borderWidth,
                        (this.getBorderColor() != null) ? this.getBorderColor() : PdfColorFactory.fromGray(0),
                        (this.getBackgroundColor() != null) ? this.getBackgroundColor() : PdfColorFactory.fromGray(1),
                        this.getChoices(),
                        this.getCurrentSelection().size() == 0 ? 0 : this.getCurrentSelection().get(0));
            }
        }
        // Null means no template was built, for example because autoGenerateBasicAppearance is off
        // or a popup has no choices; the existing appearance is then left alone.
        if (normalAppearanceName != null) {
            if (this.getAppearance() == null) {
                this.setAppearance(new AppearanceSet());
            }
            this.getAppearance().getNormal().put("", normalAppearanceName);
        }
        super.projectProperties(annotation, pageRenderer, renderContext);
        final ChoiceFieldAnnotation cfAnnotation = (ChoiceFieldAnnotation) ReflectionUtil.as(annotation, ChoiceFieldAnnotation.class);
        // The first visible index is written unchecked, even when validation would report it as
        // out of range.
        cfAnnotation.setTI(this.getFirstVisibleChoice());
        // Opt is written only when choices exist, so an empty list leaves the output without
        // options.
        if (this.getChoices().size() != 0) {
            this.addOptions(cfAnnotation);
        }
        if (this.getCurrentSelection().size() > 0) {
            // V holds display names rather than export names. For example, selections [2, 0] give
            // V = [name of choice 2, name of choice 0].
            cfAnnotation.setV(new PdfArray());
            for (final int selectedIndex : this.getCurrentSelection()) {
                cfAnnotation.getV().add(this.getChoices().get(selectedIndex).getDisplayName());
            }
            if (this.getCurrentSelection().size() > 1) {
                cfAnnotation.setI(new int[this.getCurrentSelection().size()]);
                for (int i = 0; i < this.getCurrentSelection().size(); i++) {
                    cfAnnotation.getI()[i] = this.getCurrentSelection().get(i);
                }
            }
        }
    }

    /**
     * Builds a template the size of the widget, holding a background rectangle and a clipped,
     * marked text run with the one chosen choice. It returns the name under which the global
     * template store registers it, or null when there are no choices or both colors are null.
     */
    private String buildSingleSelectionAppearance(final GlobalResources globalResources, final PdfBounds bounds, final PdfTextAppearance textAppearance, final double borderWidth, final PdfColor borderColor, final PdfColor backgroundColor, final List<ChoicePair> choices, final int currentSelection) {
        if (choices.size() == 0) {
            return null;
        }
        final PdfFontResource font = globalResources.getFonts().get(textAppearance.getFontName());
        // The line spacing is taken for the given size. Together with the descent below, it places
        // the text vertically.
        final double fontHeight = font.getMetrics().getLineSpacing(textAppearance.getFontSize());
        // Font descent is in thousandths of the text size, and dividing by -1000 turns a negative
        // descent into a positive distance; for example, -200 at 12 points gives 2.4.
        final double fontDescent = font.getMetrics().getDescent() * textAppearance.getFontSize() / -1000.0;
        // The template uses local coordinates, with its origin at 0,0 and the widget's width and
        // height, so the text is placed independently of where the widget sits on the page.
        final PdfBounds subBounds = new PdfBounds(0, 0, bounds.getWidth(), bounds.getHeight());
        final DrawingTemplate appearanceContent = new DrawingTemplate(subBounds);
        if (borderColor == null && backgroundColor == null) {
            return null;
        }
        else {
            final PdfRectangle rect = new PdfRectangle(subBounds, backgroundColor);
            appearanceContent.getDrawingList().add(rect);
        }
        final PdfMarkedContent markedContent = new PdfMarkedContent(ChoiceWidgetAnnotation.labels[10]);
        appearanceContent.getDrawingList().add(markedContent);
        // Text is clipped 2 units in from each side and 1 unit in from top and bottom; a 100-by-20
        // box gives a clip of 96 by 18, starting at 2,1.
        final PdfBounds textClip = new PdfBounds(subBounds.getLeft() + 2, subBounds.getBottom() + 1, subBounds.getWidth() - 4, subBounds.getHeight() - 2);
        final PdfRectangle clipRect = new PdfRectangle(textClip, borderColor);
        clipRect.setClip(true);
        markedContent.getDrawingList().add(clipRect);
        markedContent.getDrawingList().add(new GSave());
        // An index past the end is clamped to the last choice; for example, index 5 with 3 choices
        // shows choice 2.
        final int choiceIndex = currentSelection >= choices.size() ? choices.size() - 1 : currentSelection;
        // The display name is shown, or the export name when the display name is null.
        final String currentText = choices.get(choiceIndex).getDisplayName() != null ? choices.get(choiceIndex).getDisplayName() : choices.get(choiceIndex).getExportName();
        // Centres one line in the clip height and then raises it by the descent. For example, clip
        // height 18, line spacing 14 and descent 2.4 give (18 - 14) / 2 + 2.4 = 4.4.
        final double textBaseline = (textClip.getHeight() - fontHeight) / 2 + fontDescent;
        final PdfTextLine text = new PdfTextLine(textAppearance.getFontName(), textAppearance.getFontSize(), currentText, new PdfPoint(2, textBaseline));
        markedContent.getDrawingList().add(text);
        markedContent.getDrawingList().add(new GRestore());
        // Registering the template in the global resources gives the name that projectProperties
        // stores as the normal appearance.
        return globalResources.getTemplates().add(appearanceContent);
    }

    /**
     * Rows stack downward from 1 unit below the top edge, and the result is the bottom of row
     * number rank. With top 72 and line spacing 14, row 0 gives 57 and row 2 gives 29.
     */
    private double computeRowBaseline(final PdfBounds bounds, final int rank, final double fontHeight) {
        return bounds.getTop() - 1 - (rank + 1) * fontHeight;
    }

    /**
     * Draws the background, then one highlight band per selected index, then the text of every
     * choice, all inside a clip inset 1 unit on each side. It returns the registered template
     * name, or null when both colors are null.
     */
    private String buildMultiSelectionAppearance(final GlobalResources globalResources, final PdfBounds bounds, final PdfTextAppearance textAppearance, final double borderWidth, final PdfColor borderColor, final PdfColor backgroundColor, final List<ChoicePair> choices, final List<Integer> currentSelection) {
        final PdfFontResource font = globalResources.getFonts().get(textAppearance.getFontName());
        final double fontHeight = font.getMetrics().getLineSpacing(textAppearance.getFontSize());
        final double fontDescent = font.getMetrics().getDescent() * textAppearance.getFontSize() / -1000.0;
        final PdfBounds subBounds = new PdfBounds(0, 0, bounds.getWidth(), bounds.getHeight());
        final DrawingTemplate appearanceContent = new DrawingTemplate(subBounds);
        if (borderColor == null && backgroundColor == null) {
            return null;
        }
        else {
            final PdfRectangle rect = new PdfRectangle(subBounds, backgroundColor);
            appearanceContent.getDrawingList().add(rect);
        }
        final PdfMarkedContent markedContent = new PdfMarkedContent(ChoiceWidgetAnnotation.labels[11]);
        appearanceContent.getDrawingList().add(markedContent);
        final PdfBounds textClip = new PdfBounds(subBounds.getLeft() + 1, subBounds.getBottom() + 1, subBounds.getWidth() - 2, subBounds.getHeight() - 2);
        final PdfRectangle clipRect = new PdfRectangle(textClip, borderColor);
        clipRect.setClip(true);
        markedContent.getDrawingList().add(clipRect);
        markedContent.getDrawingList().add(new GSave());
        // Highlights are added before the text, so the choice names are painted on top of the
        // bands.
        if (currentSelection != null) {
            // This fixed light-blue RGB color is used for every selection band.
            final PdfRgbColor selectionColor = PdfColorFactory.fromRgb(0.6, 0.75866, 0.854904);
            for (final int selectionIndex : currentSelection) {
                // The band for a selected index uses the same row position as that choice's text,
                // so each band lines up behind its row.
                final double top = this.computeRowBaseline(subBounds, selectionIndex, fontHeight);
                // Each band starts at x = 1 and is one unit narrower than the clip; its height is
                // one line spacing, so it covers the whole row.
                final PdfBounds rowBounds = new PdfBounds(1, top, textClip.getWidth() - 1, fontHeight);
                final PdfRectangle selectionRect = new PdfRectangle(rowBounds, selectionColor);
                markedContent.getDrawingList().add(selectionRect);
            }
        }
        // Rows are ranked from choice 0 whatever the first visible index is; rows that fall below
        // the box lie outside the clip and are not seen.
        for (int i = 0; i < choices.size(); ++i) {
            final ChoicePair choice = choices.get(i);
            final double top = this.computeRowBaseline(subBounds, i, fontHeight);
            // The baseline sits one descent above the row bottom, so descenders stay inside the
            // row.
            final double textBaseline = top + fontDescent;
            final PdfTextLine text = new PdfTextLine(textAppearance.getFontName(), textAppearance.getFontSize(), (choice.getDisplayName() != null) ? choice.getDisplayName() : choice.getExportName(), new PdfPoint(2, textBaseline));
            markedContent.getDrawingList().add(text);
        }
        markedContent.getDrawingList().add(new GRestore());
        return globalResources.getTemplates().add(appearanceContent);
    }

    /**
     * Existing Opt entries are kept, and each choice is appended through its own PDF
     * representation.
     */
    private void addOptions(final ChoiceFieldAnnotation cfAnnotation) {
        if (cfAnnotation.getOpt() == null) {
            cfAnnotation.setOpt(new PdfArray());
        }
        for (final ChoicePair opt : this.getChoices()) {
            cfAnnotation.getOpt().add(opt.toPdfRepresentation());
        }
    }

    /**
     * Reads a widget back from a lower-level choice annotation. The base class runs first, so the
     * field flags are loaded before they are used here to pick the kind.
     */
    @AtalaInternal
    @Override
    public void initializeFromMLAnnot(final PdfGeneratedPage parentPage, final GlobalResources globalResources, final PdfDocument document, final MidLevelPage midLevelPage, final AnnotationObject annot, final ImportedObjectManager importedObjectManager) {
        this.throwOnIncorrectAnnotationType(annot, ChoiceFieldAnnotation.class);
        super.initializeFromMLAnnot(parentPage, globalResources, document, midLevelPage, annot, importedObjectManager);
        final ChoiceFieldAnnotation cfAnnot = (ChoiceFieldAnnotation) ReflectionUtil.as(annot, ChoiceFieldAnnotation.class);
        // COMBO with EDIT gives a popup with text; COMBO alone gives a plain popup; no COMBO gives
        // a list box.
        if (this.hasFieldFlag(FieldFlag.COMBO)) {
            this.setWidgetKind(this.hasFieldFlag(FieldFlag.EDIT) ? ChoiceWidgetKind.POPUP_SELECTION_WITH_TEXT : ChoiceWidgetKind.POPUP_SELECTION);
        }
        else {
            this.setWidgetKind(ChoiceWidgetKind.LIST_BOX);
        }
        // Choices must be loaded before the selection, since loadSelection resolves values by
        // looking up choice display names.
        this.setFirstVisibleChoice(cfAnnot.getTI());
        this.loadChoices(cfAnnot.getOpt());
        this.loadSelection(cfAnnot.getV(), cfAnnot.getI());
    }

    /**
     * Uses the index array directly when selectionMatchesValues accepts it; otherwise it rebuilds
     * the indices from the value entries. Values that match no choice are dropped, and a null
     * value list adds nothing.
     */
    private void loadSelection(final PdfArray value, final int[] list) {
        if (this.selectionMatchesValues(value, list)) {
            for (final int idx : list) {
                this.getCurrentSelection().add(idx);
            }
        }
        else {
            if (value == null) {
                return;
            }
            // A value entry may be a plain string or a Java array whose element 1 is the name to
            // look up; for any other type the index stays -1 and the entry is skipped.
            for (final Object obj : value) {
                int index = -1;
                final String sObj = (String) ReflectionUtil.as(obj, String.class);
                if (sObj != null) {
                    index = this.indexOfDisplayName(sObj);
                }
                else if (obj.getClass().isArray()) {
                    final String sObj2 = (String) ReflectionUtil.as(Array.get(obj, 1), String.class);
                    if (sObj2 != null) {
                        index = this.indexOfDisplayName(sObj2);
                    }
                }
                if (index >= 0) {
                    this.getCurrentSelection().add(index);
                }
            }
        }
    }

    /**
     * A linear scan that returns the first choice whose display name equals the given text, or -1
     * when none matches.
     */
    private int indexOfDisplayName(final String displayName) {
        for (int i = 0; i < this.getChoices().size(); ++i) {
            if (this.getChoices().get(i).getDisplayName().equals(displayName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * False when either array is missing. Otherwise it compares position by position for each
     * entry of the index list, and any mismatch returns false.
     */
    private boolean selectionMatchesValues(final PdfArray value, final int[] list) {
        if (list == null || value == null) {
            return false;
        }
        for (int i = 0; i < list.length; ++i) {
            if (!this.getChoices().get(i).getDisplayName().equals(value.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads options in three forms: a plain string becomes a single-name pair, while a Java array
     * or a PdfArray is read as export name at element 0 and display name at element 1. Pairs
     * without a display name are skipped, and a null array adds nothing.
     */
    private void loadChoices(final PdfArray o) {
        if (o == null) {
            return;
        }
        for (final Object obj : o) {
            final String str = (String) ReflectionUtil.as(obj, String.class);
            if (str != null) {
                this.getChoices().add(new ChoicePair(str));
            }
            else if (obj.getClass().isArray()) {
                final String exportName = (String) ReflectionUtil.as(Array.get(obj, 0), String.class);
                final String displayName = (String) ReflectionUtil.as(Array.get(obj, 1), String.class);
                if (displayName != null) {
                    this.getChoices().add(new ChoicePair(displayName, exportName));
                }
            }
            // Run for every entry, not only in the else branch, so PdfArray pairs are handled here
            // whatever the earlier checks found.
            final PdfArray arr = (PdfArray) ReflectionUtil.as(obj, PdfArray.class);
            if (arr != null) {
                final String exportName = (String) ReflectionUtil.as(arr.get(0), String.class);
                final String displayName = (String) ReflectionUtil.as(arr.get(1), String.class);
                if (displayName != null) {
                    this.getChoices().add(new ChoicePair(displayName, exportName));
                }
            }
        }
    }

    /// <block>
    /// Gets or sets the index of the first visible item.
    /// </block>
    public final int getFirstVisibleChoice() {
        return this.readFirstVisibleChoice();
    }

    /**
     * What gets stored is the value returned by throwIfReadOnly, so the read-only check sits on
     * every write path through this setter.
     */
    public final void setFirstVisibleChoice(int value) {
        this.writeFirstVisibleChoice(this.throwIfReadOnly(value));
    }

    private int readFirstVisibleChoice() {
        return this.firstVisibleChoice;
    }

    private void writeFirstVisibleChoice(int value) {
        this.firstVisibleChoice = value;
    }

    /// <block>
    /// Gets the indices of the currently selected choices.
    /// </block>
    public final List<Integer> getCurrentSelection() {
        // Returns the backing list itself, so edits change this widget directly; the constructor
        // and loadSelection fill it through this getter.
        return this.currentSelection;
    }

    /// <block>
    /// Gets or sets whether multiple selections are allowed.
    /// </block>
    public final boolean getAllowMultiSelect() {
        // There is no separate field; the MULTISELECT field flag is the only store for this
        // setting.
        return this.hasFieldFlag(FieldFlag.MULTISELECT);
    }

    public final void setAllowMultiSelect(boolean value) {
        // The flag is written before the read-only check runs.
        this.setFieldFlag(FieldFlag.MULTISELECT, value);
        this.throwIfReadOnly(value);
    }

    /// <block>
    /// Gets the choices.
    /// </block>
    public final List<ChoicePair> getChoices() {
        // Returns the live list, so adding or removing entries changes what validation, projection
        // and the index checks see.
        return this.choices;
    }

    @Override
    public String getValueAsString() {
        // For each selected choice, the export name is preferred and the display name is used when
        // the export name is null.
        final StringBuilder valueBuilder = new StringBuilder();
        for (int i = 0; i < this.getCurrentSelection().size(); i++) {
            if (i > 0) {
                valueBuilder.append("");
            }
            else {
                final ChoicePair pair = this.getChoices().get(this.getCurrentSelection().get(i));
                String s = (pair.getExportName() != null) ? pair.getExportName() : pair.getDisplayName();
                if (s != null) {
                    s = s.replace("", ChoiceWidgetAnnotation.labels[0]);
                }
                valueBuilder.append(s);
            }
        }
        return valueBuilder.toString();
    }

    @Override
    public String getDefaultValueAsString() {
        // This widget reports no default value.
        return null;
    }

    /// <block>
    /// Gets or sets the kind of combo, popup or choice list.
    /// </block>
    public final ChoiceWidgetKind getWidgetKind() {
        return this.widgetKind;
    }

    /**
     * Keeps the COMBO and EDIT flags in step with the kind: a list box clears both, a popup sets
     * only COMBO, and a popup with text sets both.
     */
    public final void setWidgetKind(ChoiceWidgetKind value) {
        this.throwIfReadOnly(value);
        this.widgetKind = value;
        switch (this.widgetKind) {
            case LIST_BOX: {
                this.setFieldFlag(FieldFlag.COMBO, false);
                this.setFieldFlag(FieldFlag.EDIT, false);
                break;
            }
            case POPUP_SELECTION: {
                this.setFieldFlag(FieldFlag.COMBO, true);
                this.setFieldFlag(FieldFlag.EDIT, false);
                break;
            }
            case POPUP_SELECTION_WITH_TEXT: {
                this.setFieldFlag(FieldFlag.COMBO, true);
                this.setFieldFlag(FieldFlag.EDIT, true);
                break;
            }
        }
    }

    /// <block>
    ///   Gets or sets whether or not a basic, generic,
    ///   appearance will automatically be generated for this annotation
    ///   based on the other properties, including a generic representation of
    ///   the choices. The constructors set this to true.
    /// </block>
    public final boolean getAutoGenerateBasicAppearance() {
        return this.autoGenerateBasicAppearance;
    }

    public final void setAutoGenerateBasicAppearance(boolean value) {
        this.autoGenerateBasicAppearance = value;
    }

    /// <block>
    ///   Returns true for generic or choice field, but not for
    ///   any other widget or field type.
    /// </block>
    @Override
    public boolean isValidChildOf(final FormElement parent) {
        // Only generic or choice form fields are accepted as parents.
        return parent instanceof GenericFormField || parent instanceof ChoiceFormField;
    }

    /**
     * A static bridge to the private index check, so code outside this class in the same package
     * can test an index against a given widget.
     */
    static boolean isValidIndexFor(final ChoiceWidgetAnnotation self, final int index) {
        return self.isValidChoiceIndex(index);
    }

    /**
     * Thirteen entries, indexed directly by validateProperties and projectProperties, and filled
     * once in the static block below.
     */
    private static final String[] labels = new String[13];
    static {
        // Each label is decoded with a repeating five-value XOR mask.
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        // Each character is XORed with a mask chosen by its position modulo 5, cycling through 4,
        // 50, 88, 86 and 55.
        for (int key = 0; key < encoded.length; key++) {
            final char[] arr = encoded[key].toCharArray();
            int offset = 0;
            do {
                final int mask;
                switch (offset % 5) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 86;
                    break;
                default:
                    mask = 55;
                    break;
                }
                arr[offset] = (char) (arr[offset] ^ mask);
                offset++;
            } while (offset < arr.length);
            // Each result is interned before it is stored in the label table.
            labels[key] = (new String(arr)).intern();
        }
    }
}
