/*
 * Signs the document output in two passes around a reserved hole. While the dictionary is
 * serialized, writePlaceholder signs 1024 dummy bytes to size the signature, prints a filler
 * string of that size between '<' and '>' and records stream offsets around it.
 * writeCustomProperty then prints a byte-range array whose last number is left to be patched, and
 * writeProperties registers a deferred task wrapping a HashCompleter for this writer.
 * completeWritingHash, run once the rest of the output exists, seeks back to patch that number,
 * digests the bytes on either side of the hole, signs them through buildSignature and overwrites
 * the filler. The offset fields are shared state that the writing pass must set before completion
 * reads them.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.digitalsignatures.BaseSignature;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;
import com.ixleza.pdfdoc.internals.DigestEngine;
import com.ixleza.pdfdoc.internals.DigestHelper;
import com.ixleza.pdfdoc.internals.DigitalSigner;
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
public class PdfSignatureWriter extends SignatureDictionary {
	
	/**
	 * Stream position just after '<', where the signature's string form starts;
	 * completeWritingHash seeks here to overwrite the filler.
	 */
	long signatureStart;
	long signatureLength;
	/**
	 * Position just after the filler, where '>' goes; signatureEnd+1 is where the second signed
	 * range begins.
	 */
	long signatureEnd;
	/**
	 * Position in the byte-range array where the length of the second range is printed later.
	 */
	long byteRangeOffset;	
	/**
	 * Size of the dummy signature plus 8 bytes of slack; a real signature longer than this is
	 * rejected.
	 */
	int placeholderSize;
	BaseSignature signature;
	/**
	 * Position of '<', which is also the length of the first signed range starting at offset 0.
	 */
	long contentsOffset; 
	/**
	 * Position just after '>'; everything from here to the end of the output forms the second
	 * signed range.
	 */
	long endOffset;
	/**
	 * Set to now on construction but replaced by the writer's time in writeProperties; it is the
	 * time placed in the signed attributes and the PKCS#7 data.
	 */
	DateTime signingTime;
	private static final String[] STRINGS;

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			STRINGS[i] = decode(encoded[i]);
		}
	}

	// Strings are stored XOR-masked and unmasked when the class is loaded.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 73;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 123;
					break;
				case 3:
					key = 103;
					break;
				default:
					key = 124;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}


	public PdfSignatureWriter(BaseSignature signature) {
		super();
		this.signature = signature;
		signingTime = DateTime.now();
	}

	@Override
	protected void writeProperties(XrefEntry entry, PdfDocumentWriter writer)
			throws IOException {
		
		// Taking the writer's signing time keeps the dictionary and the signature built later on
		// the same instant.
		signingTime = writer.getSigningTime();
		this.setM(signingTime);

		// Must run before super.writeProperties, because the byte-range property written there
		// prints contentsOffset and signatureEnd, which only the placeholder step sets.
		this.writePlaceholder(entry, writer);
		super.writeProperties(entry, writer);
		// Defers hashing until the whole output is written, since the second signed range reaches
		// to its end.
		writer.getCloneServices().registerDeferredTask(
				new DeferredTask<>(new HashCompleter(this),
						writer));				
	}

	private void writePlaceholder(XrefEntry entry, PdfDocumentWriter writer) throws IOException {
			
		try
		{
			// Encryption is suspended so the filler and its later overwrite stay byte-for-byte as
			// printed; the finally block resumes it even if signing throws.
			writer.suspendEncryption();
			ObjectCodec.writeName(STRINGS[13], entry, writer);
			// Sign dummy data once to learn how much room the real signature needs.
			byte[] placeholder = new byte[1024];
			// The dummy signature is built with the real certificates and key, so its length
			// estimates the real one. For example, a 3000-byte dummy reserves 3008 bytes.
			placeholderSize = this.buildSignature(placeholder, new ByteArrayImageInputStream(placeholder)).length + 8;
			byte[] filler = new byte[placeholderSize];
			// Each flush precedes getStreamPosition so the recorded offset includes everything
			// printed so far.
			writer.getWriter().flush();
			contentsOffset = writer.getWriter().getBaseStream().getStreamPosition();
			writer.getWriter().print('<');
			writer.getWriter().flush();
			signatureStart = writer.getWriter().getBaseStream().getStreamPosition();
			// The filler's string form occupies the exact span that the real signature's string
			// later overwrites.
			String str = DestinationBytes.toPdfString(filler, false);
			writer.getWriter().print(str);
			writer.getWriter().flush();
			signatureEnd = writer.getWriter().getBaseStream().getStreamPosition();
			signatureLength = signatureEnd - signatureStart;
			writer.getWriter().print('>');
			writer.getWriter().flush();
			endOffset = writer.getWriter().getBaseStream().getStreamPosition();
			writer.getWriter().println();
		}
		finally
		{
			writer.resumeEncryption();
		}

	}

	@Override
	protected boolean isPropertyCustomStreamed(String propertyName,
			PropertyInfo propertyInfo) {
		// Marks this property as written by writeCustomProperty instead of the default
		// serialization.
		if(STRINGS[0].equals(propertyName))
			 return true;
		return super.isPropertyCustomStreamed(propertyName, propertyInfo);
	}

	@Override
	protected boolean writeCustomProperty(String propertyName, Object value,
			PropertyInfo propertyInfo, HashMap<String, PdfValue> dict,
			XrefEntry entry, PdfDocumentWriter writer) throws IOException {
		// Returning true without printing anything leaves this property out of the dictionary
		// output.
		if (STRINGS[9].equals(propertyName))
		{
			return true;
		}
		if (STRINGS[8].equals(propertyName)) {
			ObjectCodec.writeName(STRINGS[7], entry, writer);
			// Prints the first range (0 to contentsOffset) and the start of the second. With
			// contentsOffset 1000 and signatureEnd 9000 this prints "1000 9001 ", skipping the '>'
			// byte's predecessor span.
			writer.getWriter().print(STRINGS[10] + contentsOffset + " " + (signatureEnd+1) + " ");
			writer.getWriter().flush();
			// Remembers where the second range's length goes; the text printed next only holds
			// that spot until completeWritingHash overwrites it.
			byteRangeOffset = writer.getWriter().getBaseStream().getStreamPosition();
			writer.getWriter().println(STRINGS[6]);
			return true;
		}
		return super.writeCustomProperty(propertyName, value, propertyInfo, dict, entry, writer);
	}

	
	// Fills in the last byte range value, then signs the covered ranges and writes the result into the reserved placeholder.
	public void completeWritingHash(PdfDocumentWriter writer) throws IOException {
		writer.getWriter().flush();
		long currentOffset = writer.getWriter().getBaseStream().getStreamPosition();
		// Bytes after '>' up to the current end. For example, endOffset 9002 and currentOffset
		// 20000 give 10998.
		long remainingBytes = currentOffset - this.endOffset;
		try
		{
			writer.getWriter().getBaseStream().seek(byteRangeOffset);
			writer.getWriter().print(remainingBytes);
			writer.getWriter().flush();
			// Offset/length pairs covering everything except the '<'…'>' hole: [0, contentsOffset)
			// and remainingBytes bytes starting at signatureEnd+1.
			long[] byteRange = new long[] { 0l, (int) contentsOffset, (int) (signatureEnd+1), (int) remainingBytes };
			ImageInputStream iis = getContentInfoDataAsStream(byteRange, writer.getWriter().getBaseStream(), STRINGS[12]);
			byte[] contents = buildSignature(null, iis);
			// A real signature larger than the reserved room would spill past '>', so it is
			// refused; a shorter one leaves the remaining filler in place.
			if(contents.length > placeholderSize)
				throw new PdfException(STRINGS[11]);
			writer.getWriter().getBaseStream().seek(signatureStart);
			String str = DestinationBytes.toPdfString(contents, false);
			writer.getWriter().print(str);
			writer.getWriter().flush();
		} finally
		{
			// Restores the end position so later writing appends after the already-written output.
			writer.getWriter().getBaseStream().seek(currentOffset);
		}
	}
	/**
	 * Builds one bounded view per offset/length pair and chains them into a single stream; a
	 * trailing unpaired element is ignored, and each length is cast to int.
	 */
	public static ImageInputStream getContentInfoDataAsStream(long[] byteRange, ImageInputStream stream, String tempFilePrefix) {
			ArrayList<ImageInputStream> segments = new ArrayList<ImageInputStream>();

            for (int i = 0; i < (byteRange.length / 2); i++) {
            	BoundedImageInputStream segment = new BoundedImageInputStream(stream, byteRange[2 * i], (int) byteRange[2 * i + 1]);
                segments.add(segment);
            }
            return new ConcatenatedImageInputStream(segments);
        }
	
	/**
	 * Digests the stream, wraps the digest and signingTime in signed attributes, signs their
	 * encoding with the signer's private key and hands that to Pkcs7SignatureBuilder as the
	 * external digest. Any failure is rethrown as a PdfException carrying the cause's message.
	 */
	private byte[] buildSignature(byte[] buffer, ImageInputStream stream)
			throws IOException {
	
		try
		{
			List<X509CertificateObject> certificates = PdfSignatureWriter.parseCertificates(signature.getCmsInformation()
					.getCertificates());
			PdfContentDigestMethod digestMethod = signature.getCmsInformation().getContentDigestMethod();
			DigestEngine digest = DigestHelper.getDigest(digestMethod
					.getHashName());
			Pkcs7SignatureBuilder builder = new Pkcs7SignatureBuilder(certificates, digestMethod);
			byte[] contentDigest = DigestHelper.digest(stream, digest);
			DateTime signingTime = this.signingTime;
	        byte[] signedAttributes = PdfSignatureWriter.buildCmsContent(contentDigest, signingTime, null, null).getEncoded(STRINGS[14]);
	        builder.setExternalDigest(new DigitalSigner(signature.getCmsInformation().getSignerPrivateKey(), digestMethod).sign(signedAttributes));
	        return builder.getEncodedData(contentDigest, signingTime);
			
		} catch(Exception ex) {
			throw new PdfException(STRINGS[15] + ex.getMessage());
		}
	}
	/**
	 * Re-parses each certificate from its encoding into a BouncyCastle object; a certificate whose
	 * encoding cannot be read is skipped, so the result may be shorter than the input, and empty
	 * for empty input.
	 */
	private static List<X509CertificateObject> parseCertificates(List<X509Certificate> certificates) throws StreamParsingException {			                   
		ArrayList<X509CertificateObject> certs = new ArrayList<X509CertificateObject>();
		for (X509Certificate x509 : certificates) {
	        X509CertParser parser = new X509CertParser();
	        
	        try {
	        	parser.engineInit(new ByteArrayInputStream(x509.getEncoded()));	        	
	        	X509CertificateObject certificate = (X509CertificateObject)parser.engineRead();
	        	certs.add(certificate);		    			            		   	
			} catch (CertificateEncodingException e) {
				
			}            	
		}
		return certs;
	}
	/**
	 * Builds the content-type, signing-time and message-digest attributes, each as an OID followed
	 * by a one-element set. A revocation attribute is added only when ocspData is non-null or
	 * certificateList holds a non-null entry. buildSignature passes null for both, so it always
	 * gets three attributes.
	 */
	private static DERSet buildCmsContent(byte[] data, DateTime signingTime, byte[] ocspData, Collection<byte[]> certificateList) {
        ASN1EncodableVector signedAtts = new ASN1EncodableVector();
        
        ASN1EncodableVector contentTypeDerset = new ASN1EncodableVector(); 
        contentTypeDerset.add(new DERObjectIdentifier(STRINGS[4]));
        contentTypeDerset.add( new DERSet(new DERObjectIdentifier(STRINGS[3])));
        signedAtts.add(new DERSequence(contentTypeDerset));
        
        ASN1EncodableVector signingTimeDerset = new ASN1EncodableVector(); 
        signingTimeDerset.add(new DERObjectIdentifier(STRINGS[5]));
        signingTimeDerset.add(new DERSet(new DERUTCTime(signingTime.toDate())));
        signedAtts.add(new DERSequence(signingTimeDerset));
        
        ASN1EncodableVector messageDerset = new ASN1EncodableVector();   
        messageDerset.add(new DERObjectIdentifier(STRINGS[1]));
        messageDerset.add(new DERSet(new DEROctetString(data))); 
        signedAtts.add(new DERSequence(messageDerset));
        
        boolean hasCrls = false;
        if (certificateList != null) {
            for (byte[] bi : certificateList)
                if (bi != null) {
                    hasCrls = true;
                    break;
                }
        }
        if (ocspData != null || hasCrls)
        {
            ASN1EncodableVector authAttribDerset = new ASN1EncodableVector();
            authAttribDerset.add(new DERObjectIdentifier(STRINGS[2]));

            ASN1EncodableVector revocationAttributes = new ASN1EncodableVector();
            // CRL entries that fail to parse are silently dropped; the parsed ones go under tag
            // [0].
            if (hasCrls) {
                ASN1EncodableVector crlattributes = new ASN1EncodableVector();
                for (byte[] bi : certificateList) {
                    if (bi == null)
                        continue;

                    ASN1InputStream ais = null;
                    try {
                        ais = new ASN1InputStream(bi);
                        crlattributes.add(ais.readObject());
                    } catch(IOException e) {
                    } finally {
                        try {
                            if (ais != null)
                                ais.close();
                        } catch(IOException ioe) {
                        	
                        }
                    }
                }
                revocationAttributes.add(new DERTaggedObject(true, 0, new DERSequence(crlattributes)));
            }
            // The OCSP bytes are wrapped as a basic response with status 0 and placed under tag
            // [1].
            if (ocspData != null) {
                DEROctetString doctet = new DEROctetString(ocspData);
                ASN1EncodableVector ocspResponse = new ASN1EncodableVector();
                ASN1EncodableVector basicOcspResponse = new ASN1EncodableVector();
                basicOcspResponse.add(OCSPObjectIdentifiers.id_pkix_ocsp_basic);
                basicOcspResponse.add(doctet);
                DEREnumerated den = new DEREnumerated(0);
                ASN1EncodableVector ocspResp = new ASN1EncodableVector();
                ocspResp.add(den);
                ocspResp.add(new DERTaggedObject(true, 0, new DERSequence(basicOcspResponse)));
                DERSequence seq = new DERSequence(ocspResp);
                ocspResponse.add(seq);

                revocationAttributes.add(new DERTaggedObject(true, 1, new DERSequence(ocspResponse)));
            }
            authAttribDerset.add(new DERSet(new DERSequence(revocationAttributes)));
            signedAtts.add(new DERSequence(authAttribDerset));
        }
        return new DERSet(signedAtts);
    }
	
	/**
	 * Package-level entry point to buildCmsContent that accepts an untyped collection.
	 */
	static DERSet createCmsContent(byte[] data, DateTime signingTime, byte[] ocspData, Collection certificateList) throws CertificateEncodingException {
		return buildCmsContent(data, signingTime, ocspData, certificateList);
	}
}
