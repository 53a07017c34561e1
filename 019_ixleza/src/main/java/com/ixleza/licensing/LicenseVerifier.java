/*
 * Checks an XML license's RSA signature and reads its fields into a LicenseInfo. The constructor
 * builds a public key from two base64 entries of the static strings table and sets up a digest
 * verifier over SHA-1. verifyLicense calls deserializeLicenseToSign, which returns the
 * concatenated signed text and, as a side effect, stores the signature element's text in
 * signatureValue; verifyLicense then decodes that value and checks it against the text's bytes.
 * deserializeLicense walks the same top-level elements on its own and copies recognised tags into
 * LicenseInfo fields. Tag names and charset names are all looked up by index in the strings table.
 */
package com.ixleza.licensing;

import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Package-private, so only classes in com.ixleza.licensing can create a verifier.
 */
@AtalaInternal
class LicenseVerifier {
    /// <summary>
    /// Base64 signature value read from the license.
    /// </summary>
    private String signatureValue = "";

    /**
     * Text checked against the signature on the most recent verifyLicense call.
     */
    private String signedContent = "";
    /**
     * signedContent encoded with the charset named by strings[26]; these are the exact bytes fed
     * to the verifier.
     */
    private byte[] signedBytes = null;
    /**
     * Raw signature decoded from signatureValue.
     */
    private byte[] signatureBytes = null;
    /**
     * Created once in the constructor and reused by every verifyLicense call on this instance.
     */
    private RsaDigestSigner signatureVerifier;

    /// <summary>
    /// Initializes a new instance of the LicenseVerifier class.
    /// </summary>
    public LicenseVerifier() throws IOException {
        // Create the public key
        BigInteger m = LicenseVerifier.convertToBigInteger(strings[25]);
        // The exponent, decoded the same way as the modulus above it.
        BigInteger e = LicenseVerifier.convertToBigInteger(strings[24]);
        // The false flag marks these as public-key parameters, which is all that checking a
        // signature needs.
        RSAKeyParameters key = new RSAKeyParameters(false, m, e);

        //Create the signature verifier
        signatureVerifier = new RsaDigestSigner(new SHA1Digest());
        // Only the verifying calls update and verifySignature are used on this object afterwards.
        signatureVerifier.init(false, key);
    }

    /// <summary>
    /// Verify the license passed to the class against the public key.
    /// </summary>
    /// <returns>True if the license signature is valid; otherwise false.</returns>
    public boolean verifyLicense(String license) {

        // Get the license signed content and signature value.
        try {
            // Must run before signatureValue is read below, because this call is what fills
            // signatureValue from the license's signature element.
            this.signedContent = deserializeLicenseToSign(license);

            // get the bytes to be signed and the signature
            this.signedBytes = signedContent.getBytes(strings[26]);
            // If the license had no signature element, whatever signatureValue held before this
            // call is decoded instead.
            this.signatureBytes = javax.xml.bind.DatatypeConverter.parseBase64Binary(this.signatureValue);
            // Feeds the whole signed byte array to the verifier in one call.
            signatureVerifier.update(signedBytes, 0, signedBytes.length);
            return signatureVerifier.verifySignature(signatureBytes);
        }
        catch (Exception ex) {
            // Parse errors, a signature element without a child node, charset errors and verifier
            // exceptions all end here and report the license as invalid instead of throwing.
            return false;
        }
    }

