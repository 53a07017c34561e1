package com.ixleza.pdfdoc.digitalsignatures;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;

/**
 * The digest a signature computes over the signed byte ranges of a document.
 */
public enum PdfContentDigestMethod {
	/**
	 * SHA-1 takes its identifier from OIW, the SHA-2 digests from NIST.
	 */
	SHA1("SHA1", OIWObjectIdentifiers.idSHA1),
	SHA256("SHA256", NISTObjectIdentifiers.id_sha256),
	SHA384("SHA384", NISTObjectIdentifiers.id_sha384),
	SHA512("SHA512", NISTObjectIdentifiers.id_sha512);

	private final String hashName;
	private final ASN1ObjectIdentifier oid;

	PdfContentDigestMethod(String hashName, ASN1ObjectIdentifier oid) {
		this.hashName = hashName;
		this.oid = oid;
	}

	/** The digest's name as in JCA signature algorithm names (e.g. SHA256 of SHA256withRSA). */
	public String getHashName() {
		return hashName;
	}

	/** The digest algorithm's object identifier in dotted form. */
	public String getOid() {
		// For example, SHA256 gives 2.16.840.1.101.3.4.2.1.
		return oid.getId();
	}
}
