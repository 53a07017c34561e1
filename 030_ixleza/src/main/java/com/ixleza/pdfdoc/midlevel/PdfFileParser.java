/*
 * Reads a PDF file's cross-reference structure and then loads objects on demand. parsePdfFile must
 * run first. It takes an approximate version from the lexer, moves to the cross-reference
 * position, and walks the Prev chain, collecting one table and one trailer per section, whether
 * classic table or cross-reference stream. The tables are linked in reading order, and the first
 * one becomes xrefTable. The parse methods resolve ids through that chain with a PdfObjectParser
 * that shares the same stream, so every read moves the shared stream position.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfFileParser
{
	private ImageInputStream stream;
	private PdfCharUtil lexer;
	private PdfObjectParser objectLoader;
	private PdfDocument document;
	/**
	 * When true, cross-reference streams are read even if the version is below 1.5.
	 */
	private boolean tolerateErrors;
	/**
	 * Stays 1.0 until parsePdfFile replaces it with the lexer's approximation.
	 */
	private double version = 1.0;
	public double getVersion()
	{
		return version;
	}

	public ImageInputStream getStream()
	{
		return stream;
	}

	private PdfTrailer trailer = null;
	public final PdfTrailer getTrailer()
	{
		return trailer;
	}

	private List<PdfTrailer> allTrailers;
	/** gets a list of all trailers. This is only populated after
	 * parsePdfFile().
	 * */
	public final List<PdfTrailer> getAllTrailers()
	{
		return allTrailers;
	}

	private PdfXrefTable xrefTable;
	public PdfXrefTable getXrefTable()
	{
		return xrefTable;
	}

	/**
	 * No parsing happens here, and objectLoader is only created in parsePdfFile, so the parse
	 * methods need that call first.
	 */
	public PdfFileParser(PdfDocument document, ImageInputStream stream, boolean tolerateErrors)
	{
		this.document = document;
		this.stream = stream;
		this.lexer = new PdfCharUtil(stream);
		this.tolerateErrors = tolerateErrors;
	}

	public void parsePdfFile()
	{
		try
		{
			double approximateVersion = this.lexer.approximateVersion();
			// A negative approximation aborts parsing before any cross-reference work.
			if (approximateVersion < 0)
			{
				throw new PdfParseException(strings[23]);
			}
			this.version = approximateVersion;

			if (!this.lexer.goToXref())
			{
				throw new PdfParseException(strings[25]);
			}

			this.objectLoader = new PdfObjectParser(this.document, this.stream);
			List<PdfTrailer> trailerList = new ArrayList<PdfTrailer>();
			List<PdfXrefTable> xreftables = new ArrayList<PdfXrefTable>();
			// The chain walk starts at whatever position goToXref left the stream at.
			this.readXrefChain(this.stream.getStreamPosition(), trailerList, xreftables);
			// An empty list means the first section gave no table or trailer.
			if (xreftables == null || xreftables.size() == 0)
			{
				throw new PdfParseException(strings[24]);
			}

			this.xrefTable = linkXrefTables(xreftables);
			this.allTrailers = trailerList;
			// Index 0 holds the trailer read at the starting position; later entries come from
			// Prev offsets.
			this.trailer = trailerList.get(0);
		}
		catch (IOException e)
		{
			// IO failures are rethrown as unchecked parse exceptions with the original message
			// appended.
			throw new PdfParseException(strings[22] + e.getMessage());
		}
	}

	private PdfXrefTable linkXrefTables(List<PdfXrefTable> xreftables)
	{
		// Each table points to the one read after it: for sections A, B and C, A.next is B, B.next
		// is C, and A is returned.
		for (int i = 0; i < xreftables.size() - 1; i++)
		{
			xreftables.get(i).setNext(xreftables.get(i + 1));
		}
		return xreftables.get(0);
	}

	public PdfObject parse(int id, int generation)
	{
		// An id with no entry gives null rather than an exception.
		XrefEntry xrefEntry = this.getXrefTable().get(id, generation);
		if (xrefEntry == null)
		{
			return null;
		}
		return parse(xrefEntry);
	}

	public PdfObject parse(XrefEntry xrefEntry)
	{
		try
		{
			// The value returned is read back from the entry after load runs, not taken from load
			// itself.
			this.objectLoader.load(xrefEntry.getID(), xrefEntry.getGeneration(), true);
		}
		catch (IOException e)
		{
			throw new PdfException(strings[6] + xrefEntry.getID() + strings[7] + e.getMessage());
		}
		return xrefEntry.getObj();
	}

	public PdfObject parseFromSpecific(XrefEntry xref) throws IOException
	{
		// Unlike parse, this lets IOException reach the caller.
		return this.objectLoader.loadFromSpecific(xref, true);
	}

	/** follows the chain of cross-reference sections linked by Prev,
	 * collecting each xref table and its trailer */
	private void readXrefChain(long position, List<PdfTrailer> trailerList, List<PdfXrefTable> xreftables) throws IOException
	{
		boolean firstxref = true;
		// Guards against Prev offsets that lead back to a section already read; a repeated
		// position ends the walk without error.
		Set<Long> visitedPositions = new HashSet<Long>();
		// A Prev of zero or below ends the chain.
		while (position > 0)
		{
			if (!visitedPositions.add(position))
			{
				break;
			}
			this.lexer.seekTo(position);
			PdfToken token = this.lexer.getToken();
			if (token == null)
			{
				throw new PdfParseException(strings[3]);
			}

			// If the token is neither strings[4] nor a number, the offset is treated as inexact
			// and findStartXref searches forward for strings[0]; the recovered position is checked
			// against the visited set too.
			if (!token.getText().equals(strings[4]) && token.getTokenType() != TokenType.NUMBER)
			{
				position = findStartXref(position);
				if (!visitedPositions.add(position))
				{
					break;
				}
				this.stream.seek(position);
				token = this.lexer.getToken();
			}

			PdfXrefTable xrefTable = null;
			PdfTrailer t = null;

			// A strings[5] token selects the classic table path; a number token means an object
			// definition holding a cross-reference stream.
			if (token.getText().equals(strings[5]))
			{
				AtomicReference<PdfTrailer> tWrapper = new AtomicReference<PdfTrailer>();
				xrefTable = readXrefTable(position, tWrapper, firstxref);
				t = tWrapper.get();
			}
			// cross-reference streams are only read from version 1.5 on,
			// unless errors are tolerated; otherwise the chain ends here
			else if (this.version >= 1.5 || this.tolerateErrors)
			{
				// Set on every stream section, so the flag reflects the last one read; it can only
				// become true when tolerateErrors is set.
				this.setWasIncorrectVersion(this.version < 1.5);
				if (token.getTokenType() == TokenType.NUMBER)
				{
					XrefSection xrefSection = this.parseXrefSection(position, firstxref);
					if (xrefSection == null)
					{
						break;
					}
					xrefTable = xrefSection.getMLPdfXrefTable();
					xrefTable.setOriginalStreamOffset(position);
					t = xrefSection.getMLPdfTrailer();
				}
				else
				{
					throw new PdfException(strings[2]);
				}
			}

			// Only the first section is read with firstxref true.
			firstxref = false;
			// A section with no table or trailer ends the walk and keeps what was collected so
			// far, including when neither branch ran.
			if (xrefTable == null || t == null)
			{
				break;
			}

			xreftables.add(xrefTable);
			trailerList.add(t);
			// The trailer's Prev becomes the next position to visit.
			position = t.getPrev();
		}
	}

	/** reads the xref table at position and stores the trailer that
	 * follows it in ref */
	private PdfXrefTable readXrefTable(long position, AtomicReference<PdfTrailer> ref, boolean firstxref)
	{
		PdfXrefTable xrefTable = null;
		try
		{
			// The trailer is read next from wherever this constructor leaves the stream.
			xrefTable = new PdfXrefTable(position, this.stream);
		}
		catch (Exception e)
		{
			throw new PdfParseException(strings[21] + e.getMessage());
		}

		try
		{
			ref.set(this.readTrailer(this.stream.getStreamPosition(), firstxref));
		}
		catch (PdfException e)
		{
			// PdfException passes through unchanged; only other failures get the strings[20]
			// prefix.
			throw e;
		}
		catch (Exception e)
		{
			throw new PdfParseException(strings[20] + e.getMessage());
		}
		return xrefTable;
	}

	private PdfTrailer readTrailer(long offset, boolean firstTrailer) throws IOException
	{
		PdfDictionary dictionary = readDictionaryAt(offset);
		if (dictionary == null)
		{
			throw new PdfParseException(strings[8]);
		}
		return PdfTrailer.createFrom(dictionary, firstTrailer);
	}

	/**
	 * Pops objects until one is a dictionary or can be unwrapped from a cross-reference stream
	 * definition; a failed object is skipped and the next one is popped.
	 */
	private PdfDictionary popDictionary()
	{
		Exception firstException = null;
		while (true)
		{
			PdfObject object = null;
			object = this.objectLoader.pop();
			try
			{
				if (object.getType() != PdfObjectType.DICTIONARY)
				{
					object = unwrapXrefStream(object);
				}
				return (PdfDictionary) object;
			}
			catch (Exception e)
			{
				if (firstException == null)
				{
					firstException = e;
				}
				continue;
			}
		}
	}

	private PdfDictionary readDictionaryAt(long offset) throws IOException
	{
		this.stream.seek(offset);
		// The result of run is ignored, and popDictionary works on whatever was pushed.
		this.objectLoader.run();
		return this.popDictionary();
	}

	private XrefSection parseXrefSection(long position, boolean firstxref) throws IOException
	{
		this.stream.seek(position);
		if (!this.objectLoader.run())
		{
			return null;
		}

		// More than one object on the stack means the position did not hold a single object
		// definition.
		if (this.objectLoader.depth() > 1)
		{
			throw new PdfParseException(strings[19]);
		}

		PdfObjectDef t = (PdfObjectDef) this.objectLoader.popAs(PdfObjectType.OBJECT_DEF);
		// XrefSection builds both the table and the trailer from this dictionary and the stream.
		PdfDictionary dict = (PdfDictionary) t.getObject(null);
		XrefSection xrefSection = XrefSection.createFrom(dict, this.stream, firstxref);
		return xrefSection;
	}

	private long findStartXref(long offset) throws IOException
	{
		// The search covers at most 2048 bytes past the current position, clamped to the stream
		// length: at 9000 in a 10000-byte stream, 11048 is cut to 10000.
		long limit = this.stream.getStreamPosition() + 2048;
		if (limit > this.stream.length())
		{
			limit = this.stream.length();
		}
		while (this.stream.getStreamPosition() < limit)
		{
			long offsetBefore = this.stream.getStreamPosition();
			PdfToken obj = this.lexer.getToken();
			if (obj.getText().equals(strings[0]))
			{
				// Returns the offset before the matching token, so the caller can seek back and
				// read it again.
				return offsetBefore;
			}
		}
		throw new PdfParseException(strings[1]);
	}

	/**
	 * Accepts only an object definition whose body is a dictionary with a strings[13] name equal
	 * to strings[15]; the dictionary returned is popped next and must be the only object left on
	 * the stack.
	 */
	private PdfObject unwrapXrefStream(PdfObject stream) throws IOException
	{
		if (stream.getType() != PdfObjectType.OBJECT_DEF)
		{
			throw new PdfParseException(strings[9] + stream.getType().toString());
		}

		PdfObject obj = ((PdfObjectDef) stream).getObject(null);

		if (obj == null)
		{
			throw new PdfParseException(strings[11]);
		}

		if (obj.getType() != PdfObjectType.DICTIONARY)
		{
			throw new PdfParseException(strings[18] + obj.getType().toString());
		}

		PdfObject p = ((PdfDictionary) obj).get(strings[13]);
		if (p == null)
		{
			throw new PdfParseException(strings[16]);
		}

		if (!(p instanceof PdfName))
		{
			throw new PdfParseException(strings[12]);
		}

		PdfName type = (PdfName) p;
		if (!type.getValue().equals(strings[15]))
		{
			throw new PdfParseException(strings[14] + type.getValue());
		}

		if (this.objectLoader.depth() != 1)
		{
			throw new PdfParseException(strings[17] + this.objectLoader.depth());
		}

		PdfObject xrefStreamDictionary = this.objectLoader.pop();
		if (xrefStreamDictionary.getType() != PdfObjectType.DICTIONARY)
		{
			throw new PdfParseException(strings[10] + xrefStreamDictionary.getType().toString());
		}

		return xrefStreamDictionary;
	}

	private boolean wasIncorrectVersion = false;
	public final boolean getWasIncorrectVersion()
	{
		return wasIncorrectVersion;
	}
	public final void setWasIncorrectVersion(boolean value)
	{
		wasIncorrectVersion = value;
	}

	/**
	 * Filled once by the static block; each call site refers to an entry by its fixed index.
	 */
	private static final String[] strings = new String[26];

	static
	{
		// entries are stored masked with a repeating five-value XOR key
		String[] masked = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", ""
		};
		for (int index = 0; index < masked.length; index++)
		{
			strings[index] = unmask(masked[index]);
		}
	}

	/**
	 * Each char is XORed with a key picked by its index modulo 5, so index 7 uses the case 2 key;
	 * the result is interned.
	 */
	private static String unmask(String value)
	{
		char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 5)
			{
				case 0:
					mask = 43;
					break;
				case 1:
					mask = 72;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 68;
					break;
				default:
					mask = 42;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
