package com.ixleza.pdfdoc.digitalsignatures;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * What a signature's CMS (PKCS #7) data is made from: the signer's certificate chain (signer first),
 * the signer's private key and the content digest.
 */
public class CmsInformation {
	/**
	 * The signer's certificate comes first, then its issuers. The list is kept as given, not
	 * copied.
	 */
	private final List<X509Certificate> certificates;
	private final PrivateKey signerPrivateKey;
	private final PdfContentDigestMethod contentDigestMethod;

	/**
	 * No argument is checked; null values pass on to whatever builds the CMS data.
	 */
	public CmsInformation(List<X509Certificate> certificates, PrivateKey signerPrivateKey, PdfContentDigestMethod contentDigestMethod) {
		this.certificates = certificates;
		this.signerPrivateKey = signerPrivateKey;
		this.contentDigestMethod = contentDigestMethod;
	}

	public final List<X509Certificate> getCertificates() {
		return certificates;
	}

	public final PrivateKey getSignerPrivateKey() {
		return signerPrivateKey;
	}

	public final PdfContentDigestMethod getContentDigestMethod() {
		return contentDigestMethod;
	}
}
