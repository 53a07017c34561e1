/*
 * Writes a PDF signature dictionary whose signature value is reserved first as a fixed-size
 * placeholder and filled in after the rest of the file exists. writeProperties writes that
 * placeholder and records stream offsets for its opening delimiter, its hex body and its end, then
 * writes the remaining entries, where the byte-range entry is printed from those offsets. It then
 * registers a deferred task built around this writer. completeWritingHash must run once the file
 * is complete: it fills in the last byte-range length, hashes every byte outside the placeholder,
 * builds a CMS signature and overwrites the placeholder. Offsets and the signing time are the
 * state shared between the two phases.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.digitalsignatures.BaseSignature;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;
import com.ixleza.pdfdoc.internals.DigestUtil;
import com.ixleza.pdfdoc.internals.KeySigner;
import com.ixleza.pdfdoc.internals.MessageDigestHolder;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEREnumerated;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.jce.provider.X509CertParser;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.bouncycastle.x509.util.StreamParsingException;
import org.joda.time.DateTime;

@AtalaInternal
public class PdfSignatureWriter extends PdfDictionaryWriter {
	BaseSignature signature;
	DateTime signingTime;

	/**
	 * Offsets, all taken after flushing: contentsStart is the '<', contentsHexStart the first
	 * placeholder character, contentsHexEnd just past its last one, contentsEnd just past '>', and
	 * byteRangePosition where the final length is printed later.
	 */
	long contentsHexStart;
	long contentsHexEnd;
	long contentsHexLength;
	long contentsStart;
	long contentsEnd;
	long byteRangePosition;
	/**
	 * Reserved size in bytes: a trial signature's length plus 8 bytes of slack.
	 */
	int signatureSize;

	private static final String[] strings = decodeStrings("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");

	public PdfSignatureWriter(BaseSignature sig) {
		signature = sig;
		// Replaced in writeProperties by the writer's signing time.
		signingTime = DateTime.now();
	}

	@Override
	protected void writeProperties(final XrefEntry entry, PdfDocumentWriter writer) throws IOException {
		// The same time goes into the dictionary through setM and into the signed attributes, so
		// the two agree.
		this.signingTime = writer.getSigningTime();
		this.setM(this.signingTime);
		writeSignaturePlaceholder(entry, writer);
		super.writeProperties(entry, writer);

		// Registered only after the whole dictionary is written, so every recorded offset is
		// already set.
		writer.getCloneServices().registerDeferredTask(
			new DeferredTask<>(new SignatureHashTask(this), writer));
	}

	private void writeSignaturePlaceholder(final XrefEntry entry,  PdfDocumentWriter writer) throws IOException {
		try {
			// Placeholder bytes are written with encryption suspended; the finally block resumes
			// it even on failure.
			writer.suspendEncryption();
			IntConverter.writeName(strings[15], entry, writer);
			byte[] bytes = new byte[1024];
			ByteArrayImageInputStream stream = new ByteArrayImageInputStream(bytes);
			// The trial signature over 1024 zero bytes only measures the encoded size, which the
			// real signature must not exceed.
			signatureSize = computeSignature(bytes, stream).length + 8;
			bytes = new byte[this.signatureSize];

			// Each flush before reading the position makes the offset include all text printed so
			// far.
			writer.getWriter().flush();
			contentsStart = writer.getWriter().getBaseStream().getStreamPosition();
			writer.getWriter().print('<');
			writer.getWriter().flush();

			contentsHexStart = writer.getWriter().getBaseStream().getStreamPosition();
			String dummyValue = PdfRawBytes.toPdfString(bytes, false);
			writer.getWriter().print(dummyValue);
			writer.getWriter().flush();
			contentsHexEnd = writer.getWriter().getBaseStream().getStreamPosition();
			contentsHexLength = contentsHexEnd - contentsHexStart;
			writer.getWriter().print('>');
			writer.getWriter().flush();
			contentsEnd = writer.getWriter().getBaseStream().getStreamPosition();
			writer.getWriter().println();
		} finally {
			writer.resumeEncryption();
		}
	}

	@Override
	protected boolean isPropertyCustomStreamed(String id, WriteContext wc) {
		if (strings[9].equals(id))
			return true;
		return super.isPropertyCustomStreamed(id, wc);		
	}

	@Override
	protected boolean writeCustomProperty(String id, Object value, WriteContext wc, HashMap<String, PropertyValue> propMap, XrefEntry entry, PdfDocumentWriter writer) throws IOException {
		// Reports this id as handled without writing anything.
		if (strings[2].equals(id))
			return true;

		if (strings[6].equals(id)) {
			IntConverter.writeName(strings[5], entry, writer);
			// The two numbers printed here match ranges[1] and ranges[2] in completeWritingHash:
			// the length of the first range and the start of the second.
			writer.getWriter().print(strings[4] + contentsStart + " " + (contentsHexEnd + 1) + " ");
			writer.getWriter().flush();
			// Recorded after the trailing space; completeWritingHash seeks here to print the last
			// length once the file end is known.
			byteRangePosition = writer.getWriter().getBaseStream().getStreamPosition();
			writer.getWriter().println(strings[3]);
			return true;
		}
		return super.writeCustomProperty(id, value, wc, propMap, entry, writer);
	}

	// Complete writing the hash (signature) into the original placeholder
	public void completeWritingHash(PdfDocumentWriter writer) throws IOException {
		writer.getWriter().flush();
		long endOfSigValue = writer.getWriter().getBaseStream().getStreamPosition();
		// Length of the second range, from just past '>' to the file end; for example, contentsEnd
		// 1200 and an end of 5000 give 3800.
		long endOfLastBlock = endOfSigValue - contentsEnd;
		try {
			// write the second parameter value (the length to the end of the PDF)
			writer.getWriter().getBaseStream().seek(byteRangePosition);
			// Printed before hashing, because the hashed ranges include this byte-range text.
			writer.getWriter().print(endOfLastBlock);
			writer.getWriter().flush();

			// Start/length pairs: bytes 0 to contentsStart, then endOfLastBlock bytes from
			// contentsHexEnd + 1. This leaves out the placeholder and both delimiters, provided
			// '>' is one byte and so contentsHexEnd + 1 equals contentsEnd.
			long[] ranges = new long[] { 0, (int)contentsStart, (int)contentsHexEnd + 1, (int)endOfLastBlock };
			ImageInputStream inputStream = getContentInfoDataAsStream(ranges, writer.getWriter().getBaseStream(), strings[1]);
			byte[] signature = computeSignature(null, inputStream);
			// The placeholder cannot grow, so a larger signature would overwrite the bytes that
			// follow it.
			if (signature.length > this.signatureSize)
				throw new PdfException(strings[0]);

			//seek back to just after the <
			writer.getWriter().getBaseStream().seek(contentsHexStart);

			//write out the signature
			String sigBytes = PdfRawBytes.toPdfString(signature, false);
			writer.getWriter().print(sigBytes);
			writer.getWriter().flush();
		} finally {
			//seek back to the end
			writer.getWriter().getBaseStream().seek(endOfSigValue);
		}
	}

	/**
	 * Reads ranges as start/length pairs and chains one chunk view per pair into a single stream;
	 * an odd trailing element is ignored.
	 */
	public static ImageInputStream getContentInfoDataAsStream(long[] ranges, ImageInputStream pdfFileStream, String filter) {
		ArrayList<ImageInputStream> ret = new ArrayList<ImageInputStream>(); 
		for (int i = 0; i < ranges.length / 2; i++) {
			long start = ranges[i * 2];
			int len = (int)ranges[i * 2 + 1];
			ret.add(new DataChunkInputStream(pdfFileStream, start, len));
		}
		return new MultiImageInputStream(ret);
	}

	/**
	 * Hashes the stream with the configured digest and puts the hash and signing time into the
	 * signed attributes. The DER encoding of those attributes is signed with the private key, and
	 * that result is passed to the builder, which encodes the CMS data. Any failure becomes a
	 * PdfException carrying the original message.
	 */
	private byte[] computeSignature(byte[] contentInfoData, ImageInputStream dataStream) throws IOException {
		try {
			List<X509CertificateObject> bcCerts = convertCertificates(signature.getCmsInformation().getCertificates());
			PdfContentDigestMethod method = signature.getCmsInformation().getContentDigestMethod();
			MessageDigestHolder digest = DigestUtil.getDigest(method.getHashName());
			CmsSignedDataBuilder builder = new CmsSignedDataBuilder(bcCerts, method);
			byte[] hash = DigestUtil.digest(dataStream, digest);

			// With no OCSP bytes and no certificate bytes, buildSignedAttributes adds no
			// revocation attribute.
			DERSet signedAttrs = buildSignedAttributes(hash, signingTime, /*ocspResponse*/ null, /*parsedCerts*/ null);
			byte[] signedAttrContents = signedAttrs.getEncoded(strings[7]);
			KeySigner signer = new KeySigner(signature.getCmsInformation().getSignerPrivateKey(), method); 

			// The document hash enters the key signature only through the attribute set built
			// above.
			byte[] digestBytes = signer.sign(signedAttrContents);
			builder.setExternalDigest(digestBytes);
			return builder.getEncodedData(hash, signingTime); 
		}
		catch (Exception ex) {
			throw new PdfException(strings[8] + ex.getMessage());
		}
	}

	/**
	 * Re-parses each certificate's encoding into a BouncyCastle object, keeping the input order; a
	 * certificate whose encoding fails is left out.
	 */
	private static List<X509CertificateObject> convertCertificates(List<X509Certificate> certs) throws StreamParsingException {
		ArrayList<X509CertificateObject> ret = new ArrayList<X509CertificateObject>();
		for (X509Certificate cert : certs) {
			X509CertParser certParser = new X509CertParser();
			try {
				certParser.engineInit(new ByteArrayInputStream(cert.getEncoded()));
				ret.add((X509CertificateObject)certParser.engineRead());
			} catch (CertificateEncodingException e) {
			}
		}
		return ret;
	}
	
	/**
	 * Always adds three attributes, each a SEQUENCE of an identifier and a SET of values: two
	 * identifiers, the signing time as UTCTime, and the hash as an OCTET STRING. A fourth,
	 * revocation attribute is added only when there are OCSP bytes or at least one non-null
	 * certificate encoding.
	 */
	private static DERSet buildSignedAttributes(byte[] hash, DateTime signingTime, byte[] ocspResponse, Collection<byte[]> certs) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		ASN1EncodableVector objectIdAttrVector = new ASN1EncodableVector();
		objectIdAttrVector.add(new DERObjectIdentifier(strings[13]));
		objectIdAttrVector.add(new DERSet(new DERObjectIdentifier(strings[12])));
		v.add(new DERSequence(objectIdAttrVector));

		//add time of signing attribute
		ASN1EncodableVector dateAttrVector = new ASN1EncodableVector();
		dateAttrVector.add(new DERObjectIdentifier(strings[14]));
		dateAttrVector.add(new DERSet(new DERUTCTime(signingTime.toDate())));
		v.add(new DERSequence(dateAttrVector));

		//the digest attr
		ASN1EncodableVector mdAttrVector = new ASN1EncodableVector();
		mdAttrVector.add(new DERObjectIdentifier(strings[10]));
		mdAttrVector.add(new DERSet(new DEROctetString(hash)));
		v.add(new DERSequence(mdAttrVector));

		//Revocation information attribute, only added if we have OCSP octets and/or cert info.
		boolean hasCerts = false;
		// An empty or all-null collection leaves hasCerts false.
		if (certs != null) {
			for (byte[] derencoded : certs) {
				if (derencoded != null) {
					hasCerts = true;
					break;
				}
			}
		}
		if (ocspResponse != null || hasCerts) {
			ASN1EncodableVector revocationAttrVector = new ASN1EncodableVector();
			revocationAttrVector.add(new DERObjectIdentifier(strings[11]));

			//make the revocation info attribute
        	ASN1EncodableVector revInfoVector = new ASN1EncodableVector();
        	if (hasCerts) {
        		ASN1EncodableVector vecOfCerts = new ASN1EncodableVector();
        		for (byte[] cert : certs) {
        			if (cert != null) {
        				ASN1InputStream astr = null; 
        				try {
        					astr = new ASN1InputStream(cert);
        					vecOfCerts.add(astr.readObject());
        				} catch (IOException ie) {
        					// unreadable entries are skipped
        				} finally {
        					if (null != astr)
        						try { astr.close(); } catch (IOException ie) { }
        				}
        			}
        		}
        		// Entries that fail to parse are skipped, so this explicitly tagged [0] sequence
        		// can end up empty.
        		revInfoVector.add(new DERTaggedObject(true, 0, new DERSequence(vecOfCerts)));
        	}

        	if (ocspResponse != null) {
        		DEROctetString doctet = new DEROctetString(ocspResponse);
        		ASN1EncodableVector innerRev = new ASN1EncodableVector();
        		ASN1EncodableVector basicParams = new ASN1EncodableVector();
        		basicParams.add(OCSPObjectIdentifiers.id_pkix_ocsp_basic);
        		basicParams.add(doctet);
        		// Response status 0, which the OCSP standard defines as successful, wraps the
        		// basic-response identifier and the raw bytes under explicit tag [0].
        		DEREnumerated derOcspXRespStatus = new DEREnumerated(0);
        		ASN1EncodableVector nestedVector = new ASN1EncodableVector();
        		nestedVector.add(derOcspXRespStatus);
        		nestedVector.add(new DERTaggedObject(true, 0, new DERSequence(basicParams)));
        		innerRev.add(new DERSequence(nestedVector));
        		revInfoVector.add(new DERTaggedObject(true, 1, new DERSequence(innerRev)));
        	}
        	// The SET holds one SEQUENCE with the [0] certificate part, the [1] OCSP part, or
        	// both, in that order.
        	revocationAttrVector.add(new DERSet(new DERSequence(revInfoVector)));
        	v.add(new DERSequence(revocationAttrVector));
		}
		return new DERSet(v);
	}
	
	// package-level access to buildSignedAttributes
    static DERSet getSignedAttributes(byte[] hash, DateTime signingTime, byte[] ocspResponse, Collection certs) {
    	// Unlike computeSignature, callers here can supply OCSP and certificate bytes.
    	return buildSignedAttributes(hash, signingTime, ocspResponse, certs);
    }

	// XOR-decodes the string table with a repeating five-value key
	private static String[] decodeStrings(String... encoded) {
		int[] key = { 29, 26, 57, 94, 2 };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ key[j % key.length]);
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}
}
