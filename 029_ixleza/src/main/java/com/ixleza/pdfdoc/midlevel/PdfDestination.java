/*
 * Models a PDF destination in one of three forms: a name, raw string bytes, or an explicit page
 * with a fit mode and optional coordinates. The constructor parses any of these forms from a file
 * object, dereferencing it first; a dictionary is unwrapped through its D entry. toStream writes
 * the form that is set back to the document writer, and refuses a destination with more than one
 * form set. flattenNamedDestination turns a named destination into the one the catalog maps that
 * name to.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfExceptions;
import com.ixleza.pdfdoc.internals.NullableValue;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * At most one of destBytes, destName and page should be set; when none is set, the destination is
 * the null destination.
 */
@AtalaInternal
public class PdfDestination implements Destination {
	
	/**
	 * Raw bytes of a destination read from a hex string.
	 */
	private byte[] destBytes;
	
	//   Pdf Name Section Start
	private String destName;
	//   Pdf Name Section Ends
	
	//   Explicit Destination Section Start
	
	private PdfPage page;
	
	/**
	 * Defaults to XYZ, so a destination built with the no-argument constructor and given only a
	 * page is written with the XYZ fit mode.
	 */
	private FitMode fitMode=FitMode.XYZ;
	
	/**
	 * The coordinate fields start as empty holders, so their getters return a holder rather than
	 * null unless a setter is given null; they are public, so code can bypass the setters.
	 */
	public NullableValue<Double> _top = new NullableValue<Double>(null);
	
	public NullableValue<Double> _left = new NullableValue<Double>(null);
	
	public NullableValue<Double> _bottom = new NullableValue<Double>(null);
	
	public NullableValue<Double> _right = new NullableValue<Double>(null);
	
	public NullableValue<Double> _zoom = new NullableValue<Double>(null);

	@Override
	public void toStream(XrefEntry xref, PdfDocumentWriter documentWriter) {
		// The null check runs before the conflict check, so an object with no form set never
		// reaches the exception below.
		if (isNullDestination()) {
			// A null destination is written as the null object.
			try {
				DestinationIo.writeObject(null, xref, documentWriter, null);
			}
			catch(IOException ie) {
				PdfExceptions.exception(STRINGS[4], ie);
			}
			return;
		}
		else if ( (getDestBytes() != null && (getDestName() != null || getPage() != null)) || (getDestName() != null && getPage() != null) ) {
			// Only one of bytes, name and page may be set.
			throw new PdfException( STRINGS[1] );
		}
		else {
			if (getDestName() != null) {
				try {
					DestinationIo.writeName(getDestName(), xref, documentWriter);
				}
				catch(IOException ie) {
					PdfExceptions.exception( STRINGS[0], ie);
				}
			}
			else if (getDestBytes() != null) {
				ByteArrayObject array = new ByteArrayObject();
				array.setData(this.getDestBytes());
				array.toStream(xref, documentWriter);
			}
			else {
				// When the writer keeps a reference for this object, the entry it holds replaces
				// the one passed in, and the body is wrapped in a reference definition; the
				// matching end is written below under the same condition.
				if (documentWriter.hasReference(this)) {
					try {
						xref = documentWriter.getReference(this);
						DestinationIo.writeReferenceDefinitionBegin(this, xref, documentWriter);
					}
					catch(IOException ie) {
						PdfExceptions.exception( STRINGS[7], ie);
					}
				}
				// Page reference, followed by the fit mode.
				try {
					documentWriter.getWriter().println( "" );
					documentWriter.getWriter().indent();
					// A page with its own xref entry is written inline as its ID, generation and a
					// suffix; otherwise the page object itself is written as a referenced object,
					// and a page with neither is rejected.
					if (this.getPage().getXrefEntry() != null) documentWriter.getWriter().print( this.getPage().getXrefEntry().getID() + " " + this.getPage().getXrefEntry().getGeneration() + STRINGS[6]);
					else if (this.getPage().getPage() != null) DestinationIo.writeReferencedObject(this.getPage().getPage(), xref, documentWriter);
					else throw new PdfException( STRINGS[3] );
					DestinationIo.writeObject(getFitMode(), xref, documentWriter, new PdfObjectType());
				}
				catch(IOException ie) {
					PdfExceptions.exception( STRINGS[5], ie);
				}
				try {
					
					// FitModeMap.ordinalToCase turns the fit mode's ordinal into a case number
					// that chooses which coordinates follow the fit mode and in what order; a case
					// not listed writes no coordinates.
					switch(FitModeMap.ordinalToCase[this.getFitMode().ordinal()]) {
					case 1:
						DestinationIo.writeObject(this.getLeft().get(), xref, documentWriter, new PdfObjectType());
						DestinationIo.writeObject(this.getTop().get(), xref, documentWriter, new PdfObjectType());
						DestinationIo.writeObject(this.getZoom().get(), xref, documentWriter, new PdfObjectType());
						break;
					case 4:
					case 5:
						DestinationIo.writeObject(this.getTop().get(), xref, documentWriter, new PdfObjectType());
						break;
					case 6:
						DestinationIo.writeObject(this.getLeft().get(), xref, documentWriter, new PdfObjectType());
						break;
					// The order left, bottom, right, top matches the array positions 2 to 5 that
					// the constructor reads for this case.
					case 7:
						DestinationIo.writeObject(this.getLeft().get(), xref, documentWriter, new PdfObjectType());
						DestinationIo.writeObject(this.getBottom().get(), xref, documentWriter, new PdfObjectType());
						DestinationIo.writeObject(this.getRight().get(), xref, documentWriter, new PdfObjectType());
						DestinationIo.writeObject(this.getTop().get(), xref, documentWriter, new PdfObjectType());
					}
					
					documentWriter.getWriter().exdent();
					documentWriter.getWriter().println("");
					if ( documentWriter.hasReference( this ) )
							DestinationIo.writeReferenceDefinitionEnd(this, xref, documentWriter);
				}
				catch(IOException ie) {
					PdfExceptions.exception( STRINGS[2], ie);
				}
			}
		}
		
	}

