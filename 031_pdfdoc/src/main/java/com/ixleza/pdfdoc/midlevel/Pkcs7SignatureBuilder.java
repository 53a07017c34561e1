/*
 * Builds a DER-encoded PKCS #7 SignedData blob for a detached signature whose signature value is
 * computed elsewhere. The constructor fixes the digest algorithm and certificate chain and takes
 * the first certificate as the signer. setExternalDigest supplies the signature bytes and the
 * signature algorithm, and must run before getEncodedData, which reads both. getEncodedData nests
 * the digest algorithms, content type, certificates and a single SignerInfo into SignedData, then
 * wraps that in an outer ContentInfo and returns its bytes.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.joda.time.DateTime;

class Pkcs7SignatureBuilder {
	/**
	 * The chain is copied into a new list whose first element becomes the signer, so an empty
	 * chain fails with IndexOutOfBoundsException. The digest OID is stored as a map key with a
	 * null value, the map serving as a set of algorithms.
	 */
	public Pkcs7SignatureBuilder(
			Collection<X509CertificateObject> certificateChain,
			PdfContentDigestMethod method) {

		digestOid = method.getOid();
		this.certificates = new ArrayList<X509CertificateObject>(
				certificateChain);
		digestAlgorithms = new HashMap<String, Object>();
		digestAlgorithms.put(digestOid, null);

		this.signerCertificate = this.certificates.get(0);
	}

	private static final String[] STRINGS;

	static {
		// String table, each character masked with a repeating 5-value XOR pattern.
		String[] encoded = new String[] { "", "", "" };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			STRINGS[i] = decode(encoded[i]);
	}

	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ mask(i));
		return new String(chars).intern();
	}

	private static int mask(int i) {
		switch (i % 5) {
		case 0:
			return 106;
		case 1:
			return 68;
		case 2:
			return 94;
		case 3:
			return 106;
		default:
			return 31;
		}
	}

	private ArrayList<X509CertificateObject> certificates;
	private HashMap<String, Object> digestAlgorithms = new HashMap<String, Object>();
	private String signatureOid;
	private String digestOid;
	private X509CertificateObject signerCertificate;
	/**
	 * Signature value supplied from outside; getEncodedData writes it as the final octet string of
	 * the SignerInfo.
	 */
	private byte[] externalDigest;

	public void setExternalDigest(byte[] digest) {
		this.externalDigest = digest;
		this.signatureOid = STRINGS[2];
	}

	/**
	 * externalContentDigest, when not null, becomes the SignerInfo's authenticated attributes
	 * under implicit tag [0], built together with signDate by PdfSignatureWriter.createCmsContent.
	 */
	public byte[] getEncodedData(byte[] externalContentDigest, DateTime signDate)
			throws IOException {
		byte[] outputContentDigest = externalDigest;

		ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();

		for (String oid : this.digestAlgorithms.keySet()) {
			ASN1EncodableVector algos = new ASN1EncodableVector();
			algos.add(new DERObjectIdentifier(oid));

			// Each AlgorithmIdentifier carries an explicit NULL parameter.
			algos.add(DERNull.INSTANCE);

			digestAlgorithms.add(new DERSequence(algos));
		}

		ASN1EncodableVector algos = new ASN1EncodableVector();

		// The ContentInfo holds only the content type and no content, so the signed data is
		// detached.
		algos.add(new DERObjectIdentifier(STRINGS[0]));

		DERSequence contentInfo = new DERSequence(algos);

		ASN1EncodableVector certificates = new ASN1EncodableVector();
		// Each certificate is re-parsed from its encoding into an ASN.1 object; one whose encoding
		// throws is left out of the set.
		for (X509CertificateObject cert : this.certificates) {
			ASN1InputStream in = null;
			try {
				in = new ASN1InputStream(new ByteArrayInputStream(
						cert.getEncoded()));
				certificates.add(in.readObject());
			} catch (CertificateEncodingException ex) {
			} finally {
				if (in != null)
					in.close();
			}
		}
		DERSet dercertificates = new DERSet(certificates);

		ASN1EncodableVector signerInfo = new ASN1EncodableVector();
		signerInfo.add(new DERInteger(1));

		// IssuerAndSerialNumber: the issuer name comes from the TBS certificate, the serial number
		// from the certificate itself.
		ASN1EncodableVector sident = new ASN1EncodableVector();
		try {
			sident.add(getTbsField(signerCertificate.getTBSCertificate()));
		} catch (CertificateEncodingException ex) {
		}
		sident.add(new DERInteger(signerCertificate.getSerialNumber()));
		signerInfo.add(new DERSequence(sident));

		algos = new ASN1EncodableVector();

		try {
			algos.add(new DERObjectIdentifier(digestOid));
			algos.add(DERNull.INSTANCE);
			signerInfo.add(new DERSequence(algos));
			if (externalContentDigest != null) {
				signerInfo.add(new DERTaggedObject(false, 0,
						PdfSignatureWriter.createCmsContent(
								externalContentDigest, signDate, null, null)));
			}
		} catch (CertificateEncodingException ex) {
			// The CertificateEncodingException is passed on unchanged although this method
			// declares only IOException.
			throw rethrowUnchecked(ex);
		}

		algos = new ASN1EncodableVector();
		algos.add(new DERObjectIdentifier(signatureOid));

		algos.add(DERNull.INSTANCE);
		signerInfo.add(new DERSequence(algos));

		signerInfo.add(new DEROctetString(outputContentDigest));

		ASN1EncodableVector body = new ASN1EncodableVector();
		body.add(new DERInteger(1));
		body.add(new DERSet(digestAlgorithms));
		body.add(contentInfo);
		// Certificates go under implicit tag [0], as SignedData requires.
		body.add(new DERTaggedObject(false, 0, dercertificates));

		body.add(new DERSet(new DERSequence(signerInfo)));

		ASN1EncodableVector whole = new ASN1EncodableVector();
		whole.add(new DERObjectIdentifier(STRINGS[1]));
		// A DERTaggedObject given only a tag number is explicit, so the SignedData sequence keeps
		// its own tag inside [0].
		whole.add(new DERTaggedObject(0, new DERSequence(body)));
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ASN1OutputStream dout = new ASN1OutputStream(bOut);
		dout.writeObject(new DERSequence(whole));
		dout.close();
		return bOut.toByteArray();
	}

	/**
	 * TBSCertificate fields are an optional explicit [0] version, the serial number, the signature
	 * algorithm, then the issuer. n skips the version when present, so a v3 certificate gives
	 * index 3 and one without a version gives index 2. Returns null when parsing fails.
	 */
	private ASN1Object getTbsField(byte[] tbsForm) {
		ASN1InputStream in = null;
		try {
			in = new ASN1InputStream(new ByteArrayInputStream(tbsForm));

			ASN1Sequence seq = (ASN1Sequence) in.readObject();
			int n = 0;
			if ((seq.getObjectAt(0) instanceof ASN1TaggedObject))
				n++;

			ASN1Object localASN1Object1 = (ASN1Object) seq.getObjectAt(n + 2);

			return localASN1Object1;
		} catch (IOException localIOException) {
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException iox) {
				}
		}
		return null;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException and the cast is erased, so the
		// checked exception is thrown as is. The method never returns; its return type only lets
		// callers write throw.
		throw (T) thrown;
	}
}
