/*
 * Writes a PDF signature dictionary whose signature bytes can only be known after the rest of the
 * file exists. writeProperties reserves a hex-string placeholder sized from a trial signature and
 * records stream offsets around it; writeCustomProperty writes the byte range with the final
 * length left open; and completeWritingHash later seeks back to fill in that length and the real
 * signature. The trial and final signatures share signingTime, which writeProperties takes from
 * the writer. The recorded offsets are valid only if these steps run in that order on one stream.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.digitalsignatures.BaseSignature;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;
import com.ixleza.pdfdoc.internals.DigestEngine;
import com.ixleza.pdfdoc.internals.DigestUtil;
import com.ixleza.pdfdoc.internals.PdfDigestSigner;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * Defines the Signature (dictionary) for a PDF signature
 */
@AtalaInternal
public class SignatureDictionaryProperty extends PdfProperty {
    /**
     * Bytes in the reserved placeholder: the trial signature's length plus 8.
     */
    int placeholderSize;
    /**
     * Stream offset where the still-unknown last byte-range length must later be printed.
     */
    long byteRangeEnd;
    /**
     * Offset of the '<' that opens the placeholder; it is also the length of the first signed
     * range.
     */
    long byteRangeStart;
    long hexEnd;
    long hexLength;
    /**
     * Offsets just after '<' (hexStart), just after the hex digits (hexEnd), and just after '>'
     * (streamEnd).
     */
    long hexStart;
    long streamEnd;
    DateTime signingTime; // note: the time is sealed in the signature
    BaseSignature signature;

    public SignatureDictionaryProperty(BaseSignature signature) {
        this.signature = signature;
        // Replaced by the writer's signing time in writeProperties, so this value only stands
        // until the dictionary is written.
        signingTime = DateTime.now();
    }

    @Override
    protected void writeProperties(PdfObjectContext context, PdfFileWriter writer) throws IOException {
        // Setting the time before the trial signature keeps the placeholder size and the final
        // signature built on the same timestamp.
        this.signingTime = writer.getSigningTime();
        this.setM(signingTime);
        writeSignaturePlaceholder(context, writer);
        super.writeProperties(context, writer);
        //Register a deferred task that completes the signature later.
        writer.getCloneServices().registerDeferredTask(new DeferredTask<>(
                new SignatureFinalizer(this), writer));
    }

    /**
     * Writes the signature placeholder for the signature.
     */
    private void writeSignaturePlaceholder(PdfObjectContext context, PdfFileWriter writer) throws IOException {
        try {
            // Encryption is paused so the placeholder and its offsets refer to raw bytes; the
            // finally block resumes it even if writing fails.
            writer.suspendEncryption();
            DestinationIo.writeName(lookupStrings[13], context, writer);
            byte[] buffer = new byte[1024];
            // A throwaway signature over 1024 zero bytes gives the encoded CMS length that the
            // placeholder must hold.
            int signSize = computeSignatureBytes(buffer, new ByteArrayImageInputStream(buffer)).length;
            placeholderSize = signSize + 8;
            byte[] placeholder = new byte[placeholderSize];
            // Each position read is preceded by a flush so the base stream offset includes
            // everything printed so far.
            writer.getWriter().flush();
            byteRangeStart = writer.getWriter().getBaseStream().getStreamPosition();
            writer.getWriter().print('<');
            writer.getWriter().flush();
            hexStart = writer.getWriter().getBaseStream().getStreamPosition();
            String hex = ByteArrayObject.toPdfString(placeholder, false);
            writer.getWriter().print(hex);
            writer.getWriter().flush();
            hexEnd = writer.getWriter().getBaseStream().getStreamPosition();
            hexLength = hexEnd - hexStart;
            writer.getWriter().print('>');
            writer.getWriter().flush();
            streamEnd = writer.getWriter().getBaseStream().getStreamPosition();
            writer.getWriter().println();
        } finally {
            writer.resumeEncryption();
        }
    }

    @Override
    protected boolean isPropertyCustomStreamed(String name, FieldDescriptor that) {
        if (lookupStrings[12].equals(name)) return true;
        return super.isPropertyCustomStreamed(name, that);
    }

    @Override
    protected boolean writeCustomProperty(String name, Object value, FieldDescriptor fd, HashMap<String, PdfValue> members, PdfObjectContext context, PdfFileWriter writer) throws IOException {
        if (lookupStrings[8].equals(name)) {
            return true;
        }
        if (lookupStrings[7].equals(name)) {
            DestinationIo.writeName(lookupStrings[6], context, writer);
            // The range reads 0, byteRangeStart, hexEnd + 1, and hexEnd + 1 equals streamEnd
            // because '>' is one character, so the second range starts right after the
            // placeholder.
            writer.getWriter().print(lookupStrings[5] + byteRangeStart + " " + (hexEnd + 1) + " ");
            writer.getWriter().flush();
            // The last length is not known yet; this offset is where completeWritingHash will
            // later print it.
            byteRangeEnd = writer.getWriter().getBaseStream().getStreamPosition();
            writer.getWriter().println(lookupStrings[9]);
            return true;
        }
        return super.writeCustomProperty(name, value, fd, members, context, writer);
    }