    @SuppressWarnings("unchecked")
	public PdfDestination(PdfObject pdfObject, PdfDocument pdfDoc, XrefEntry startEntry)
    {
    	// The AtomicReference lets dereferencing report the xref entry of the object it resolved
    	// to, which then replaces startEntry for the reads below.
    	AtomicReference<XrefEntry> refEntry = new AtomicReference<XrefEntry>(startEntry);
    	
		PdfObject pdfo = pdfDoc.dereferenceFileObjectIfNeeded(pdfObject, refEntry);
		
		startEntry = refEntry.get();
		
		if ( pdfo instanceof PdfArray ) {
			PdfArray array = (PdfArray)pdfo;
			// Element 0 of an explicit destination names the page: a null object gives an empty
			// page, an indirect reference gives a proxy for that xref entry, and an integer is a
			// page number.
			PdfObject arrayObject = array.get(0);
			try {
				/*
				 * ex : 
				 * 106 0 obj
					 [162 0 R
					 /Fit
					 ]
				 * endobj
				 */
				if ( arrayObject instanceof PdfNull ) {
					this.setPage( PdfPage.emptyPage( pdfDoc ) );
				} else if (arrayObject instanceof IndirectObject) {
					IndirectObject io = (IndirectObject)arrayObject;
					XrefEntry xrefEntry = pdfDoc.getXrefTable().get(io.getId(), io.getGeneration());
					this.setPage( pdfDoc.getProxyCache().getProxy(xrefEntry) );
				} 
				else if (arrayObject instanceof PdfNumber) {
					PdfNumber pn = (PdfNumber)array.get(0);
					if ( !pn.isInt() ) {
						throw new PdfException( STRINGS[14] );
					} else {
						/* The page is given by number: resolving it is left
						 * to the catalog's to-do list.
						 */
						PdfCatalog pdfCat = pdfDoc.getCatalog();
						// With no catalog the page number is dropped and page stays null.
						if ( pdfCat != null ) {
							int pageId = pn.getIValue();
							pdfCat.getToDo().add( new PendingDestination( this, pdfCat, pageId, pdfDoc, this ) );
						} 
					}
				} else {
					throw new PdfException( STRINGS[13] + arrayObject.getClass().getName() );
				}
				
				
			} catch (PdfException e) {
				throw e;
			}
			String fitModeName = null;
			PdfName pdfName = null;
			PdfString pdfString = null;
			// Element 1 must be a name; its value selects the fit mode through valueof.
			pdfName = (PdfName)ReflectionUtil.as(array.get(1), PdfName.class);
			if ( pdfName == null ) {
				pdfString = (PdfString)ReflectionUtil.as(array.get(1), PdfString.class);
				try {
					if ( pdfName == null ) {
						throw new PdfException( STRINGS[11] );
					}
				} catch (PdfException e) {
					throw e;
				}
			} else {
				fitModeName = pdfName.getValue();
			}
			try{
				setFitMode( (FitMode)FitMode.XYZ.valueof( fitModeName ));
			    // Reads the coordinates that follow the fit mode; for example [page /Name l b r t]
			    // in case 7 puts element 2 in left, 3 in bottom, 4 in right and 5 in top.
			    switch(FitModeMap.ordinalToCase[this.getFitMode().ordinal()]) {
			    case 1:
					this.setLeft( this.readCoordinate(array.get(2)));
					this.setTop( this.readCoordinate(array.get(3)));
					this.setZoom( this.readCoordinate(array.get(4)));
			    	break;
			    case 6:
					this.setLeft( this.readCoordinate(array.get(2)));
			    	break;
			    case 7:
					this.setLeft( this.readCoordinate(array.get(2)));
					this.setTop( this.readCoordinate(array.get(5)));
					this.setRight( this.readCoordinate(array.get(4)));
					this.setBottom( this.readCoordinate(array.get(3)));
					break;
			    case 4:
			    case 5:
					this.setTop( this.readCoordinate(array.get(2)));
			    }
				
			}
			catch(PdfException e) {
				throw e;
			}
		} else if ( pdfo instanceof PdfName ) {
			PdfName pdfName = (PdfName)pdfo;
			this.setDestName(pdfName.getValue());
		} else if ( pdfo instanceof PdfHexString ) {
			// A hex string is read into a ByteArrayObject and only its bytes are kept.
			this.setDestBytes( ((ByteArrayObject)DestinationIo.fromFilePdfObject( pdfDoc, (PdfHexString)pdfo, null, true, startEntry) ).getData() );
		} else if ( pdfo instanceof PdfString ){
			this.setDestName( (String)DestinationIo.fromFilePdfObject(pdfDoc, (PdfObject)pdfo, null, true, startEntry) );
		} else if ( pdfo instanceof PdfDictionary ){
			/* A dictionary holds the destination in its D entry. */
			DestinationDict dd = (DestinationDict)CryptFilter.fromFilePdfDict( pdfDoc, (PdfDictionary)pdfo, DestinationDict.class, startEntry);
			try {
				if ( dd != null ) {
					// Copies the destination held in the D entry, so this object takes that
					// entry's form.
					this.copyFrom( dd.getD() );
				} else {
					throw new PdfException( STRINGS[10] + pdfo.getClass().getName() );
				}
			} catch (PdfException e) {
				throw e;
			}
		} else {
			try {
				/*
				 * A null object means there is no destination: skip it.
				 */
				if ( pdfo.getType() == PdfObjectType2.NULL ) {
					// A null object leaves every field at its default, giving a null destination.
					return;
				} else {
					throw new PdfException( STRINGS[12] + pdfo.getClass().getName() );
				}
			} catch (PdfException e) {
				throw e;
			}
		}
    }
	
