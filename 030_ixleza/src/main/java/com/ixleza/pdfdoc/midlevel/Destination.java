/*
 * Models a PDF destination and converts it between parsed file objects and writer output. The
 * file-based constructor dereferences the incoming object and fills one kind of target. From an
 * array it takes a page, a fit mode and coordinates. Otherwise it takes a name, raw bytes, or the
 * destination inside an action dictionary, and a null object leaves every target unset. toStream
 * writes the state back: a null object when no target is set, an error when more than one is set.
 * flattenNamedDestination resolves a name target through the document's destination tables.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfExceptions;
import com.ixleza.pdfdoc.internals.NullableValue;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class Destination implements PdfWritable2 {
	/**
	 * Raw byte form of the target, filled from a hex-coded object; toStream treats it, destName
	 * and page as mutually exclusive targets.
	 */
	private byte[] destBytes;
	/**
	 * Gets or sets the name of the dest.
	 */
	private String destName;
	/**
	 * Gets or sets the page.
	 */
	private PageReference page;
	/**
	 * Gets or sets the fit mode.
	 */
	private FitMode fitMode = FitMode.XYZ;
	/**
	 * Gets or sets top.
	 */
	public NullableValue<Double> _top = new NullableValue<Double>(null);
	/**
	 * Gets or sets left.
	 */
	public NullableValue<Double> _left = new NullableValue<Double>(null);
	/**
	 * Gets or sets bottom.
	 */
	public NullableValue<Double> _bottom = new NullableValue<Double>(null);
	/**
	 * Gets or sets right.
	 */
	public NullableValue<Double> _right = new NullableValue<Double>(null);
	/**
	 * Gets or sets zoom.
	 */
	public NullableValue<Double> _zoom = new NullableValue<Double>(null);
	// message texts, stored encoded
	private static final String[] STRINGS = {
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode("")
	};

	/**
	 * XORs each character with a key chosen by its position modulo 5; for example index 7 gives 7
	 * % 5 = 2 and uses the third key. XOR undoes itself, so the same routine reverses the stored
	 * form, and the result is interned so equal texts share one instance.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 119;
					break;
				default:
					key = 47;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Leaves every target unset, so isNullDestination holds until a setter assigns one.
	 */
	public Destination() {
	}

	/**
	 * Parses a destination read from a file; doc supplies the xref table, proxy cache and catalog,
	 * and fileXref is the entry used to convert strings and nested objects.
	 */
	public Destination(final PdfObject obj, final PdfDocument doc, XrefEntry fileXref) {
		// dereference
		AtomicReference<XrefEntry> fileXrefOut = new AtomicReference<XrefEntry>(fileXref);
		// Dereferencing can replace the entry, so the out-holder carries back the one belonging to
		// the object actually found, and later conversions use it.
		PdfObject realObject = doc.dereferenceFileObjectIfNeeded(obj, fileXrefOut);
		fileXref = fileXrefOut.get();
		if (realObject instanceof PdfArray) {
			PdfArray destArray = (PdfArray)realObject;
			final PdfObject pageObject = destArray.get(0);
			if (pageObject instanceof PdfNull) {
				// no page given
				setPage(PageReference.emptyPage(doc));
			} else if (pageObject instanceof PdfObjectDef) {
				PdfObjectDef pageDef = (PdfObjectDef)pageObject;
				// An indirect page is looked up by id and generation, and the page becomes the
				// proxy cached for that xref entry.
				XrefEntry pageXref = doc.getXrefTable().get(pageDef.getId(), pageDef.getGeneration());
				setPage(doc.getProxyCache().getProxy(pageXref));
			} else if (pageObject instanceof PdfNumber) {
				final PdfNumber pageNum = (PdfNumber)destArray.get(0);
				// A non-integral number cannot index a page, so it is rejected before any task is
				// queued.
				if (!pageNum.isInt()) {
					throw new PdfException(STRINGS[2]);
				}
				// page given by number; resolved by a deferred task on the catalog
				Document destDocument = doc.getCatalog();
				// With no catalog nothing is queued and the page stays unset, which toStream then
				// treats as a missing target.
				if (destDocument != null) {
					final int pageIndex = pageNum.getIValue();
					// The constructor does not set the page here; the task receives this
					// destination, the catalog and the zero-based index to assign it later.
					destDocument.getToDo().add(new DestinationTask(this, destDocument, pageIndex, doc, this));
				}
			} else {
				throw new PdfException(STRINGS[4] + pageObject.getClass().getName());
			}
			String fitModeName = null;
			// Element 1 names the fit mode; as() yields null when the element is not a name.
			final PdfName fitNameObj = ReflectionUtil.as(destArray.get(1), PdfName.class);
			if (fitNameObj != null) {
				// regular fit mode, convert to local
				fitModeName = fitNameObj.getValue();
			} else {
				final PdfString fitStringObj = ReflectionUtil.as(destArray.get(1), PdfString.class);
				if (fitNameObj == null) {
					throw new PdfException(STRINGS[6]);
				}
			}
			setFitMode(FitMode.valueof(fitModeName));
			// Parameter positions depend on the mode: XYZ reads left, top, zoom at indexes 2 to 4;
			// FitH and FitBH read top at 2; FitV reads left at 2; FitR reads left, bottom, right,
			// top at 2 to 5. Any other mode reads nothing and keeps the coordinates empty.
			switch (getFitMode()) {
				case XYZ:
					setLeft(readNumber(destArray.get(2)));
					setTop(readNumber(destArray.get(3)));
					setZoom(readNumber(destArray.get(4)));
					break;
				case FIT_H:
					// fall through
				case FIT_BH:
					setTop(readNumber(destArray.get(2)));
					break;
				case FIT_R:
					setLeft(readNumber(destArray.get(2)));
					setTop(readNumber(destArray.get(5)));
					setRight(readNumber(destArray.get(4)));
					setBottom(readNumber(destArray.get(3)));
					break;
				case FIT_V:
					setLeft(readNumber(destArray.get(2)));
					break;
			}
		} else {
			if (realObject instanceof PdfName) {
				setDestName(((PdfName)realObject).getValue());
			} else {
				if (realObject instanceof HexCodec) {
					// A hex-coded string is converted to raw bytes and kept as bytes, not as a
					// name.
					PdfRawBytes bytes = (PdfRawBytes)IntConverter.fromFilePdfObject(doc, (HexCodec)realObject, null, true, fileXref);
					setDestBytes(bytes.getData());
				} else {
					if (realObject instanceof PdfString) {
						setDestName((String)IntConverter.fromFilePdfObject(doc, realObject, null, true, fileXref));
					} else {
						if (realObject instanceof PdfDictionary) {
							// in this case, it should be an action and contain the dest
							final ActionBase action = (ActionBase)ConfigurableObject.fromFilePdfDict(doc, (PdfDictionary)realObject, ActionBase.class, fileXref);
							if (action != null) {
								copyFrom(action.getD());
							} else {
								throw new PdfException(STRINGS[5] + realObject.getClass().getName());
							}
						} else {
							// Only a null-typed object is accepted here; every remaining kind is
							// rejected with its class name in the message.
							if (realObject.getType() == PdfObjectType.NULL) {
								// a null object leaves the destination empty
							} else {
								throw new PdfException(STRINGS[3] + realObject.getClass().getName());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Assigns references rather than duplicating values, so afterwards both objects share the same
	 * page, byte array and NullableValue instances.
	 */
	private void copyFrom(final Destination other) {
		setBottom(other.getBottom());
		setDestBytes(other.getDestBytes());
		setDestName(other.getDestName());
		setFitMode(other.getFitMode());
		setLeft(other.getLeft());
		setPage(other.getPage());
		setRight(other.getRight());
		setTop(other.getTop());
		setZoom(other.getZoom());
	}

	/**
	 * A missing element (null) or a PDF null gives an empty value, so an explicit null coordinate
	 * reads as unset; any other type throws with its type name appended.
	 */
	private NullableValue<Double> readNumber(final PdfObject o) {
		if (o == null || (o instanceof PdfNull)) {
			return new NullableValue<Double>(null);
		} else if (o instanceof PdfNumber) {
			PdfNumber n = (PdfNumber)o;
			return new NullableValue<Double>(n.getValue());
		} else {
			throw new PdfException(STRINGS[0] + o.getType().toString());
		}
	}

	@Override
	public void toStream(XrefEntry xref, final PdfDocumentWriter writer) {
		// With no target set, only a null object is written; fit mode and coordinates are ignored.
		if (isNullDestination()) {
			// just write it out
			try {
				IntConverter.writeObject(null, xref, writer, null);
			} catch (IOException e) {
				PdfExceptions.exception(STRINGS[14], e);
			}
			return;
		}
		// figure out what we have; only one kind of target may be set
		if ((getDestBytes() != null && (getDestName() != null || getPage() != null))
				|| (getDestName() != null && getPage() != null)) {
			throw new PdfException(STRINGS[8]);
		}
		if (getDestBytes() != null) {
			PdfRawBytes bytes = new PdfRawBytes();
			bytes.setData(getDestBytes());
			bytes.toStream(xref, writer);
		} else {
			if (getDestName() != null) {
				try {
					IntConverter.writeName(getDestName(), xref, writer);
				} catch (IOException e) {
					PdfExceptions.exception(STRINGS[12], e);
				}
			} else {
				// When the writer holds a reference for this object, the output is wrapped as an
				// indirect object definition and xref becomes the writer's entry; the matching end
				// follows the parameters.
				if (writer.hasReference(this)) {
					try {
						xref = writer.getReference(this);
						IntConverter.writeReferenceDefinitionBegin(this, xref, writer);
					} catch (IOException e) {
						PdfExceptions.exception(STRINGS[11], e);
					}
				}
				// we ALWAYS write out destination page explicitly
				try {
					writer.getWriter().println("");
					writer.getWriter().indent();
					// write out page
					if (getPage().getXrefEntry() != null) {
						// A page with an xref entry is written directly by ID and generation;
						// otherwise the page object itself is written as a referenced object, and
						// a page with neither throws.
						writer.getWriter().print(getPage().getXrefEntry().getID() + " " + getPage().getXrefEntry().getGeneration() + STRINGS[10]);
					} else {
						if (getPage().getPage() != null) {
							IntConverter.writeReferencedObject(getPage().getPage(), xref, writer);
						} else {
							throw new PdfException(STRINGS[9]);
						}
					}
					// write fit mode
					IntConverter.writeObject(getFitMode(), xref, writer, new WriteContext());
				} catch (IOException e) {
					PdfExceptions.exception(STRINGS[7], e);
				}
				// write out parameters
				try {
					// Uses the same order the constructor reads, so FitR output is left, bottom,
					// right, top and parses back into the same fields.
					switch (getFitMode()) {
						case XYZ:
							IntConverter.writeObject(getLeft().get(), xref, writer, new WriteContext());
							IntConverter.writeObject(getTop().get(), xref, writer, new WriteContext());
							IntConverter.writeObject(getZoom().get(), xref, writer, new WriteContext());
							break;
						case FIT_H:
							// FitH/FitBH only use top
							IntConverter.writeObject(getTop().get(), xref, writer, new WriteContext());
							break;
						case FIT_V:
							// FitV only uses left
							IntConverter.writeObject(getLeft().get(), xref, writer, new WriteContext());
							break;
						case FIT_BH:
							// FitH/FitBH only use top
							IntConverter.writeObject(getTop().get(), xref, writer, new WriteContext());
							break;
						case FIT_R:
							// FitR uses bounding box
							IntConverter.writeObject(getLeft().get(), xref, writer, new WriteContext());
							IntConverter.writeObject(getBottom().get(), xref, writer, new WriteContext());
							IntConverter.writeObject(getRight().get(), xref, writer, new WriteContext());
							IntConverter.writeObject(getTop().get(), xref, writer, new WriteContext());
							break;
					}
					// Balances the indent opened before the page so later output keeps its level.
					writer.getWriter().exdent();
					writer.getWriter().println("");
					if (writer.hasReference(this)) {
						IntConverter.writeReferenceDefinitionEnd(this, xref, writer);
					}
				} catch (IOException e) {
					PdfExceptions.exception(STRINGS[13], e);
				}
			}
		}
	}

	/**
	 * Flatten a destination, resolving NamedDestination pointers.
	 * @param doc The entire document, which may or may not contain this page.
	 * @return Resolved destination, or null if there is no resolution.
	 */
	public final Destination flattenNamedDestination(final Document doc) {
		// Only name targets can be flattened; any other destination throws.
		if (getDestName() == null) {
			throw new PdfException(STRINGS[1]);
		}
		// search for it
		if (doc.getDests() != null) {
			// The Dests dictionary is searched first; a miss there falls through to the Names
			// tree, whose lookup result is returned as is, null included.
			final Destination d = doc.getDests().lookUp(getDestName());
			if (d != null) {
				return d;
			}
		}
		if (doc.getNames() != null) {
			if (doc.getNames().getDests() != null) {
				return doc.getNames().getDests().lookUp(getDestName());
			}
		}
		return null;
	}

	/**
	 * Checks only the three targets; fit mode and coordinates play no part.
	 */
	public final boolean isNullDestination() {
		return getDestBytes() == null && getDestName() == null && getPage() == null;
	}

	public final byte[] getDestBytes() {
		return destBytes;
	}

	public final void setDestBytes(byte[] value) {
		destBytes = value;
	}

	public final String getDestName() {
		return destName;
	}

	public final void setDestName(String value) {
		destName = value;
	}

	public final PageReference getPage() {
		return page;
	}

	public final void setPage(PageReference value) {
		page = value;
	}

	public final FitMode getFitMode() {
		return fitMode;
	}

	public final void setFitMode(FitMode value) {
		fitMode = value;
	}

	/**
	 * Returns the stored instance itself, so callers see the same object later passed to
	 * writeObject.
	 */
	public final NullableValue<Double> getTop() {
		return _top;
	}

	public final void setTop(NullableValue<Double> value) {
		_top = value;
	}

	public final NullableValue<Double> getLeft() {
		return _left;
	}

	public final void setLeft(NullableValue<Double> value) {
		_left = value;
	}

	public final NullableValue<Double> getBottom() {
		return _bottom;
	}

	/**
	 * Bottom is read and written only for FitR.
	 */
	public final void setBottom(NullableValue<Double> value) {
		_bottom = value;
	}

	public final NullableValue<Double> getRight() {
		return _right;
	}

	public final void setRight(NullableValue<Double> value) {
		_right = value;
	}

	public final NullableValue<Double> getZoom() {
		return _zoom;
	}

	/**
	 * Zoom is written only in XYZ mode; other modes ignore it.
	 */
	public final void setZoom(NullableValue<Double> value) {
		_zoom = value;
	}
}