    public void completeWritingHash(PdfFileWriter writer) throws IOException {
        writer.getWriter().flush();
        long streamPos = writer.getWriter().getBaseStream().getStreamPosition();
        // For example, with streamEnd 9011 and the stream at 12000, the last range is 2989 bytes
        // long.
        long lengthOfLastPart = streamPos - streamEnd;
        try {
            // The length is printed in place over the bytes written at byteRangeEnd, after which
            // the digest is taken over the file as it now stands.
            writer.getWriter().getBaseStream().seek(byteRangeEnd);
            writer.getWriter().print(lengthOfLastPart);
            writer.getWriter().flush();
            // The array is read as start/length pairs: [0, byteRangeStart) and [hexEnd + 1, hexEnd
            // + 1 + lengthOfLastPart), so everything except the placeholder is signed; with
            // byteRangeStart 5000 and hexEnd 9010 that is bytes 0–4999 and 9011–11999.
            byte[] signBytes = computeSignatureBytes(null, getContentInfoDataAsStream(
                    new long[] {
                            0,
                            (int)byteRangeStart,
                            (int)(hexEnd + 1),
                            (int)lengthOfLastPart
                    },
                    writer.getWriter().getBaseStream(), lookupStrings[11]));
            // A signature longer than the reserved bytes could not fit without shifting every
            // later offset, so writing stops with an error.
            if (signBytes.length > placeholderSize) {
                throw new PdfException(lookupStrings[10]);
            }
            // The real signature overwrites the placeholder from its first digit; a shorter
            // signature leaves the remaining zero digits in place.
            writer.getWriter().getBaseStream().seek(hexStart);
            String hex = ByteArrayObject.toPdfString(signBytes, false);
            writer.getWriter().print(hex);
            writer.getWriter().flush();
        } finally {
            // Returns to the end of the written data whether or not signing succeeded, so later
            // output is not written into the middle of the file.
            writer.getWriter().getBaseStream().seek(streamPos);
        }
    }

    /**
     * Each pair becomes a bounded view of the same stream, and the views are read back to back; an
     * odd trailing element is ignored, and lengths are cast to int.
     */
    public static ImageInputStream getContentInfoDataAsStream(long [] byteRange, ImageInputStream has, String s) {
        ArrayList cs = new ArrayList<>();
        for (int i = 0; i < byteRange.length/2; i++) {
            long start = byteRange[i*2];
            int length = (int)byteRange[i*2+1];
            cs.add(new BoundedImageInputStream(has, start, length));
        }
        return new ConcatenatedStream(cs);
    }

    /**
     * Digests the content stream, builds the signed attributes from that digest and the signing
     * time, DER-encodes and signs them with the signer's private key, and then encodes the CMS
     * with that external signature; any failure is rethrown as a PdfException carrying the cause's
     * message.
     */
    private byte[] computeSignatureBytes(byte[] ar, ImageInputStream contentSource) throws IOException {
        try {
            List<X509CertificateObject> certs = toCertificateObjects(signature.getCmsInformation().getCertificates());
            PdfContentDigestMethod method = signature.getCmsInformation().getContentDigestMethod();
            DigestEngine contentDigester = DigestUtil.getDigest(method.getHashName());
            CmsSignedData cms = new CmsSignedData(certs, method);
            byte[] contentMessageDigest = DigestUtil.digest(contentSource, contentDigester);
            // get the signing time
            DateTime signingTime = this.signingTime;
            DERSet signedSet = buildSignedDataSet(contentMessageDigest, signingTime, null, null);
            byte[] dataToSign = signedSet.getEncoded(SignatureDictionaryProperty.lookupStrings[15]);
            cms.setExternalDigest(new PdfDigestSigner(
                    signature.getCmsInformation().getSignerPrivateKey(),
                    method).sign(dataToSign));
            byte[] encodedCms = cms.getEncodedData(contentMessageDigest, signingTime);
            return encodedCms;
        } catch (Exception x) {
            throw new PdfException(lookupStrings[14] + x.getMessage());
        }
    }