    /**
     *  Copies all values of {@code other} into this destination.
     */
    private void copyFrom( PdfDestination other ) {
    	// The setters assign references, so the coordinate holders, the byte array and the page
    	// are shared with other, not duplicated.
    	this.setBottom( other.getBottom() );
    	this.setDestBytes( other.getDestBytes() );
    	this.setDestName( other.getDestName() );
    	this.setFitMode( other.getFitMode() );
    	this.setLeft( other.getLeft() );
    	this.setPage( other.getPage() );
    	this.setRight( other.getRight() );
    	this.setTop( other.getTop() );
    	this.setZoom( other.getZoom() );
    }
    
    
	/**
	 * Reads a coordinate of a destination read from a file.
	 * A missing value or a PdfNull object gives an empty value.
	 */
	private NullableValue<Double> readCoordinate(PdfObject p) {
		try {
			// Both a missing element and a PdfNull give an empty holder, so a coordinate left out
			// of the file stays unset rather than failing.
			if (p == null) {
				return new NullableValue<Double>(null);
			}
		} catch (PdfException e) {
			throw e;
		}
		try {
			if (p instanceof PdfNull) {
				return new NullableValue<Double>(null);
			}
		} catch (PdfException e) {
			throw e;
		}
		try {
			if (!(p instanceof PdfNumber)) {
				// Any other type is rejected, and its type is appended to the message.
				throw new PdfException(STRINGS[9] + p.getType().toString());
			}
		} catch (PdfException e) {
			throw e;
		}

		PdfNumber n = (PdfNumber)p;
		// Every PdfNumber is read as a double, whether it holds an integer or not.
		return new NullableValue<Double>(Double.valueOf(n.getValue()));
	}	

