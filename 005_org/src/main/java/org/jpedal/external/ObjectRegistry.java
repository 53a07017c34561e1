/*
 * Holds a PDF decoder's shared collaborators in one registry, where each integer key selects one
 * field. setObject stores a value under a key and getObject reads it back; keys with no case of
 * their own are passed on to an optional HandlerDelegate, and if none is set an
 * IllegalArgumentException is thrown. A static initialiser probes the classpath once. The result
 * decides whether the glyph decoder and the AcroForm handler classes are loaded by reflection or
 * whether the built-in AcroFormHandler is used. configureParser copies selected stored objects
 * into a ParserContext, so those objects should be set before it is called.
 */
package org.jpedal.external;

import java.awt.image.BufferedImage;
import java.util.Map;

import org.jpedal.PdfDocument;
import org.jpedal.display.DisplayMode;
import org.jpedal.fonts.glyph.GlyphDecoder;
import org.jpedal.io.PdfFileReader;
import org.jpedal.objects.ScriptManager;
import org.jpedal.objects.acroforms.AcroFormHandler;
import org.jpedal.objects.acroforms.creation.DefaultCreator;
import org.jpedal.objects.acroforms.creation.FormCreator;
import org.jpedal.objects.javascript.JavascriptSource;
import org.jpedal.objects.raw.RawObject;
import org.jpedal.parser.McrCollection;
import org.jpedal.parser.ParserContext;
import org.jpedal.parser.ParserHandler;
import org.jpedal.parser.swing.SwingParser;
import org.jpedal.render.DefaultRenderer;
import org.jpedal.render.RenderState;
import org.jpedal.utils.LogWriter;

public class ObjectRegistry {

    /**
     * All strings in this class pass through decode at class-load time, so no text sits in the
     * constants as written.
     */
    private static final String primaryKey = decode("");

    private static final String secondaryKey = decode("");