    /**
     * Re-parses each certificate from its encoded form into a BouncyCastle certificate object; a
     * certificate whose encoding fails is skipped, so the list can be shorter than the input.
     */
    private static List<X509CertificateObject> toCertificateObjects(List<X509Certificate> certificates) throws StreamParsingException {
        ArrayList<X509CertificateObject> converted = new ArrayList<>();
        for (X509Certificate certificate : certificates) {
            X509CertParser parser = new X509CertParser();
            try {
                byte[] encoded = certificate.getEncoded();
                parser.engineInit(new ByteArrayInputStream(encoded));
                X509CertificateObject certificateObject = (X509CertificateObject) parser.engineRead();
                converted.add(certificateObject);
            } catch (CertificateEncodingException e) {
                // Skip this one
            }
        }
        return converted;
    }

    /**
     * Gives other classes in the package access to the private attribute builder.
     */
    static DERSet buildSignedData(byte[] messageDigest, DateTime signingTime, byte[] ocspData, Collection ocspCertData) {
        return buildSignedDataSet(messageDigest, signingTime, ocspData, ocspCertData);
    }

    /**
     * Builds the signed data set.
     */
    private static DERSet buildSignedDataSet(byte[] messageDigest, DateTime signingTime, byte[] ocspData, Collection ocspCertData) {
        // Three attributes are always added, each a sequence of an identifier and a one-element
        // set: the first with a constant identifier value, the second with the signing time, and
        // the third with the message digest.
        ASN1EncodableVector v = new ASN1EncodableVector();
        {
            ASN1EncodableVector attributesSet = new ASN1EncodableVector();
            attributesSet.add(new DERObjectIdentifier(lookupStrings[3]));
            attributesSet.add(new DERSet(new DERObjectIdentifier(lookupStrings[2])));
            v.add(new DERSequence(attributesSet));
        }

        {
            ASN1EncodableVector attributesSet = new ASN1EncodableVector();
            attributesSet.add(new DERObjectIdentifier(lookupStrings[0]));
            attributesSet.add(new DERSet(new DERUTCTime(signingTime.toDate()))); // use a UTCTime
            v.add(new DERSequence(attributesSet));
        }
        {
            ASN1EncodableVector attributesSet = new ASN1EncodableVector();
            attributesSet.add(new DERObjectIdentifier(lookupStrings[4]));
            attributesSet.add(new DERSet(new DEROctetString(messageDigest)));
            v.add(new DERSequence(attributesSet));
        }
        // Only checks whether any element is non-null; a collection of nulls counts as having no
        // certificates.
        boolean hasOcspCert = false;
        if (ocspCertData != null) {
            Iterator it = ocspCertData.iterator();
            while(it.hasNext()) {
                byte[] bytes = (byte[]) it.next();
                if (bytes != null) {
                    hasOcspCert = true;
                    break;
                }
            }
        }
        // A fourth attribute is added only when response data or at least one non-null certificate
        // byte array is present.
        if (ocspData != null || hasOcspCert) {
            ASN1EncodableVector issuers = new ASN1EncodableVector();
            issuers.add(new DERObjectIdentifier(lookupStrings[1]));
            ASN1EncodableVector detail = new ASN1EncodableVector();
            if (hasOcspCert) {
                ASN1EncodableVector certs = new ASN1EncodableVector();
                // Null entries and entries that fail to parse as ASN.1 are skipped; the parsed
                // ones go under explicit tag [0].
                for (byte[] bytes : ((Collection<byte[]>) ocspCertData)) {
                    if (bytes == null) {
                        continue;
                    }
                    ASN1InputStream in = new ASN1InputStream(bytes);
                    try {
                        certs.add(in.readObject());

                    } catch (IOException e) {
                        // just skip the certificate:
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }

                }
                detail.add( new DERTaggedObject(true, 0, new DERSequence(certs)));
            }

            if (ocspData != null) {
                DEROctetString o = new DEROctetString(ocspData);

                ASN1EncodableVector dsq = new ASN1EncodableVector();
                ASN1EncodableVector ocspResponse = new ASN1EncodableVector();
                ocspResponse.add(OCSPObjectIdentifiers.id_pkix_ocsp_basic);
                ocspResponse.add(o);

                // Wraps the response bytes as a basic OCSP response with status 0, inside a
                // one-element sequence under explicit tag [1].
                DEREnumerated status = new DEREnumerated(0);

                ASN1EncodableVector v2 = new ASN1EncodableVector();
                v2.add(status);
                v2.add(new DERTaggedObject(true, 0, new DERSequence(ocspResponse)));

                dsq.add(new DERSequence(v2));
                detail.add( new DERTaggedObject(true, 1, new DERSequence(dsq)));

            }

            issuers.add(new DERSet(new DERSequence(detail)));
            v.add(new DERSequence(issuers));
        }
        return new DERSet(v);
    }

    private static final String[] lookupStrings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

}