	/**
	 * Looks up this named destination in the catalog, first in its Dests
	 * entry and then in the Dests of its Names entry.
	 * <p>
	 * Returns the destination found, or null if there is none.
	 * Throws if this is not a named destination.
	 */
	
	public final PdfDestination flattenNamedDestination(PdfCatalog catalog) {
		try {
			if (this.getDestName() == null) {
				throw new PdfException(STRINGS[8]);
			}
		} catch (PdfException e) {
			throw e;
		}
		// The catalog's Dests entry is tried first, so a name found there wins over one in the
		// Names tree; catalog must not be null.
		if (catalog.getDests() != null) {
			PdfDestination fetched = catalog.getDests().lookUp(this.getDestName());
			try {
				if (fetched != null) {
					return fetched;
				}
			} catch (PdfException e) {
				throw e;
			}
		}
		try {
			if (catalog.getNames() == null) {
				return null;
			}
			try {
				// When the Names entry has no Dests, control falls through to return null.
				if (catalog.getNames().getDests() != null) {
					return catalog.getNames().getDests().lookUp(this.getDestName());
				}
			} catch (PdfException e) {
				throw e;
			}
		} catch (PdfException e) {
			throw e;
		}
		return null;
	}
	
	/**
	 * Check if this is a null destination.
	 * @return true if the destination is null
	 */
	public final boolean isNullDestination() {
		try {
			
			// Only bytes, name and page decide the result; the fit mode and coordinates are
			// ignored.
			if (this.getDestBytes() != null) {
				return false;
			}
			try {
				if (this.getDestName() != null) {
					return false;
				}
			} catch (PdfException e) {
				throw e;
			}
			try {
				if (this.getPage() == null) {
					return true;
				}
			} catch (PdfException e) {
				throw e;
			}
			
		} catch (PdfException e) {
			throw e;
		}
		
		return false;
	}
	
	public final byte[] getDestBytes() {
		return destBytes;
	}

	public final void setDestBytes(byte[] destBytes) {
		this.destBytes = destBytes;
	}

	public final String getDestName() {
		return destName;
	}

	public final void setDestName(String destName) {
		this.destName = destName;
	}

	public final PdfPage getPage() {
		return page;
	}

	public final void setPage(PdfPage page) {
		this.page = page;
	}

	public final FitMode getFitMode() {
		return fitMode;
	}

	public final void setFitMode(FitMode fitMode) {
		this.fitMode = fitMode;
	}

	public final NullableValue<Double> getTop() {
		return _top;
	}

	public final void setTop(NullableValue<Double> top) {
		this._top = top;
	}

	public final NullableValue<Double> getLeft() {
		return _left;
	}

	public final void setLeft(NullableValue<Double> left) {
		this._left = left;
	}

	public final NullableValue<Double> getBottom() {
		return _bottom;
	} 

	public final void setBottom(NullableValue<Double> bottom) {
		this._bottom = bottom;
	}

	public final NullableValue<Double> getRight() {
		return _right;
	}

	public final void setRight(NullableValue<Double> right) {
		this._right = right;
	}

	public final NullableValue<Double> getZoom() {
		return _zoom;
	}

	public final void setZoom(NullableValue<Double> zoom) {
		this._zoom = zoom;
	}
	
	public PdfDestination() {
	}
	
	/**
	 * Holds the message texts used in the exceptions above, filled once when the class loads.
	 */
	private static final String [] STRINGS = new String[15];
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		for ( int i=0; i < encoded.length; i++ ) {
			STRINGS[i] = decode(encoded[i]);
		}

	}

	/** XORs every character with a key that cycles over five values. */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key for each character depends on its position modulo 5, so the pattern of five
			// keys repeats every five characters.
			switch (i % 5) {
			case 0:
				key = 39;
				break;
			case 1:
				key = 71;
				break;
			case 2:
				key = 114;
				break;
			case 3:
				key = 92;
				break;
			default:
				key = 52;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// The decoded text is interned, so equal messages share one String instance.
		return new String(chars).intern();
	}

}
