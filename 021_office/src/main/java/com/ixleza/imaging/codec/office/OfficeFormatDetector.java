package com.ixleza.imaging.codec.office;

import com.ixleza.products.AtalaInternal;
import java.io.CharConversionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.imageio.stream.ImageInputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

@AtalaInternal
public class OfficeFormatDetector {
	protected static boolean isLegacySubtype(ImageInputStream input, long subTypeUid) throws IOException {
		// office legacy formats are based on compound data structure format
		// with some constants indicating subtype kind
		try {
			long uid = input.readLong();
			if (uid == -3400479537158350111L) {
				// offset 512, read subtype
				input.seek(512);
				long legacyUid = input.readLong();
				return legacyUid == subTypeUid;
			}
			return false;
		} finally {
			input.seek(0);
		}
	}

	protected static boolean isLegacySubtype(ImageInputStream input, int uid) throws IOException {
		// office legacy formats are based on compound data structure format
		// with some signatures indicating subtype kind
		try {
			long compoundUid = input.readLong();
			if (compoundUid == -3400479537158350111L) {
				// offset 512, read subtype
				input.seek(512);
				long legacyUid = 0xFFFFFFFFL & input.readInt();
				return legacyUid == (0xFFFFFFFFL & uid);
			}
			return false;
		} finally {
			input.seek(0);
		}
	}

	protected static boolean isOfficeOpenXml(ImageInputStream stream, String targetName) throws IOException {
		try {
			ZipInputStream zipStream = new ZipInputStream(new ZipSourceStream(stream));

			ZipEntry currentEntry;
			// loop through zip entries
			while ((currentEntry = zipStream.getNextEntry()) != null) {
				if (currentEntry.getName().equals(targetName))
					return true;
			}
			// entry not found
			return false;
		} finally {
			stream.seek(0);
		}
	}

	protected static Boolean isOfficeXml(ImageInputStream stream, String pseudoAttrib) throws IOException {
		try {
			boolean result = false;
			XMLReader reader = XMLReaderFactory.createXMLReader();
			// keep the parser from resolving external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final AtomicBoolean marker = new AtomicBoolean();
			reader.setContentHandler(new ProcessingInstructionMarkerHandler(pseudoAttrib, marker));
			InputSource source = new InputSource(new XmlSourceStream(stream));
			reader.parse(source);
			result = marker.get();
			return result;
		} catch (CharConversionException e) {
			// not valid xml or not an xml file at all
			return false;
		} catch (SAXException e) {
			// not valid xml or some other problem
			return false;
		} finally {
			stream.seek(0);
		}
	}

	protected static Boolean isRtf(ImageInputStream stream) throws IOException {
		try {
			byte bv;
			// stops at the first byte outside the ascii range
			while ((bv = stream.readByte()) >= 0) {
				char bc = (char) bv;
				if (bc == '{')
					continue;
				// skip everything up to the first control word
				if (Character.isWhitespace(bc) || bc != '\\')
					continue;
				// one differing character won't match
				// no read of every character necessary
				if (stream.readByte() != 0x72)
					return false;
				if (stream.readByte() != 0x74)
					return false;
				return stream.readByte() == 0x66;
			}
		} finally {
			stream.seek(0);
		}
		return false;
	}

	protected static Boolean isOasisContentType(ImageInputStream stream, MimeType mimeType) throws IOException {
		try {
			ZipInputStream zipStream = new ZipInputStream(new OasisZipSourceStream(stream));
	
			ZipEntry currentEntry;
			InputStream contentStream;
			// look for the wanted entry
			while( (currentEntry = zipStream.getNextEntry()) != null) {
				if (currentEntry.getName().equals(strings[0]))
					break;
			}
			// entry not found
			if (currentEntry == null)
				return false;
			long currentEntryPos = stream.getStreamPosition() + currentEntry.getCompressedSize();
	
			if (currentEntry.getMethod() == ZipEntry.STORED)
				contentStream = new StoredEntryStream(stream, currentEntryPos, zipStream);
			else
				// assumption is DEFLATED
				contentStream = new InflaterInputStream(zipStream, new Inflater(), (int) currentEntry.getCompressedSize());
			// match the first token of the entry against the expected type
			Scanner s = new Scanner(contentStream).useDelimiter(strings[2]);
			return mimeType.match(s.next());
		} catch (MimeTypeParseException e) {
			throw new IOException(strings[1], e);
		} finally {
			stream.seek(0);
		}
	}
	private static final String[] strings;

	// strings are stored xor-masked with a five-step key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 47;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 75;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 23;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	static {
		String[] s = new String[3];
		s[0] = decode("");
		s[1] = decode("");
		s[2] = decode("");
		strings = s;
	}
}