    /**
     * Builds the text the signature covers: for each top-level element in document order, the
     * attribute values of two specific tags, then the element's first child value, while the
     * signature element's text goes to signatureValue instead.
     */
    public String deserializeLicenseToSign(String xml) throws
                                                       ParserConfigurationException,
                                                       SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // External entities and external DTD loading are switched off, so parsing does not fetch
        // outside resources.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
        InputSource inStream = new InputSource();
        // The license string becomes bytes through the charset named by strings[20] before
        // parsing.
        inStream.setByteStream(new ByteArrayInputStream(xml.getBytes(strings[20])));
        Document doc = docBuilder.parse(inStream);
        // Only direct children of the root are visited; deeper elements count only when they are
        // an element's first child.
        NodeList nl = doc.getDocumentElement().getChildNodes();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) n;
                String tag = e.getTagName();
                if (tag.equals(strings[22]) ||
                    tag.equals(strings[23])) {
                    NamedNodeMap atts = e.getAttributes();
                    // Attribute values are appended with no separators, in the order the
                    // NamedNodeMap returns them.
                    for (int j = 0; j < atts.getLength(); j++) {
                        sb.append(atts.item(j).getNodeValue());
                    }
                }
                if (!tag.equals(strings[21])) {
                    // Only the first child counts, so text split across several nodes contributes
                    // just its first part; an empty element adds nothing.
                    Node ip = e.getChildNodes().item(0);
                    if (ip != null) {
                        sb.append(ip.getNodeValue());
                    }
                } else {
                    // For a signature element with no children item(0) returns null and this line
                    // throws, which verifyLicense turns into false.
                    signatureValue = e.getChildNodes().item(0).getNodeValue();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Decodes base64 to bytes, renders them through toHexString, and parses that text in base 16,
     * so the bytes are read as an unsigned magnitude and a set top bit does not make the result
     * negative.
     */
    public static BigInteger convertToBigInteger(String base64) throws IOException {
        byte[] hexBytes = DatatypeConverter.parseBase64Binary(base64);
        String hex = LicenseVerifier.toHexString(hexBytes).replace("", "");
        return new BigInteger(hex, 16);
    }

    // Strings are stored XOR-masked and unmasked once at class load.
    private static String decrypt(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask is chosen by position modulo 5, so the sequence repeats every five
            // characters; applying decrypt twice restores the input.
            switch (i % 5) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 57;
                    break;
                default:
                    mask = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning lets equal table entries share one String instance.
        return new String(chars).intern();
    }

    /**
     * Filled once when the class loads; the constructor and both parsers index into it by
     * position, so the entries must keep their order.
     */
    static final private String[] strings = {
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt(""),
        decrypt("")
    };

    /**
     * Lookup table for hexDigit; toHexString only asks for indexes 0 to 15.
     */
    private static String hexDigits = decrypt("");

    private static char hexDigit(int x) {
        return hexDigits.charAt(x);
    }

    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        int len = b == null ? 0 : b.length;
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF treats the byte as unsigned, so each byte yields two digits, high
            // nibble first; a null or empty array gives an empty string.
            int v = b[i] & 0xFF;
            sb.append(hexDigit((v >> 4) & 0xF));
            sb.append(hexDigit(v & 0xF));
        }
        return sb.toString();
    }

    /// <summary>
    /// Deserialize the license.
    /// </summary>
    /// <param name="sLicense">The string form of the license.</param>
    /// <returns>The license info read from the license.</returns>
        public LicenseInfo deserializeLicense(String sLicense) throws
                ParserConfigurationException, SAXException, IOException {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
        InputSource inStream = new InputSource();
        // Uses the charset at strings[1], a separate entry from the one deserializeLicenseToSign
        // uses.
        inStream.setByteStream(new ByteArrayInputStream(sLicense.getBytes(strings[1])));
        Document doc = docBuilder.parse(inStream);
        NodeList nl = doc.getDocumentElement().getChildNodes();
        LicenseInfo licenseData = new LicenseInfo();

        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Attr att;
                Node ip;
                Element e = (Element) n;
                String tag = e.getTagName();
                // val stays empty for an element with no child nodes.
                String val = "";
                ip = e.getChildNodes().item(0);
                if (ip != null) {
                    val = ip.getNodeValue();
                }
                // Tags are compared exactly and the first matching branch wins; unknown tags are
                // ignored, and a repeated tag overwrites its field, except this one, whose values
                // accumulate in Assembly.
                if (tag.equals(strings[5])) {
                    licenseData.Assembly.add(val);
                } else if (tag.equals(strings[0])) {
                    licenseData.Version = val;
                } else if (tag.equals(strings[11])) {
                    licenseData.SerialNumber = val;
                } else if (tag.equals(strings[3])) {
                    licenseData.Name = val;
                } else if (tag.equals(strings[17])) {
                    licenseData.setExpirationDate(val);
                } else if (tag.equals(strings[6])) {
                    licenseData.WebDeployUrl = val;
                } else if (tag.equals(strings[12])) {
                    licenseData.MachineID = val;
                } else if (tag.equals(strings[13])) {
                    // Integer.parseInt throws NumberFormatException on empty or non-numeric text,
                    // and that exception escapes this method.
                    licenseData.ServerCPUs = Integer.parseInt(val);
                } else if (tag.equals(strings[15])) {
                    licenseData.ServerIP = val;
                } else if (tag.equals(strings[7])) {
                    licenseData.Flags = val;
                } else if (tag.equals(strings[19])) {
                    licenseData.TiedAssembly = val;
                } else if (tag.equals(strings[18])) {
                    licenseData.Signature = val;
                } else if (tag.equals(strings[2])) {
                    licenseData.MachineName = val;
                } else if (tag.equals(strings[4])) {
                    licenseData.UserName = val;
                } else if (tag.equals(strings[16])) {
                    att = e.getAttributeNode(strings[9]);
                    if (att != null) {
                        String flagName = att.getValue();
                        // The presence check uses the attribute value as written, while the stored
                        // key is upper-cased.
                        if (!licenseData.Flag.containsKey(flagName)) {
                            if (flagName != null) {
                                licenseData.Flag.put(flagName.toUpperCase(), val);
                            }
                        }
                    }
                } else if (tag.equals(strings[14])) {
                    // Same as the branch above, but the name comes from the strings[10] attribute.
                    att = e.getAttributeNode(strings[10]);
                    if (att != null) {
                        String flagName = att.getNodeValue();
                        if (!licenseData.Flag.containsKey(flagName)) {
                            if (flagName != null) {
                                licenseData.Flag.put(flagName.toUpperCase(), val);
                            }
                        }
                    }
                } else if (tag.equals(strings[8])) {
                    licenseData.PublicKey = val;
                }
            }
        }
        // Fields whose tags were absent keep whatever values the LicenseInfo constructor gave
        // them.
        return licenseData;
    }

}
