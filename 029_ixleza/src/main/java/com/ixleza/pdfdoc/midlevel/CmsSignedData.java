/*
 * Builds a DER-encoded CMS ContentInfo wrapping a SignedData structure with a single SignerInfo,
 * using a signature value that is supplied from outside rather than computed here. The constructor
 * fixes the certificate chain, the digest algorithm and the signing certificate, which is the
 * first certificate in the chain. setExternalDigest supplies the signature bytes and the signature
 * algorithm identifier, so it must run before getEncodedData. getEncodedData assembles digest
 * algorithms, a content-less content info, certificates and the SignerInfo, then serialises the
 * whole tree. extractIssuer pulls the issuer name out of the signing certificate's TBS part.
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
import java.util.Iterator;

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

class CmsSignedData {
   /**
    * Certificates are encoded into the certificate set in this list order, and element 0 is the
    * signer.
    */
   private ArrayList<X509CertificateObject> certificates;
   /**
    * Only the keys matter; each key becomes one AlgorithmIdentifier with NULL parameters in the
    * digestAlgorithms set, and the constructor replaces this initial map.
    */
   private HashMap<String, Object> digestAlgorithms = new HashMap<>();
   private X509CertificateObject signingCertificate;
   private String digestOid;
   private String signatureOid;
   /**
    * Written unchanged as the SignerInfo signature octet string; the array is stored as passed,
    * not copied.
    */
   private byte[] externalDigest;

   public CmsSignedData(Collection<X509CertificateObject> certificates, PdfContentDigestMethod digestMethod) {
      this.digestOid = digestMethod.getOid();
      this.certificates = new ArrayList<X509CertificateObject>(certificates);
      this.digestAlgorithms = new HashMap<String, Object>();
      this.digestAlgorithms.put(this.digestOid, null);
      // An empty certificate collection makes this get(0) throw IndexOutOfBoundsException.
      this.signingCertificate = this.certificates.get(0);
   }

   public void setExternalDigest(byte[] ed) {
      this.externalDigest = ed;
      // getEncodedData reads both fields set here, so calling it first leaves signatureOid and the
      // signature bytes unset.
      this.signatureOid = strings[0];
   }

   public byte[] getEncodedData(byte[] paymentDigest, DateTime signDate) throws IOException {
      byte[] sh = this.externalDigest;
      ASN1EncodableVector algorithms = new ASN1EncodableVector();
      // With the single key added by the constructor, the resulting set holds exactly one
      // AlgorithmIdentifier.
      Iterator algorithmIterator = this.digestAlgorithms.keySet().iterator();

      while (algorithmIterator.hasNext()) {
         String s = (String) algorithmIterator.next();
         ASN1EncodableVector algorithm = new ASN1EncodableVector();
         algorithm.add(new DERObjectIdentifier(s));
         algorithm.add(DERNull.INSTANCE);
         algorithms.add(new DERSequence(algorithm));
      }

      ASN1EncodableVector elements = new ASN1EncodableVector();
      // The content info carries only a content type and no content, so the signed data is
      // detached from the signed bytes.
      elements.add(new DERObjectIdentifier(strings[1]));
      DERSequence contentinfo = new DERSequence(elements);
      elements = new ASN1EncodableVector();
      Iterator certIterator = this.certificates.iterator();

      while (certIterator.hasNext()) {
         X509CertificateObject cert = (X509CertificateObject) certIterator.next();
         ASN1InputStream tempstream = null;
         try {
            tempstream = new ASN1InputStream(new ByteArrayInputStream(cert.getEncoded()));
            // Re-parsing the DER encoding adds each certificate as an ASN.1 object; a certificate
            // whose encoding throws CertificateEncodingException is left out of the set.
            elements.add(tempstream.readObject());
         } catch (CertificateEncodingException ex) {
         } finally {
            try {
               if (tempstream != null) {
                  tempstream.close();
               }
            } catch (IOException ex) {
               throw ex;
            }
         }
      }

      DERSet certificateSet = new DERSet(elements);
      elements = new ASN1EncodableVector();
      // SignerInfo version 1 goes with the issuer-and-serial-number signer identifier built next.
      elements.add(new DERInteger(1));
      ASN1EncodableVector signerInfo = new ASN1EncodableVector();

      try {
         // The signer is identified by the first certificate's issuer name paired with its serial
         // number.
         signerInfo.add(this.extractIssuer(this.signingCertificate.getTBSCertificate()));
      } catch (CertificateEncodingException ex) {
      }

      signerInfo.add(new DERInteger(this.signingCertificate.getSerialNumber()));
      elements.add(new DERSequence(signerInfo));
      ASN1EncodableVector digestAlgorithm = new ASN1EncodableVector();
      digestAlgorithm.add(new DERObjectIdentifier(this.digestOid));
      digestAlgorithm.add(DERNull.INSTANCE);
      elements.add(new DERSequence(digestAlgorithm));
      // The [0] implicit element sits between the digest and signature algorithms, which is the
      // signed-attributes position of a CMS SignerInfo; it is omitted when no paymentDigest is
      // given.
      if (paymentDigest != null) {
         elements.add(new DERTaggedObject(false, 0, SignatureDictionaryProperty.buildSignedData(paymentDigest, signDate,
               null, null)));
      }

      ASN1EncodableVector signatureAlgorithm = new ASN1EncodableVector();
      signatureAlgorithm.add(new DERObjectIdentifier(this.signatureOid));
      signatureAlgorithm.add(DERNull.INSTANCE);
      elements.add(new DERSequence(signatureAlgorithm));
      elements.add(new DEROctetString(sh));

      ASN1EncodableVector signedData = new ASN1EncodableVector();
      // Field order follows CMS SignedData: version, digest algorithm set, encapsulated content
      // info, [0] implicit certificates, then a set holding the one SignerInfo.
      signedData.add(new DERInteger(1));
      signedData.add(new DERSet(algorithms));
      signedData.add(contentinfo);
      signedData.add(new DERTaggedObject(false, 0, certificateSet));
      signedData.add(new DERSet(new DERSequence(elements)));
      ASN1EncodableVector whole = new ASN1EncodableVector();
      whole.add(new DERObjectIdentifier(strings[2]));
      // The single-argument-tag constructor makes an explicit [0] tag, which is how ContentInfo
      // wraps its content.
      whole.add(new DERTaggedObject(0, new DERSequence(signedData)));
      ByteArrayOutputStream bOut = new ByteArrayOutputStream();
      ASN1OutputStream dout = new ASN1OutputStream(bOut);
      dout.writeObject(new DERSequence(whole));
      dout.close();
      return bOut.toByteArray();
   }

   private ASN1Object extractIssuer(byte[] encoded) {
      ASN1InputStream in = null;

      try {
         in = new ASN1InputStream(new ByteArrayInputStream(encoded));
         ASN1Sequence seq = (ASN1Sequence) in.readObject();
         // The issuer follows the optional explicitly tagged version field
         int index = seq.getObjectAt(0) instanceof ASN1TaggedObject ? 3 : 2;
         return (ASN1Object) seq.getObjectAt(index);
      } catch (IOException ex) {
         // A parse failure yields null instead of an issuer.
         return null;
      } finally {
         try {
            if (in != null) {
               in.close();
            }
         } catch (IOException ex) {
         }

      }
   }

   private static final String[] strings;

   static {
      // By use, entry 0 is the signature algorithm identifier, entry 1 the inner content type and
      // entry 2 the outer content type.
      String[] decoded = new String[3];
      decoded[0] = decode("");
      decoded[1] = decode("");
      decoded[2] = decode("");
      strings = decoded;
   }

   // Undoes the XOR masking applied to the string constants
   private static String decode(String masked) {
      char[] chars = masked.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         // The key repeats every five characters by position, and XOR with the same key reverses
         // itself; the result is interned.
         switch (i % 5) {
            case 0:
               key = 59;
               break;
            case 1:
               key = 117;
               break;
            case 2:
               key = 11;
               break;
            case 3:
               key = 2;
               break;
            default:
               key = 122;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
