/*
 * Reads a PDF explicit destination from a parsed object and writes it back out. The constructor
 * accepts an array of page, fit mode and coordinates, a name, a hex or literal string, a
 * destination dictionary, or a null object, and fills the fields that form carries. A page given
 * as an integer index is resolved later through a resolver queued on the catalog's to-do list.
 * toStream emits whichever of name, bytes or page is set, in the same per-mode coordinate order
 * used for parsing, and flattenNamedDestination looks a name up in the catalog's destination
 * tables.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.ReflectionHelper;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfExceptions;
import com.ixleza.pdfdoc.internals.NullableValue;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class ExplicitDestination implements Destination {

	
	/**
	 * Set from a hex-string destination; toStream writes it back as a byte stream.
	 */
	private byte[] destBytes;
	/**
	 * Named destination, set from a name or literal string; it is the key flattenNamedDestination
	 * looks up.
	 */
	private String destName;
	/**
	 * Target page; stays null for name and string forms, and when the array gave a page index but
	 * the file had no catalog.
	 */
	private PageProxy page;
	/**
	 * Defaults to XYZ, so a page destination built without parsing writes three coordinates.
	 */
	private FitMode fitMode = FitMode.XYZ;
	/**
	 * Coordinates start as empty values; each fit mode reads and writes only its own subset and
	 * leaves the others empty.
	 */
	public NullableValue<Double> _top = new NullableValue<Double>(null);
	public NullableValue<Double> _left = new NullableValue<Double>(null);
	public NullableValue<Double> _bottom = new NullableValue<Double>(null);
	public NullableValue<Double> _right = new NullableValue<Double>(null);
	public NullableValue<Double> _zoom = new NullableValue<Double>(null);

	public ExplicitDestination() {
	
	}
	
	/**
	 * Adopts every field through the setters, which only assign, so the page proxy, byte array and
	 * coordinate holders are shared with the source rather than cloned.
	 */
	private void copyFrom(ExplicitDestination source) {
		this.setBottom(source.getBottom());
		this.setDestBytes(source.getDestBytes());
		this.setDestName(source.getDestName());
		this.setFitMode(source.getFitMode());
		this.setLeft(source.getLeft());
		this.setPage(source.getPage());
		this.setRight(source.getRight());
		this.setTop(source.getTop());
		this.setZoom(source.getZoom());
	}

	public ExplicitDestination(PdfObject rootObj, PdfDocument file, XrefEntry xrefEntry) {
		
		
		// The dereference call may move to the entry of the object it follows, so the entry
		// travels in an AtomicReference and is read back for the later string and dictionary
		// decoding.
		AtomicReference<XrefEntry> xrefEntryReference = new AtomicReference<XrefEntry>(xrefEntry);
		rootObj = file.dereferenceFileObjectIfNeeded(rootObj, xrefEntryReference);
		xrefEntry = xrefEntryReference.get();

		if (rootObj instanceof PdfArray) {
			PdfArray arr = (PdfArray) rootObj;
			PdfObject deref;

			// first parse out the page object or reference
			
			deref = arr.get(0);
			// A null page slot yields an empty page proxy instead of leaving page null, so
			// isNullDestination treats the destination as set.
			if (deref instanceof PdfNull) {
				setPage(PageProxy.emptyPage(file));
			} else if (deref instanceof PdfObjectDef) {
				PdfObjectDef objDef = (PdfObjectDef) deref;
				// An indirect page reference is looked up by id and generation and mapped to the
				// proxy cache's proxy for that entry.
				XrefEntry entry = file.getXrefTable().get(objDef.getId(), objDef.getGeneration());
				setPage(file.getProxyCache().getProxy(entry));

			} else if (deref instanceof PdfNumber) {
				PdfNumber index = (PdfNumber) arr.get(0);
				// Page indices must be integers; a value such as 2.5 is rejected.
				if (!index.isInt()) {
					throw new PdfException(strings[2]);
                }
				Catalog cat = file.getCatalog();
				if (cat != null) {
					// Resolution is deferred: the resolver takes this destination, the catalog and
					// the index and is queued on the catalog's to-do list. With no catalog, page
					// stays null.
					cat.getToDo().add(new DestinationResolver(this, cat, index.getIValue(), file, this));
				}
			} else {
				throw new PdfException(strings[4] + deref.getClass().getName());
            }

			PdfName fitModeName;
			PdfLiteralString alternative;
			// The second element must be a name giving the fit mode; any other type ends in the
			// exception below.
			fitModeName = (PdfName) ReflectionHelper.as(arr.get(1), PdfName.class);
			if (fitModeName == null) {
				alternative = (PdfLiteralString) ReflectionHelper.as(arr.get(1), PdfLiteralString.class);
				if (null == fitModeName) {
					throw new PdfException(strings[6]);
                }
			}			
			String fitModeStr;
			if (null != fitModeName) {
				fitModeStr = fitModeName.getValue();
			}
			else {
				fitModeStr = null;
			}
			// The mode name is mapped to a FitMode through valueof; the switch then picks which
			// array slots hold coordinates.
			FitMode fm = (FitMode) FitMode.XYZ.valueof(fitModeStr);
			this.setFitMode(fm);
			switch (this.getFitMode()) {
			// Example: [page, XYZ, 100, 700, null] gives left 100, top 700 and an empty zoom.
			case XYZ:
				setLeft(parseCoordinate(arr.get(2)));
				setTop(parseCoordinate(arr.get(3)));
				setZoom(parseCoordinate(arr.get(4)));
				break;
			case FIT_H:
			case FIT_BH:
				setTop(parseCoordinate(arr.get(2)));
				break;
			case FIT_V:
				setLeft(parseCoordinate(arr.get(2)));
				break;
			// FIT_R reads left, bottom, right and top from slots 2 to 5, the same order toStream
			// writes them.
			case FIT_R:
				setLeft(parseCoordinate(arr.get(2)));
				setBottom(parseCoordinate(arr.get(3)));
				setRight(parseCoordinate(arr.get(4)));
				setTop(parseCoordinate(arr.get(5)));
				break;
			// Other modes carry no coordinates, so only the page and mode are kept.
			default:
				break;
			}
		} else if (rootObj instanceof PdfName) {
			PdfName pdApdName = (PdfName) rootObj;
			setDestName(pdApdName.getValue());
		} else if (rootObj instanceof HexDecoder) {
			HexDecoder hexStr = (HexDecoder) rootObj;
			// Hex strings are decoded into a byte stream and kept as raw bytes rather than as a
			// name.
			setDestBytes(((ByteStream) PdfInteger.fromFilePdfObject(file, hexStr, null, true, xrefEntry)).getData());
		} else if (rootObj instanceof PdfLiteralString) {
			PdfLiteralString litStr = (PdfLiteralString) rootObj;
			setDestName((String)PdfInteger.fromFilePdfObject(file, litStr, null, true, xrefEntry));
		} else if (rootObj instanceof PdfDictionary) {
			// A dictionary is converted to a DestinationDictionary and its D entry is adopted
			// wholesale through copyFrom.
			DestinationDictionary destDict = (DestinationDictionary) CryptFilter.fromFilePdfDict(file, (PdfDictionary) rootObj, DestinationDictionary.class, xrefEntry);
			if (null != destDict) {
				copyFrom(destDict.getD());
				// it should have been a destination dictionary, we have
				// no other use for an ordinary dictionary
			}
			else {
				throw new PdfException(strings[5] + rootObj.getClass().getName());
            }
		}
		else if (rootObj.getType() == PdfObjectType.NULL) {
			// an empty destination is accepted and left unset
			return;
		}
		else {
			// Any other object type is rejected with its class name in the message.
			throw new PdfException(strings[3] + rootObj.getClass().getName());
        }
	}

	/**
	 * Turns one array slot into a coordinate: a missing slot or PdfNull becomes an empty value, a
	 * number becomes its double value, and anything else throws with the type name.
	 */
	private NullableValue<Double> parseCoordinate(PdfObject coord) {
		if (null == coord || coord instanceof PdfNull) {
			return new NullableValue<Double>(null);
		}
		PdfNumber num;
		if (!(coord instanceof PdfNumber)) {
			throw new PdfException(strings[0] + coord.getType().toString());
		}
		num = (PdfNumber) coord;

		return new NullableValue<Double>(num.getValue());
	}

	@Override
	public void toStream(XrefEntry xrefEntry, PdfDocumentWriter writer) {
		// A destination with no name, bytes or page is written as a PDF null.
		if (isNullDestination()) {
			try {
				PdfInteger.writeObject(null, xrefEntry, writer, null);
				return;
			} catch (IOException e) {
				PdfExceptions.exception(strings[14], e);
				return;
            }
		}

		// only one of name, bytes and page may be set
		if ((getDestBytes() != null && getDestName() != null)
				|| (getDestBytes() != null && getPage() != null)
				|| (getDestName() != null && getPage() != null))
			throw new PdfException(strings[8]);
		else if (getDestName() != null ) {
			try {
				PdfInteger.writeName(getDestName(), xrefEntry, writer);
			} catch (IOException e) {
				PdfExceptions.exception(strings[12], e);
            }
		}
		else if (getDestBytes() != null) {
			ByteStream bs = new ByteStream();
			// Writes the bytes back as a stream object, the counterpart of the hex-string branch
			// of the constructor.
			bs.setData(destBytes);
			bs.toStream(xrefEntry, writer);
		}
		else {

			// Write the reference
			if (writer.hasReference(this)) {
				try {
					// When the writer tracks this destination as an indirect object, its assigned
					// entry replaces the given one and the object definition is opened; the
					// matching end is written after the coordinates.
					xrefEntry = writer.getReference(this);
					PdfInteger.writeReferenceDefinitionBegin(this, xrefEntry, writer);
				} catch (IOException e) {
					PdfExceptions.exception(strings[11], e);
				}
			}
			try {
				writer.getWriter().println("");
				writer.getWriter().indent();
				// A page with an xref entry is written as an indirect reference, its id and
				// generation followed by strings[10]; a page with only an in-memory object goes
				// through writeReferencedObject; a proxy with neither throws.
				if (getPage().getXrefEntry() != null) {
					writer.getWriter().print(getPage().getXrefEntry().getID() + " " + getPage().getXrefEntry().getGeneration() + strings[10]);
				} else if (getPage().getPage() != null) {
					PdfInteger.writeReferencedObject(getPage().getPage(), xrefEntry, writer);
				}
				else {
					throw new PdfException(strings[9]);
                }
                // The fit mode follows the page, matching the array order the constructor parses.
                PdfInteger.writeObject(getFitMode(), xrefEntry, writer, new PdfPropertyInfo());
			} catch (IOException e) {
				PdfExceptions.exception(strings[7], e);
            }
			try {
				
				
				switch (getFitMode()) {
				case XYZ:
					// Each mode writes the same slots the constructor read, in the same order, so
					// a parsed array round-trips slot for slot.
					PdfInteger.writeObject(getLeft().get(), xrefEntry, writer, new PdfPropertyInfo());
					PdfInteger.writeObject(getTop().get(), xrefEntry, writer, new PdfPropertyInfo());
					PdfInteger.writeObject(getZoom().get(), xrefEntry, writer, new PdfPropertyInfo());
					break;
				case FIT_H:
				case FIT_BH:
					PdfInteger.writeObject(getTop().get(), xrefEntry, writer, new PdfPropertyInfo());
					break;
				case FIT_V:
					PdfInteger.writeObject(getLeft().get(), xrefEntry, writer, new PdfPropertyInfo());
					break;
				case FIT_R:
					PdfInteger.writeObject(getLeft().get(), xrefEntry, writer, new PdfPropertyInfo());
					PdfInteger.writeObject(getBottom().get(), xrefEntry, writer, new PdfPropertyInfo());
					PdfInteger.writeObject(getRight().get(), xrefEntry, writer, new PdfPropertyInfo());
					PdfInteger.writeObject(getTop().get(), xrefEntry, writer, new PdfPropertyInfo());
					break;
				default:
					break;
				}
				// Indentation is undone before the closing newline so following output is not left
				// indented.
				writer.getWriter().exdent();
				writer.getWriter().println("");
				// Write the reference
				if (writer.hasReference(this)) {
					PdfInteger.writeReferenceDefinitionEnd(this, xrefEntry, writer);
				}
			} catch (IOException e) {
				PdfExceptions.exception(strings[13], e);
            }
		}

	}

	/**
	 * Resolves this named destination through the catalog's destination
	 * dictionaries. The returned destination is the instance held by the
	 * catalog, not a copy.
	 * 
	 * @param cat
	 *            The catalog
	 * 
	 * @return The destination the name refers to, or null if the name is
	 *         not found.
	 */
	public final ExplicitDestination flattenNamedDestination(Catalog cat) {
		// The Dests dictionary is searched before the Names tree, so a name present in both
		// resolves to the Dests entry; either table being null is skipped.
		ExplicitDestination dest = null;
		if (getDestName() == null) {
			// Only named destinations can be flattened; calling this on a page or byte destination
			// throws.
			throw new PdfException(strings[1]);
        }
		
		if (cat.getDests() != null) {
	        dest = cat.getDests().lookUp(getDestName());
	        if (dest != null) {
	        	return dest;
	        }
		}

		if (cat.getNames() != null && cat.getNames().getDests() != null) {
			dest = cat.getNames().getDests().lookUp(getDestName());
		}
		return dest;
		
	}

	public final boolean isNullDestination() {

		// Coordinates and fit mode are ignored: a destination holding only coordinates still
		// counts as null and toStream writes it as null.
		if (this.getDestBytes() == null && this.getDestName() == null && this.getPage() == null) {
			return true;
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

	public final PageProxy getPage() {
		return page;
	}

	public final void setPage(PageProxy page) {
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
	
	/**
	 * Texts indexed by position, used as exception message prefixes and, at index 10, as the text
	 * written after a page reference.
	 */
	private static final String[] strings;
	static
	{
		String[] decoded = new String[15];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		decoded[4] = decode("");
		decoded[5] = decode("");
		decoded[6] = decode("");
		decoded[7] = decode("");
		decoded[8] = decode("");
		decoded[9] = decode("");
		decoded[10] = decode("");
		decoded[11] = decode("");
		decoded[12] = decode("");
		decoded[13] = decode("");
		decoded[14] = decode("");
		strings = decoded;
	}

	// XORs each character with a key repeating every five positions;
	// the first character is decoded before the length is checked
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int position = 0;
		do
		{
			int key;
			switch (position % 5)
			{
			case 0:
				key = 4;
				break;
			case 1:
				key = 75;
				break;
			case 2:
				key = 72;
				break;
			case 3:
				key = 54;
				break;
			default:
				key = 21;
				break;
			}
			chars[position] = (char) (chars[position] ^ key);
			position++;
		} while (position < chars.length);
		// The result is interned, so equal decoded texts share one String instance.
		return new String(chars).intern();
	}

}
