package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.exporting.FontExporter;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PageContentRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.rendering.ProjectionContext;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.FreeTextAnnotation;
import com.ixleza.pdfdoc.midlevel.MidLevelPage;
import com.ixleza.pdfdoc.midlevel.PdfAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfDocument;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/**
 * An annotation that shows text inside a box on the page.  The pdf
 * specification uses the term FreeText for this annotation.
 */
public class TextBoxAnnotation extends BaseMarkupAnnotation {
	private static final String DEFAULT_MESSAGE;

	/**
	 * Default fontSize to be used in the DA string.
	 */
	private static final double DEFAULT_FONT_SIZE = 10.0;
	
	/**
	 * Object to represent default appearance for text
	 */
	private PdfTextAppearance defaultTextAppearance;
	private AnnotationTextAlignment textAlignment = AnnotationTextAlignment.LEFT;
	private String defaultRichTextStyleString;
	private BorderEffect effect;
	/**
	 * Specifies a rectangle that is inset from the annotation rectangle at each
	 * border. Null indicates that the text is not inset
	 */
	private PdfBounds insetArea;

	private static final String[] STRINGS;
	
	static {
		DEFAULT_MESSAGE = decode("");
		STRINGS = new String[] {
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode("") };
	}

	/**
	 * Decodes a string constant stored in XOR-scrambled form.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 80;
				break;
			case 1:
				key = 76;
				break;
			case 2:
				key = 3;
				break;
			case 3:
				key = 92;
				break;
			default:
				key = 116;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Creates an empty TextBoxAnnotation
	 */
	public TextBoxAnnotation()
	{
		super();
		setIntent(AnnotationIntent.FREE_TEXT);
	}

	/**
	 * Creates a TextBoxAnnotation with given bounds.  Use the other constructor
	 * if you want to set the text at the same time.
	 * @param bounds bounds of the annotation on the page
	 */
	public TextBoxAnnotation(PdfBounds bounds) {
		this(bounds, null);
	}

	/**
	 * Creates a TextBoxAnnotation with bounds and text.
	 * @param bounds bounds of the annotation on the page
	 * @param text text to be put inside the annotation.
	 */
	public TextBoxAnnotation(PdfBounds bounds, String text) {
		this();
		setBounds(bounds);
		setContents(text);
		setDefaultTextAppearance(new PdfTextAppearance(STRINGS[0], 1.0000000000000000E+01));
	}

	/**
	 * Returns appropriate final annotation for TextBoxAnnotation.
	 * @internal
	 */
	@Override
	@AtalaInternal
	public PdfAnnotation makeFinalAnnot() { return new FreeTextAnnotation(); }

	/**
	 * Validation override for TextBoxAnnotation.
	 */
	@Override
	protected void validateProperties(ProblemList list, PageRepairContext context) {
		super.validateProperties(list, context);
		
		/**
		 * Issue warning if InsetArea doesn't fall within TextBoxAnnotation bounds. 
		 */
		if(getInsetArea() != null) {
			if(!getBounds().contains(getInsetArea()))
				list.add(new AnnotationPropertyProblem(this, (STRINGS[12]), (STRINGS[11]), 
						PdfRepairConsequences.minor((STRINGS[10])), 
						context, new InsetAreaFix(this)));
		}
		
		if(getDefaultTextAppearance() == null) {
			list.add(new AnnotationPropertyProblem(this, (STRINGS[7]), (STRINGS[6]), PdfRepairConsequences.minor(
					(STRINGS[2])), context, new DefaultAppearanceFix(this)));
		}
		
		else {
			if(getDefaultTextAppearance().getFontName() == null)
				list.add(new AnnotationPropertyProblem(this, (STRINGS[1]), (STRINGS[5]),
						PdfRepairConsequences.minor((STRINGS[3])), 
						context, new FontNameFix(this)));
			if(getDefaultTextAppearance().getFontSize() <= 0.0)
				list.add(new AnnotationPropertyProblem(this, (STRINGS[9]), (STRINGS[8]),
						PdfRepairConsequences.minor((STRINGS[4])), 
						context, new FontSizeFix(this)));
		}
	}

	/**
	 * Initializes from mid level free text annotation.
	 * @internal
	 */
	@Override
	@AtalaInternal
	public void initializeFromMLAnnot(PdfGeneratedPage page, GlobalResources globalResources,
			PdfDocument document, MidLevelPage midLevelPage, PdfAnnotation annotation, ImportedObjectManager importedObjectManager) {
		throwOnIncorrectAnnotationType(annotation, FreeTextAnnotation.class);
		super.initializeFromMLAnnot(page, globalResources, document, midLevelPage,
				annotation, importedObjectManager);
		FreeTextAnnotation freeTextAnnot = (FreeTextAnnotation)
				ReflectionUtil.as(annotation, FreeTextAnnotation.class);
		this.setTextAlignment(AnnotationTextAlignment.fromMLAnnotationQuadding(freeTextAnnot.getQ()));
		
		if(getAppearance() == null) {
			PdfTextAppearance textAppearance = PdfForm.dAStringToAPdfTextAppearance(document,
					page.getImportResourceInfo(), freeTextAnnot.getDA());
			setDefaultTextAppearance(textAppearance);
		}
		
		setDefaultRichTextStyleString(freeTextAnnot.getDS());
		setEffect(BorderEffect.fromMLBorderEffect(freeTextAnnot.getBE()));
		
		if(freeTextAnnot.getRD() != null && freeTextAnnot.getRD().length == 4)
			setInsetArea(new PdfBounds(
					getBounds().getLeft() + freeTextAnnot.getRD()[0],
					getBounds().getBottom() + freeTextAnnot.getRD()[3],
					getBounds().getWidth() - (freeTextAnnot.getRD()[0] + 
							freeTextAnnot.getRD()[2]),
					getBounds().getHeight() - (freeTextAnnot.getRD()[1] + 
							freeTextAnnot.getRD()[3])));
	}

