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
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.rendering.SiblingObjectsManager;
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
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfChoiceAnnotation;
import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.FieldFlag;
import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.pdfdoc.midlevel.PdfMidlevelPage;
import com.ixleza.products.AtalaInternal;
import com.ixleza.shared.IterableHelper;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ProblemList;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One of the PDF field types, this widget is a list box or a popup selection,
 * optionally with editable text.
 */
public class ChoiceWidgetAnnotation extends BaseWidgetAnnotation {
    private ArrayList<ChoicePair> choices;
    private int firstVisibleChoice;
    private ArrayList<Integer> currentSelection;
    private ChoiceWidgetKind widgetKind;
    private boolean autoGenerateBasicAppearance;
    private static final String[] stringTable;

    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        stringTable = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            stringTable[i] = decode(encoded[i]);
        }
    }

    // each character is XORed with a key that cycles every five positions
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public ChoiceWidgetAnnotation() {
        this(ChoiceWidgetKind.LIST_BOX, null);
    }
    
    public ChoiceWidgetAnnotation(ChoiceWidgetKind kind) {
        this(kind, null);
    }
    
    public ChoiceWidgetAnnotation(ChoiceWidgetKind kind, String name) {
        this(kind, name, new PdfBounds(0, 0, 72, 72), new ArrayList<ChoicePair>());
    }
        
    public ChoiceWidgetAnnotation(ChoiceWidgetKind kind, String name, PdfBounds bounds, String... values) {
        this(kind, name, bounds, toChoicePairs(Arrays.asList(values)));
    }
    
    public ChoiceWidgetAnnotation(ChoiceWidgetKind kind, String name, PdfBounds bounds, Iterable<ChoicePair> values) {
        choices = new ArrayList<ChoicePair>();
        currentSelection = new ArrayList<Integer>();
        widgetKind = ChoiceWidgetKind.LIST_BOX;
        setAutoGenerateBasicAppearance(true);
        setWidgetKind(kind);
        setBounds(bounds);
        setFieldName(name);
        for (ChoicePair cp : values) {
            getChoices().add(cp);
        }
    }
    
    
    @Override
    protected void validateProperties(ProblemList results, PageRepairContext context) {
        if (!getAllowMultiSelect()) {
            if (getCurrentSelection().size() > 1) {
                Problem p = new Problem(this, stringTable[6], 
                        stringTable[10],
                        PdfRepairConsequences.minor(stringTable[8] ),
                        context, new ExcessSelectionRepairAction(this));
                results.add(p);
            }
            
        }
        
        for (Integer choiceIndex : getCurrentSelection()) {
            if (!isValidChoiceIndex(choiceIndex)){
                Problem p = new Problem(this, stringTable[9],
                        stringTable[3],
                        PdfRepairConsequences.serious(stringTable[4]), context, new InvalidSelectionRepairAction(this));
                results.add(p);
                break;
            }
        }
        
        
        if (!isValidChoiceIndex(getFirstVisibleChoice())) {
                Problem p = new Problem(this, stringTable[7],  
                        stringTable[2],
                        PdfRepairConsequences.minor(stringTable[5] ),
                        context, new FirstVisibleChoiceRepairAction(this));
                results.add(p);
            }
        super.validateProperties(results, context);
    }

    private boolean isValidChoiceIndex(int choiceIndex) {
        return choiceIndex>= 0 && choiceIndex < getChoices().size();
    }
    
    private static Iterable<ChoicePair> toChoicePairs(Iterable<String> enumrable) {
        return IterableHelper.convert(new StringToChoicePairConverter(), enumrable);
    }
    
    @AtalaInternal
    @Override
    public FieldType getFieldType() {
        return FieldType.CHOICE;
    }

    
    @AtalaInternal
    @Override
    public Annotation makeFinalAnnot() {
        return new PdfChoiceAnnotation();
    }
    
    @AtalaInternal
    @Override
    public void projectProperties(Annotation annot,
            PdfPageRenderer renderer, SiblingObjectsManager ctxt) {
        throwOnIncorrectAnnotationType(annot, PdfChoiceAnnotation.class);
        // before we do anything else, handle the imaging
        String ap = null;
        
        if (getAutoGenerateBasicAppearance()) {
            double borderWidth = 1.0;
            if (getBorderStyle() != null) {
                borderWidth = getBorderStyle().getWidth();
            }
            
            PdfTextAppearance captionForm = getDefaultTextAppearance();
            if (captionForm == null) {
                captionForm = new PdfTextAppearance();
                captionForm.setFontName(stringTable[0]);
                captionForm.setFontSize(12.0);
                captionForm.setFillColor(PdfColorFactory.fromGray(0.0));
            }
            
            if (getWidgetKind() == ChoiceWidgetKind.LIST_BOX){
                ap = buildListBoxAppearance(renderer.getGlobalResources(), getBounds(), captionForm, borderWidth, 
                        (getBorderColor() != null) ? getBorderColor() : PdfColorFactory.fromGray(0.0), 
                        (getBackgroundColor() != null) ? getBackgroundColor() : PdfColorFactory.fromGray(1.0),
                        getChoices(), getCurrentSelection()
                );
            } else {   
                ap = buildComboAppearance(renderer.getGlobalResources(), getBounds(), captionForm, borderWidth, 
                        (getBorderColor() != null) ? getBorderColor() : PdfColorFactory.fromGray(0.0),
                        (getBackgroundColor() != null) ? getBackgroundColor() : PdfColorFactory.fromGray(1.0),
                        getChoices(), (getCurrentSelection().size() == 0) ?  0 : getCurrentSelection().get(0)
                    );
            }
        }
        
        if (ap != null) {
            if (getAppearance() == null) {
                setAppearance(new AppearanceSet());
            }
            
            getAppearance().getNormal().put("", ap);
        }
        
        
        // now project base properties
        super.projectProperties(annot, renderer, ctxt);
        PdfChoiceAnnotation chAnnot = (PdfChoiceAnnotation)ReflectionUtil.as(annot, PdfChoiceAnnotation.class);
        chAnnot.setTI(getFirstVisibleChoice());
        if (getChoices().size() != 0) {
            writeOptions(chAnnot);
        }
        if (getCurrentSelection().size() > 0) {
            chAnnot.setV(new MLActionList());
            for (int i : getCurrentSelection()) {
                chAnnot.getV().add(getChoices().get(i).getDisplayName());
            }
            if (getCurrentSelection().size() > 1) {
                chAnnot.setI(new int[getCurrentSelection().size()]);
                for (int i = 0; i < getCurrentSelection().size(); i++) {
                    chAnnot.getI()[i] = getCurrentSelection().get(i);
                }
            }
        }
        
        
    }
    
    private String buildComboAppearance(GlobalResources resources,
            PdfBounds bounds, PdfTextAppearance captionForm, double borderWidth, PdfColor borderColor, PdfColor backColor, List<ChoicePair> choices, int currentSelection) {
        if (choices.size() == 0) {
            return null;
        }
       
        PdfFontResource fr = resources.getFonts().get(captionForm.getFontName());
        double lineHeight = fr.getMetrics().getLineSpacing(captionForm.getFontSize());
        double fontHeight = (fr.getMetrics().getDescent() * captionForm.getFontSize()) / (-1000.0);        
        PdfBounds dummyBounds = new PdfBounds(0, 0, bounds.getWidth(), bounds.getHeight());
        DrawingTemplate dd = new DrawingTemplate(dummyBounds);
        if (borderColor == null && backColor == null) {
            return null;
        }
        
        PdfRectangle rc = new PdfRectangle(dummyBounds, backColor);
        dd.getDrawingList().add(rc);
        
        PdfMarkedContent text = new PdfMarkedContent(stringTable[1]);
        dd.getDrawingList().add(text);
        PdfBounds subBounds = new PdfBounds(dummyBounds.getLeft() + 2, dummyBounds.getBottom() + 1, dummyBounds.getWidth() - 4, dummyBounds.getHeight() - 2);
        
        PdfRectangle pseudoClip = new PdfRectangle(subBounds, borderColor);
        pseudoClip.setClip(true);
        text.getDrawingList().add(pseudoClip);
        text.getDrawingList().add(new GSave());
        
        
        // a selection past the end of the list shows the last choice
        int whichChoice = (currentSelection >= choices.size()) ? choices.size() - 1 : currentSelection;
        String choiceString = (choices.get(whichChoice).getDisplayName() != null) ? choices.get(whichChoice).getDisplayName() : choices.get(whichChoice).getExportName();
        double baseline = (subBounds.getHeight() - lineHeight)/2 + fontHeight;
        
        PdfTextLine captionLine = new PdfTextLine(captionForm.getFontName(), captionForm.getFontSize(),
                choiceString, new PdfPoint(2, baseline));
             
        text.getDrawingList().add(captionLine);
        text.getDrawingList().add(new GRestore());
        
        return resources.getTemplates().add(dd);
    }

    private double computeLineY(PdfBounds bounds, int index, double lineSpacing) {
        return bounds.getTop() - 1 - ((index+1) * lineSpacing);
    }
    
    private String buildListBoxAppearance(GlobalResources resources,
            PdfBounds bounds, PdfTextAppearance captionForm, double borderWidth, PdfColor borderColor, PdfColor backColor, List<ChoicePair> choices, List<Integer> currentSelection) {
       
        PdfFontResource fr = resources.getFonts().get(captionForm.getFontName());
        double lineSpacing = fr.getMetrics().getLineSpacing(captionForm.getFontSize());
        double fontHeight = (fr.getMetrics().getDescent() * captionForm.getFontSize()) / (-1000.0);
        PdfBounds dummyBounds = new PdfBounds(0, 0, bounds.getWidth(), bounds.getHeight());
        DrawingTemplate dd = new DrawingTemplate(dummyBounds);
        if (borderColor == null && backColor == null) {
            return null;
        }
        
        PdfRectangle rc = new PdfRectangle(dummyBounds, backColor);
        dd.getDrawingList().add(rc);
        
        PdfMarkedContent text = new PdfMarkedContent(stringTable[12]);
        dd.getDrawingList().add(text);
        PdfBounds subBounds = new PdfBounds(dummyBounds.getLeft() + 1, dummyBounds.getBottom() + 1, dummyBounds.getWidth() - 2, dummyBounds.getHeight() - 2);
        
        PdfRectangle pseudoClip = new PdfRectangle(subBounds, borderColor);
        pseudoClip.setClip(true);
        text.getDrawingList().add(pseudoClip);
        text.getDrawingList().add(new GSave());
        if (currentSelection != null) {
            PdfRgbColor selColor = PdfColorFactory.fromRgb(0.6, 0.75866, 0.854904);
            for (int choice : currentSelection) {
                double yPos = computeLineY(dummyBounds, choice, lineSpacing);
                PdfBounds selBox = new PdfBounds(1, yPos, subBounds.getWidth() - 1, lineSpacing);
                PdfRectangle selShade = new PdfRectangle(selBox, selColor);
                text.getDrawingList().add(selShade);
            
            }
        }
        
        for (int i = 0; i < choices.size(); i++) {
            ChoicePair cp = choices.get(i);
            
            // raise the baseline above the bottom of the line by the font's descent
            double baseLine = computeLineY(dummyBounds, i, lineSpacing) + fontHeight;
            PdfTextLine line = new PdfTextLine(captionForm.getFontName(), captionForm.getFontSize(), (cp.getDisplayName() != null) ? cp.getDisplayName() : cp.getExportName(), new PdfPoint(2, baseLine));
            text.getDrawingList().add(line);
            
        }
        
        
        text.getDrawingList().add(new GRestore());
        return resources.getTemplates().add(dd);
        
    }

    
    private void writeOptions(PdfChoiceAnnotation chAnnot) {
        if (chAnnot.getOpt() == null) {
            chAnnot.setOpt(new MLActionList());
        }
        for (ChoicePair c : getChoices()) {
            chAnnot.getOpt().add(c.toPdfRepresentation());
        }
    }
    
    @AtalaInternal
    @Override
    public
    void initializeFromMLAnnot(PdfGeneratedPage page, GlobalResources resources, PdfDocument2 doc,
            PdfMidlevelPage midLevelPage, Annotation annot,
            ImportedObjectManager objectManager) {
        throwOnIncorrectAnnotationType(annot, PdfChoiceAnnotation.class);
        super.initializeFromMLAnnot(page, resources, doc, midLevelPage, annot,
                objectManager);
        PdfChoiceAnnotation ch = (PdfChoiceAnnotation)ReflectionUtil.as(annot, PdfChoiceAnnotation.class);
        if (hasFieldFlag(FieldFlag.COMBO)) {
            setWidgetKind( (hasFieldFlag(FieldFlag.EDIT)) ? ChoiceWidgetKind.POPUP_SELECTION_WITH_TEXT : ChoiceWidgetKind.POPUP_SELECTION);
        } else {
            setWidgetKind(ChoiceWidgetKind.LIST_BOX);
        }

        setFirstVisibleChoice(ch.getTI());
        
        readChoices(ch.getOpt());
        readSelections(ch.getV(), ch.getI());
    }

    private void readSelections(MLActionList selections, int[] indexes) {
        if (selectionMatchesValues(selections, indexes)) {
            for (int sel : indexes) {
                getCurrentSelection().add(sel);
            }
        } else {
            if (selections == null) {
                return;
            }
            for (Object o : selections) {
                int choiceNo = -1;
                
                // string
                String sstr = (String)ReflectionUtil.as(o, String.class);
                
                if (sstr != null) {
                    choiceNo = indexOfChoice(sstr); 
                } else {                    
                    if (o.getClass().isArray()) {
                        Object oo = Array.get(o, 1);
                        String exp =(String)ReflectionUtil.as(oo, String.class);                    
                        if (exp != null) {
                            choiceNo = indexOfChoice(exp);
                        }
                        
                    }
                }
                if (choiceNo >= 0) {
                    getCurrentSelection().add(choiceNo);
                }
            }
        }
    }

    private int indexOfChoice(String exp) {
        for (int i = 0; i < getChoices().size(); i++) {
            if (getChoices().get(i).getDisplayName().equals(exp)) {
                return i;
            }
        }
        return -1;
    }

    private boolean selectionMatchesValues(MLActionList selections,
            int[] indexes) {
        if ((indexes == null) || (selections == null)) {
            return false;
        }
        
        for (int i = 0; i < indexes.length; i++) {
            if (!getChoices().get(i).getDisplayName().equals(selections.get(i))){
                return false;
            }
        }
        return true;
    }

    private void readChoices(MLActionList options) {
       if (options == null) {
           return;
       }
       
       
       for (Object o : options) {
         String str = (String)ReflectionUtil.as(o, String.class);
         
         if (str != null) {
                getChoices().add(new ChoicePair(str));
         } else {
             if (o.getClass().isArray()) {
                 Object oo = Array.get(o, 0);
                 String exp = (String)ReflectionUtil.as(oo, String.class);
                 
                 oo = Array.get(o, 1);
                 String disp = (String)ReflectionUtil.as(oo, String.class);   
                 if (disp != null) {
                     getChoices().add(new ChoicePair(disp, exp));
                 }
                 
                 
             };
         }
         MLActionList fdf = (MLActionList)ReflectionUtil.as(o, MLActionList.class);
         if (fdf != null) {
             String exp = (String)ReflectionUtil.as(fdf.get(0), String.class);
             String disp = (String)ReflectionUtil.as(fdf.get(1), String.class);
             if (disp != null) {
                 getChoices().add(new ChoicePair(disp, exp));
             }
         }
     }
     
    }

    /**
     * The index of the first choice visible when scrolling.
     */
    public final int getFirstVisibleChoice() {
        return getFirstVisibleChoiceValue();
    }

    /**
     * Set the index of the first choice visible when scrolling
     */
    public final void setFirstVisibleChoice(int value) {
        setFirstVisibleChoiceValue(throwIfReadOnly(value));
    }

    private int getFirstVisibleChoiceValue() {
        return firstVisibleChoice;
    }

    private void setFirstVisibleChoiceValue(int firstVisibleChoice) {
        this.firstVisibleChoice = firstVisibleChoice;
    }

    public final List<Integer> getCurrentSelection() {
        return currentSelection;
    }

    /**
     * If multiple selections are allowed
     */
    public final boolean getAllowMultiSelect() {
        return hasFieldFlag(FieldFlag.MULTISELECT);
    }

    public final void setAllowMultiSelect(boolean value) {
        setFieldFlag(FieldFlag.MULTISELECT, value);
        throwIfReadOnly(value);
    }

    /**
     * The list of choices
     */
    public final List<ChoicePair> getChoices() {
        return choices;
    }
    
    @Override
    public String getValueAsString() {
        StringBuilder sbVal = new StringBuilder();
        for (int i = 0; i < getCurrentSelection().size(); i++) {
            if (i > 0) {
                sbVal.append("");
            } else {
                ChoicePair cp = getChoices().get(getCurrentSelection().get(i));
                String choiceVal = (cp.getExportName() != null) ? cp.getExportName() : cp.getDisplayName();
                choiceVal = (choiceVal != null) ? choiceVal.replace("", stringTable[11]) : null;
                sbVal.append(choiceVal);
            }
        }
        return sbVal.toString();
    }
    
    
    @Override
    public String getDefaultValueAsString() {
        return null;
    }

    /**
     * The presentation of this widget
     */
    public final ChoiceWidgetKind getWidgetKind() {
        return widgetKind;
    }

    public final void setWidgetKind(ChoiceWidgetKind widgetKind) {
        throwIfReadOnly(widgetKind);
        this.widgetKind = widgetKind;
        switch (this.widgetKind) {
        case LIST_BOX:
            setFieldFlag(FieldFlag.COMBO, false);
            setFieldFlag(FieldFlag.EDIT, false);
            break;
        case POPUP_SELECTION:
            setFieldFlag(FieldFlag.COMBO, true);
            setFieldFlag(FieldFlag.EDIT, false);
            break;
        case POPUP_SELECTION_WITH_TEXT:
            setFieldFlag(FieldFlag.COMBO, true);
            setFieldFlag(FieldFlag.EDIT, true);
            break;
        default:
            break;
        }
    }

    /**
     * If true, generate the basic appearance of this widget
     */
    public final boolean getAutoGenerateBasicAppearance() {
        return autoGenerateBasicAppearance;
    }
    
    /**
     * Use this method to automatically generate the appearance of a list box or popup selection.
     * If you need more detailed control than this, set this value false, and 
     * render one or more forms and place the form names into the Appearance Dictionary
     * @param value If true, auto generate an appearance
     */
    public final void setAutoGenerateBasicAppearance(boolean value) {
        autoGenerateBasicAppearance = value;
    }

    @Override
    public boolean isValidChildOf(FormElement element) {
        return ((element instanceof GenericFormField) || (element instanceof ChoiceFormField));
    }
    
    static boolean isValidChoiceIndexOf(ChoiceWidgetAnnotation annot, int index) {
        return annot.isValidChoiceIndex(index);
    }
    

}