    /**
     * Indexes 0 and 4 are class names loaded by reflection, 1 and 5 are log prefixes, and 2 and 3
     * prefix the unknown-key exceptions.
     */
    private static final String[] messages = { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
		
	private static final ClassLoader classLoader = ObjectRegistry.class.getClassLoader();
	
	/**
	 * Stays null if the marker resource is absent or the reflective load fails, so callers of
	 * getGlyphDecoder must handle null.
	 */
	private static GlyphDecoder glyphDecoder;
	
	/**
	 * Fixed once per class load; it sets the default for verbose and chooses between reflective
	 * and built-in AcroForm handlers.
	 */
	private static final boolean hasResource;

	static {
		//load the optional glyph decoder only if its marker resource is on the classpath
		if(classLoader.getResource(decode(""))!=null) {
			try {
				// Any failure here, including a class that is not a GlyphDecoder, is caught and
				// leaves the decoder null rather than failing class initialisation.
				glyphDecoder = (GlyphDecoder) classLoader.loadClass(decode("")).newInstance();
			} catch (Exception e) {
				glyphDecoder = null;
				if(LogWriter.isLoggingEnabled())
					LogWriter.writeLog(decode("")+e);
			}
		}

		hasResource = classLoader.getResource(decode("")) != null;
	}

	FormCreator formCreator ;

	HandlerDelegate delegate;
		
	AcroFormHandler acroFormHandler;

	public static boolean forceEnabled;
	
	private RenderState renderState;

	DataSource dataSource;
	
    private Object storedValue;
    
    private Object fallbackValue;
    
    private Object tableValue;

    boolean verbose;
    
    private ScriptManager pdfObjects;

	XrefTable viewport;

	DecoderOptions decoderOptions;
	
	ContextState contextState;

	private boolean isEnabled;

	private Map valueMap;

	FieldHandler fieldHandler;

	Clipper clipper;

	PageState pageState;

    private AnnotationState annotationState;
    
    private ListenerState listenerState;

	private Object payload;
     
    private Enum displayMode=DisplayMode.SWING;

    /**
     * strings are stored XOR-encoded with a repeating five value mask
     */
    private static String decode(String encoded) {
        // Index 7 takes the case-2 mask, since 7 % 5 = 2; each index picks its mask the same way,
        // so the pattern repeats every five characters.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 49;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public static boolean isResourcePresent(){
        return hasResource;
	}
	                                    
	public static GlyphDecoder getGlyphDecoder() {
		return glyphDecoder;
	}

	public ObjectRegistry(){
		// verbose only starts true; setVerbose or key 28 can change it before createAcroForm reads
		// it.
		if(hasResource) {
			verbose = true;
    }
		}
					
	public ObjectRegistry(DisplayMode displayMode){
			this.displayMode=displayMode;
            if(hasResource) {
	            verbose=true;
			}
		}
		
	public void configureParser(ParserContext parser) {
		// The data source stored here under key 1 is handed to the parser under key -6, so the two
		// key spaces differ.
		parser.setObjectValue(-6,dataSource);
		parser.setObjectValue(12,decoderOptions);
		parser.setObjectValue(13,contextState);
		
		// pageState is optional, so the parser is only given one when it has been set.
		if(pageState!=null)
		parser.setObjectValue(31,pageState);
	}
    
	/**
	 * Store a value under the given key. Keys not handled here are passed on to the delegate.
	 * 
	 * @param value - the value to store
	 * @param key - the location to store the object
	 * 
	 * @throws IllegalArgumentException if key not recognised and no delegate is set
	 */
	public void setObject(Object value,int key){
		
		// Each cast throws ClassCastException on a value of the wrong type, and keys 28 and 29
		// throw NullPointerException on a null value through unboxing.
		switch(key){
			case -4:
				fallbackValue = value;
				break;

			case 1:
				dataSource = (DataSource) value;
				break;

			case 3:
				formCreator = (FormCreator) value;
				break;

			case 4:
				storedValue = value;
				break;

			case 6:
				tableValue = value;
				break;

			case 9:
				valueMap = (Map) value;
				break;

			case 11:
				this.payload = value;
				break;

			case 12:
				decoderOptions=(DecoderOptions) value;
				break;

			case 13:
				contextState = (ContextState) value;
				break;

			case 14:
	            this.annotationState = (AnnotationState) value;
	            break;
	            
			case 15:
				this.listenerState = (ListenerState) value;
				break;
				
			case 18:
	            fieldHandler = (FieldHandler) value;
	            break;
				
			case 19:
	            clipper = (Clipper) value;
	            break;

	        case 20:
	        	this.renderState = (RenderState) value;
	            break;
	            
	        case 21:
	        	viewport = (XrefTable) value;
	        	break;
	            
	        case 28:
	        	this.verbose = (Boolean) value;
	            break;
	            
	        case 29:
	        	this.isEnabled = (Boolean) value;
	            break;

	        case 31:
	        	pageState = (PageState) value;
	            break;

	        case 39:
	        	delegate = (HandlerDelegate) value;
	            break;
	
		// Keys 28, 29 and 39 can be written here but getObject has no case for them, so reading
		// them goes to the delegate or throws.
		default:
			if(delegate!=null)
				delegate.setObject(value,key);
			else
				throw new IllegalArgumentException(messages[2] + key);
                
	}
	}
	
	/**
	 * Read a stored value. Keys not handled here are passed on to the delegate.
	 * 
	 * @param key - the location of the object
	 * 
	 * @throws IllegalArgumentException if key not recognised and no delegate is set
	 */
	public Object getObject(int key) {
		
		switch(key){
		case -4:
			return fallbackValue;

		case 1:
			return dataSource;

		case 3:
			// This reads from the handler, not from the stored formCreator, so createAcroForm must
			// have run since the last reset or the call throws NullPointerException.
			return acroFormHandler.getFormObject();

		case 4:
			return storedValue;

		case 6:
			return tableValue;

		case 9:
			return valueMap;

		case 11:
			return payload;

		case 12:
			return decoderOptions;

		case 13:
			return contextState;

		case 14:
			return annotationState;
            
		case 15:
			return listenerState;
			
		case 18:
			return fieldHandler;
			
		case 19:
			return clipper;

      case 20:
      	return renderState;
      
      case 21:
    	  return viewport;

      // Key 24 returns the same map stored under key 9; setObject has no case for 24.
      case 24:
      	return valueMap;

      case 31:
      	return pageState ;
      			
        default:             
			// Key 25 always yields null and never reaches the delegate.
			if(key==25){
				return null;
			}
			if(delegate!=null)
				return delegate.getObject(key);

			throw new IllegalArgumentException(messages[3] + key);

		}
	}

	public ScriptManager getPdfObjects() {
			return pdfObjects;
		}

	public FormCreator getFormCreator() {
		
		return this.formCreator;
	}

	/**
	 * Disposes both objects before dropping them; afterwards getObject(3) fails until initAcroForm
	 * runs again.
	 */
	public void reset() {
		if(pdfObjects!=null)
			pdfObjects.dispose();
		pdfObjects=null;
		if(acroFormHandler!=null)
			acroFormHandler.dispose();
		acroFormHandler=null;
	}
	
   public AcroFormHandler getAcroFormHandler() {
    	return acroFormHandler;
    }

    public void setPdfObjects(ScriptManager pdfObjects) {
    	this.pdfObjects=pdfObjects;
    }

	public void setVerbose(boolean verbose) {
		this.verbose=verbose;		
	}

	public void initAcroForm(Object pdfObjects) {
		createAcroForm(pdfObjects, new DefaultCreator());
	}

	public static BufferedImage renderAcroFormImage(RawObject j, PdfFileReader currentPdfFile,
			RawObject streamObj, int formWidth, int formHeight,int displayID, int rotation, float scaling) {

		if(hasResource){
        	
            try {

                // A fresh handler is created for every image rendered; it is not kept in any
                // field.
                Class acroForm = classLoader.loadClass(messages[4]);

                AcroFormHandler acroFormHandler=(AcroFormHandler) acroForm.newInstance();

                final BufferedImage img = acroFormHandler.renderFormImage(j, currentPdfFile,streamObj,formWidth,formHeight,displayID,rotation,scaling);

                return img;
                
            } catch (Exception e) {

                // Any failure ends in a null return, the same result as when the resource is
                // absent.
                e.printStackTrace();

                if(LogWriter.isLoggingEnabled())
                LogWriter.writeLog(messages[5]+e);

            }
        }
        return null;
	}

	void createAcroForm(Object pdfObjects, DefaultCreator defaultCreator) {

		// With the resource present, the handler class is loaded by reflection; if that fails, the
		// built-in handler is used instead, so acroFormHandler is never left null.
		if(hasResource){

            try {

                Class acroForm = classLoader.loadClass(messages[0]);

                acroFormHandler=(AcroFormHandler) acroForm.newInstance();

            } catch (Exception e) {

                e.printStackTrace();

                if(LogWriter.isLoggingEnabled())
                    LogWriter.writeLog(messages[1]+e);


                acroFormHandler=new AcroFormHandler();
            }
        }
        else{
        	
        	acroFormHandler=new AcroFormHandler();
        }

		// verbose, isEnabled and formCreator are copied into the handler only at this moment, so
		// later changes to these fields do not reach an existing handler.
		acroFormHandler.setVerbose(verbose);
		acroFormHandler.setDefaultCreator(defaultCreator);
        acroFormHandler.setEnabled(isEnabled);
        if(formCreator!=null)
        	acroFormHandler.setFormCreator(formCreator);

        // The ScriptManager is built after the handler is configured, and the argument must be a
        // JavascriptSource or the cast throws.
        this.pdfObjects = new ScriptManager((JavascriptSource) pdfObjects,acroFormHandler,payload);

    }

	public void setDisplayMode(Enum type) {
		
		displayMode=type;
	}

	public Enum getDisplayMode() {		
		return displayMode;
	}

	public boolean isDisabled() {
		// Always false, whatever the stored state.
		return false;
	}

	public void addDefaultRender(PdfDocument pdfDocument) {
		// Replaces the document's renderer with a new DefaultRenderer on each call.
		pdfDocument.setRenderer(new DefaultRenderer(1, pdfDocument.getRenderSource(), false));
		
	}

	public ParserHandler createSwingParser(float scaling, McrCollection mcrCollection2) {
		return new SwingParser(scaling,mcrCollection2);
	}

}