	/**
	 * Sets mid level free text annotation properties.
	 * @internal
	 */
	@Override
	@AtalaInternal
	public void projectProperties(PdfAnnotation target, PdfPageRenderer renderer, ProjectionContext context) {
		throwOnIncorrectAnnotationType(target, FreeTextAnnotation.class);
		super.projectProperties(target, renderer, context);
		FreeTextAnnotation freeTextAnnot = (FreeTextAnnotation)
				ReflectionUtil.as(target, FreeTextAnnotation.class);
		freeTextAnnot.setQ(getTextAlignment().toMLAnnotationQuadding());
		
		PageContentRenderer pageContentRenderer = (PageContentRenderer)
				ReflectionUtil.as(renderer, PageContentRenderer.class);
		
		if(pageContentRenderer != null) {
			MidLevelPage midLevelPage = context.getProxy().getPage();
			if(midLevelPage != null) {
				freeTextAnnot.setDA(buildDAString(pageContentRenderer, midLevelPage,
						getDefaultTextAppearance(), context.getPageImportResourceInfo()));
			}
		}
		
		if(getEffect() != null)
			freeTextAnnot.setBE(getEffect().toMLBorderEffect());
		
		if(getInsetArea() != null && !getInsetArea().isEmpty())
			freeTextAnnot.setRD(new double[] {
				getInsetArea().getLeft() - getBounds().getLeft(),
				getBounds().getTop() - getInsetArea().getTop(),
				getBounds().getRight() - getInsetArea().getRight(),
				getInsetArea().getBottom() - getBounds().getBottom()});
	}

	/**
	 * Builds the DA string for the given text appearance, registering its font
	 * in the page resources.
	 * @param pageContentRenderer renderer supplying the context and resources
	 * @param midLevelPage page whose resources receive the font
	 * @param appearance text appearance to convert
	 * @param importResourceInfo import information of the page resources
	 * @return the DA string, or null if there is no appearance
	 */
	@AtalaInternal
	static String buildDAString(PageContentRenderer pageContentRenderer, MidLevelPage midLevelPage,
			PdfTextAppearance appearance, ImportResourceInfo importResourceInfo) {
		if(appearance == null)
			return null;
		
		FontExporter fontExporter = new FontExporter(pageContentRenderer.getContext(),
				midLevelPage.getResources(), importResourceInfo);
		String ret = appearance.toDAString("" +
				fontExporter.aggregateFont(
						pageContentRenderer.getLocalResources(),
						pageContentRenderer.getGlobalResources(),
						appearance.getFontName()));
		return ret;
	}
	
	/**
	 * Gets the default text appearance.
	 */
	public final PdfTextAppearance getDefaultTextAppearance() { return loadDefaultTextAppearance(); }
	
	/**
	 * Sets the default text appearance.
	 */
	public final void setDefaultTextAppearance(PdfTextAppearance value) {
		storeDefaultTextAppearance(throwIfReadOnly(value));
	}
	
	private PdfTextAppearance loadDefaultTextAppearance() { return defaultTextAppearance; }
	
	private void storeDefaultTextAppearance(PdfTextAppearance value) { defaultTextAppearance = value; }

	/**
	 * Gets the text alignment.
	 */
	public final AnnotationTextAlignment getTextAlignment() { return loadTextAlignment(); }
	
	/**
	 * Sets the text alignment.
	 */
	public final void setTextAlignment(AnnotationTextAlignment value) {
		storeTextAlignment(throwIfReadOnly(value));
	}
	
	private final AnnotationTextAlignment loadTextAlignment() { return textAlignment; }
	
	private void storeTextAlignment(AnnotationTextAlignment value) { textAlignment = value; }

	/**
	 * Gets the default rich text style string.
	 */
	public final String getDefaultRichTextStyleString() { return loadDefaultRichTextStyleString(); }
	
	/**
	 * Sets the default rich text style string.
	 */
	public final void setDefaultRichTextStyleString(String value) {
		storeDefaultRichTextStyleString(throwIfReadOnly(value));
	}
	
	private String loadDefaultRichTextStyleString() { return defaultRichTextStyleString; }
	
	private void storeDefaultRichTextStyleString(String value) { defaultRichTextStyleString = value; }

	/**
	 * Gets the border effect.
	 */
	public final BorderEffect getEffect() { return loadEffect(); }
	
	/**
	 * Sets the border effect.
	 */
	public final void setEffect(BorderEffect value) {
		storeEffect(throwIfReadOnly(value));
	}
	
	private BorderEffect loadEffect() { return effect; }
	
	private void storeEffect(BorderEffect value) { effect = value; }

	/**
	 * Gets the inset area.
	 */
	public final PdfBounds getInsetArea() { return loadInsetArea(); }
	
	/**
	 * Sets the inset area.
	 */
	public final void setInsetArea(PdfBounds value) {
		storeInsetArea(throwIfReadOnly(value));
	}
	
	private final PdfBounds loadInsetArea() { return insetArea; }
	
	private void storeInsetArea(PdfBounds value) { insetArea = value; }
}
