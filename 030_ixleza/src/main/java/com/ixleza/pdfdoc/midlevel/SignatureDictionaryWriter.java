/*
 * Writes a signature dictionary whose contents can only be filled in once the rest of the file
 * exists. While the dictionary is written, it reserves a contents string sized from a trial
 * signature, records the stream positions around it, and writes a byte range whose last value is
 * left open. completeWritingHash later prints that value and hashes the two ranges on either side
 * of the contents. It then signs the DER signed attributes and overwrites the reserved space with
 * the result.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.digitalsignatures.BaseSignature;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;
import com.ixleza.pdfdoc.internals.DigestAlgorithm;
import com.ixleza.pdfdoc.internals.DigestSupport;
import com.ixleza.pdfdoc.internals.PdfSigner;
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
public class SignatureDictionaryWriter extends SignatureDictionary
{
    long contentsStart;
    long contentsLength;
    long contentsEnd;
    long byteRangeValuePosition;//position of the last byte range value
    /**
     * Size of the trial signature plus 8 slack bytes; the final signature may not be longer than
     * this.
     */
    int reservedSize;
    BaseSignature signature;
    long byteRangeStart;//position of the opening '<' of the contents
    long signatureEnd;//position after the closing '>' of the contents
    /**
     * The same time goes into the M entry and into the signed attributes of both the trial and the
     * final signature.
     */
    DateTime signingTime;
    private static final String[] strings;

    static {
        // Decodes the string table; each character is XOR-ed with a five-value key.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        int[] key = { 99, 111, 44, 64, 54 };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
            }
            strings[index] = new String(chars).intern();
        }
    }
    
    public SignatureDictionaryWriter(BaseSignature signature)
    {
        this.signature = signature;
        signingTime = DateTime.now();
    }

    @Override
    protected void writeProperties(CrossRefEntry selfCrossRef, PdfDocumentWriter w) throws IOException {
        // The placeholder is written before the base properties so its positions are set before
        // the byte range entry prints them. The final hash needs the rest of the file, so it is
        // left to a deferred task that holds this object and the writer.
        signingTime = w.getSigningTime();
        setM(signingTime);
        writeSignaturePlaceholder(selfCrossRef, w);
        super.writeProperties(selfCrossRef, w);
        w.getCloneServices().registerDeferredTask(new DeferredTask<>(new SignatureHashCompleter(this), w));
    }

    private void writeSignaturePlaceholder(CrossRefEntry selfCrossRef, PdfDocumentWriter w) throws IOException
    {
        try {
            // Encryption is suspended so the reserved string and the recorded positions refer to
            // raw file bytes; the finally block resumes it even on failure.
            w.suspendEncryption();

            PdfNameWriter.writeName(strings[15], selfCrossRef, w);
            // A trial signature built the same way over 1024 zero bytes gives the expected size of
            // the real one.
            byte[] empty = new byte[1024];
            byte[] contentInfo = buildSignatureContents(empty,
                    new ByteArrayImageInputStream(empty));
            reservedSize = contentInfo.length;
            reservedSize = reservedSize + 8;
            byte[] reservedP7 = new byte[reservedSize];
            // Flushing before each getStreamPosition call makes the position include text the
            // writer still holds.
            w.getWriter().flush();
            byteRangeStart = w.getWriter().getBaseStream().getStreamPosition();
            w.getWriter().print('<');
            w.getWriter().flush();
            contentsStart = w.getWriter().getBaseStream().getStreamPosition();
            String contentString = PdfRawStream.toPdfString(reservedP7, false);
            w.getWriter().print(contentString);
            w.getWriter().flush();
            contentsEnd = w.getWriter().getBaseStream().getStreamPosition();
            contentsLength = contentsEnd - contentsStart;
            w.getWriter().print('>');
            w.getWriter().flush();
            signatureEnd = w.getWriter().getBaseStream().getStreamPosition();
            w.getWriter().println();
        }
        finally
        {
            w.resumeEncryption();
        }
    }

    @Override
    protected boolean isPropertyCustomStreamed(String key, PdfPropertyDescriptor type) {
        try {
            if (strings[7].equals(key))
                return true;
        } catch (PdfException exception) {
            throw exception;
        }
        return super.isPropertyCustomStreamed(key, type);
    }

    @Override
    protected boolean writeCustomProperty(String key, Object value, PdfPropertyDescriptor type,
                                          HashMap<String, PdfValue> attributes, CrossRefEntry selfCrossRef, PdfDocumentWriter w) throws IOException
    {
        // The key in strings[6] is reported as handled without writing anything, so it is left out
        // of the dictionary.
        if (strings[6].equals(key))
            return true;
        try {
            if (strings[5].equals(key))
            {
                PdfNameWriter.writeName(strings[2], selfCrossRef, w);
                // Prints the prefix, then byteRangeStart and contentsEnd + 1, which match the
                // second and third entries of the array hashed in completeWritingHash.
                String byteRange = strings[4] + byteRangeStart + " "
                        + (contentsEnd + 1) + " ";
                w.getWriter().print(byteRange);
                w.getWriter().flush();
                // byte range value
                byteRangeValuePosition = w.getWriter().getBaseStream().getStreamPosition();
                // The text printed after the recorded position holds room for the last value,
                // which completeWritingHash prints over once the end of the file is known.
                w.getWriter().println(strings[3]);
                return true;
            }
        } catch (IOException exception) {
            throw exception;
        }
        return super.writeCustomProperty(key, value, type, attributes,
                selfCrossRef, w);
    }

    public void completeWritingHash(PdfDocumentWriter w) throws IOException
    {
        w.getWriter().flush();
        // write the 4th [ ] element
        long position = w.getWriter().getBaseStream().getStreamPosition();
        // This is the length of the second range, from just after the '>' to the current end. For
        // example, byteRangeStart 1000, contentsEnd 5000, signatureEnd 5001 and position 8001 give
        // the ranges (0, 1000) and (5001, 3000).
        long byteRangeHelper = position - signatureEnd;
        try
        {
            w.getWriter().getBaseStream().seek(this.byteRangeValuePosition);
            w.getWriter().print(byteRangeHelper);
            w.getWriter().flush();
            // create the actual document stream.
            long[] byteRange = new long[] { 0, (int) byteRangeStart, (int) (contentsEnd + 1), (int) byteRangeHelper };
            ImageInputStream docStream = SignatureDictionaryWriter
                    .getContentInfoDataAsStream(byteRange, w.getWriter()
                            .getBaseStream(), strings[1]);
            byte[] contentInfo = buildSignatureContents(null,
                    docStream);
            // A signature longer than the reserved space would overwrite the bytes that follow the
            // contents, so it is rejected.
            if (contentInfo.length > reservedSize) {
                throw new PdfException(strings[0]);
            }
            // The signature is written from contentsStart over the reserved filling; if it is
            // shorter, the rest of the reserved string stays as it was.
            w.getWriter().getBaseStream().seek(contentsStart);
            String contentString = PdfRawStream.toPdfString(contentInfo, false);

            w.getWriter().print(contentString);
            w.getWriter().flush();
        }
        finally
        {
            // back at the end;
            w.getWriter().getBaseStream().seek(position);
        }

    }

    public static ImageInputStream getContentInfoDataAsStream(long[] byteRange, ImageInputStream stream, String badPdfMessage) {
        // Reads byteRange as (offset, length) pairs; integer division ignores an odd last element,
        // and lengths are narrowed to int. The result reads each range of the shared stream in
        // turn.
        int len = byteRange.length / 2;
        List<ImageInputStream> ranges = new ArrayList<ImageInputStream>();
        for (int i = 0; i < len; i++)
        {
            long streamOffset = byteRange[2 * i];
            int count = (int) byteRange[2 * i + 1];
            ImageInputStream substream = new RangeImageInputStream(stream, streamOffset, count);
            ranges.add(substream);
        }
        return new ConcatenatedImageInputStream(ranges);
    }

    private byte[] buildSignatureContents(byte[] sig, ImageInputStream docStream) throws IOException {
        try {
            List<X509CertificateObject> certList = parseCertificates(signature.getCmsInformation().getCertificates());

            PdfContentDigestMethod method = signature.getCmsInformation().getContentDigestMethod();
            DigestAlgorithm digest = DigestSupport.getDigest(method.getHashName());
            PdfSignedDataBuilder sgen = new PdfSignedDataBuilder(certList, method);

            // The document hash goes into the signed attributes, and the private key signs the
            // encoding of those attributes.
            byte[] hash = DigestSupport.digest(docStream, digest);

            DateTime signTime = signingTime;

            DERSet attr = buildAuthenticatedAttributes(hash, signTime, null, null);


            byte[] extSigData = attr.getEncoded(strings[8]);
            PdfSigner signer = new PdfSigner(signature.getCmsInformation()
                    .getSignerPrivateKey(), method);
            byte[] sign = signer.sign(extSigData);
            sgen.setExternalDigest(sign);

            return sgen.getEncodedData(hash, signTime);

        } catch (Exception e) {
            throw new PdfException(strings[9] + e.getMessage());
        }
    }

    /**
     * Each certificate is re-encoded and read back through the BouncyCastle parser to get
     * X509CertificateObject instances. A certificate whose encoding fails is skipped, so the
     * result may be shorter than the input.
     */
    private static List<X509CertificateObject> parseCertificates(
            List<X509Certificate> certList) throws StreamParsingException {
        List<X509CertificateObject> list = new ArrayList<X509CertificateObject>();
        for (X509Certificate cert : certList) {
            X509CertParser ccp = new X509CertParser();
            try {
                ccp.engineInit(new ByteArrayInputStream(cert.getEncoded()));
                X509CertificateObject o = (X509CertificateObject) ccp.engineRead();
                list.add(o);
            } catch (CertificateEncodingException e) {
            }//do nothing
        }
        return list;
    }

    private static DERSet buildAuthenticatedAttributes(
            byte[] contentDigest, DateTime signingTime,
            byte[] ocsp, Collection<byte[]> crlBytes) {
        // Each attribute is a SEQUENCE of an object identifier and a SET of values; the first
        // three are added on every call.
        ASN1EncodableVector signedAttributes = new ASN1EncodableVector();
        ASN1EncodableVector cta = new ASN1EncodableVector();
        cta.add(new DERObjectIdentifier(strings[13]));
        cta.add(new DERSet(new DERObjectIdentifier(strings[12])));
        signedAttributes.add(new DERSequence(cta));

        ASN1EncodableVector sta = new ASN1EncodableVector();
        sta.add(new DERObjectIdentifier(strings[14]));
        sta.add(new DERSet(new DERUTCTime(signingTime.toDate())));
        signedAttributes.add(new DERSequence(sta));

        ASN1EncodableVector mda = new ASN1EncodableVector();
        mda.add(new DERObjectIdentifier(strings[10]));
        mda.add(new DERSet(new DEROctetString(contentDigest)));
        signedAttributes.add(new DERSequence(mda));

        // The revocation attribute is added only if ocsp is given or crlBytes has at least one
        // non-null entry; a null, empty or all-null collection adds none.
        boolean hasCrls = false;
        if (crlBytes != null) {
            for (byte[] crl : crlBytes) {
                if (crl != null) {
                    hasCrls = true;
                    break;
                }
            }
        }

        if ((ocsp != null) || hasCrls) {
            ASN1EncodableVector ra = new ASN1EncodableVector();
            ra.add(new DERObjectIdentifier(strings[11]));
            ASN1EncodableVector revocationValues = new ASN1EncodableVector();
            if (hasCrls) {
                ASN1EncodableVector crlv = new ASN1EncodableVector();
                // Null entries and entries that fail to parse are skipped, so the [0] sequence may
                // hold fewer CRLs than were passed in.
                for (byte[] c : crlBytes) {
                    if (c == null) {
                        continue;
                    }

                    ASN1InputStream unsafe = null;
                    try {
                        unsafe = new ASN1InputStream(c);
                        crlv.add(unsafe.readObject());
                    } catch (IOException e) {
                        //do nothing
                    } finally {
                        try {
                            if (unsafe != null) {
                                unsafe.close();
                            }
                        } catch (IOException ex) {
                            //do nothing
                        }
                    }
                }
                revocationValues.add(new DERTaggedObject(true, 0, new DERSequence(crlv)));
            }
            if (ocsp != null) {
                // The OCSP bytes become SEQUENCE(ENUMERATED 0, [0] SEQUENCE(basic OCSP type, OCTET
                // STRING)), wrapped in another SEQUENCE and tagged [1].
                DEROctetString doctet = new DEROctetString(ocsp);
                ASN1EncodableVector v2 = new ASN1EncodableVector();
                ASN1EncodableVector v3 = new ASN1EncodableVector();
                v3.add(OCSPObjectIdentifiers.id_pkix_ocsp_basic);
                v3.add(doctet);
                DEREnumerated den = new DEREnumerated(0);
                ASN1EncodableVector v4 = new ASN1EncodableVector();
                v4.add(den);
                v4.add(new DERTaggedObject(true, 0, new DERSequence(v3)));
                v2.add(new DERSequence(v4));
                revocationValues.add(new DERTaggedObject(true, 1, new DERSequence(v2)));
            }
            //no other revocations
            ra.add(new DERSet(new DERSequence(revocationValues)));
            signedAttributes.add(new DERSequence(ra));
        }

        return new DERSet(signedAttributes);
    }

    /**
     * A package-level entry to the same builder that, unlike buildSignatureContents, lets callers
     * pass OCSP and CRL data.
     */
    static DERSet buildAttributes(byte[] contentDigest, DateTime signingTime,
                                  byte[] ocsp, Collection crlBytes) {
        DERSet ret = buildAuthenticatedAttributes(contentDigest, signingTime, ocsp, crlBytes);
        return ret;
    }


}
