/*
 * Checks an RSA signature over license XML and turns license XML into a LicenseInfo object. The
 * constructor builds the public key from two base64 constants and readies a SHA-1 RSA verifier.
 * verifyLicense relies on deserializeLicenseToSign, which builds the signed text from the root's
 * child elements and stores the signature it finds in the signature field. The XML readers, the
 * key and the charset names all look up tag names and other text in the strings table, which a
 * static initializer fills by running each constant through decode.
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
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Verifies the signature of a license given as XML.
 */
@AtalaInternal
class LicenseVerifier {
    /**
     * Set as a side effect of deserializeLicenseToSign. verifyLicense reads it right after that
     * call, so the two steps must stay in that order.
     */
    private String signature = "";
    private String signedText = "";
    private byte[] signedBytes = null;
    private byte[] signatureBytes = null;

    /**
     * Read by hexDigit with indexes 0 to 15, so it must hold at least sixteen characters.
     */
    private static String hexChars = decode("");
    
    public LicenseVerifier() throws IOException{
        // The modulus and exponent come from strings[0] and strings[1]. convertToBigInteger always
        // reads them as non-negative numbers.
        String base64N = strings[0];
        BigInteger modulus = convertToBigInteger(base64N);
        String base64D = strings[1];
        BigInteger exp = convertToBigInteger(base64D);
        // The false flag marks these as public-key parameters.
        RSAKeyParameters parameters = new RSAKeyParameters(false, modulus, exp);
        //验证机制
        verifier = new RSADigestSigner(new SHA1Digest());
        // The false flag puts the signer in verify mode, so only update and verifySignature are
        // used on it.
        verifier.init(false, parameters);
    }
    
    private RSADigestSigner verifier;

    /**
     * 验证License
     * @param xml License信息的xml
     * @return true-验证通过; false-验证未通过
     */
    public boolean verifyLicense(String xml) {
        // Every failure gives false rather than an exception. This covers bad XML, an unknown
        // charset name, a signature element with no child (null pointer) and malformed base64.
        boolean result = false;

        try {
            signedText = deserializeLicenseToSign(xml);
            // The signed text is turned into bytes with the charset named by strings[22]. The
            // signer must see exactly the bytes that were signed.
            signedBytes = signedText.getBytes(strings[22]);
            signatureBytes = javax.xml.bind.DatatypeConverter.parseBase64Binary(signature);
            verifier.update(signedBytes, 0, signedBytes.length);
            result = verifier.verifySignature(signatureBytes);
        }
        catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Builds the text the signature covers by walking the root's direct child elements in document
     * order. For elements named strings[25] or strings[23], it first appends every attribute
     * value. For every element except strings[26], it then appends the value of the element's
     * first child. The strings[26] element is not added to the text; the value of its first child
     * goes into the signature field instead. Deeper elements are never visited.
     */
    public String deserializeLicenseToSign(String xml) throws ParserConfigurationException, SAXException, IOException {
        StringBuilder sb = new StringBuilder();
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // With expansion off, entity references stay as separate nodes. Their text is then not
        // merged into the first child that gets appended.
        documentBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        //解析
        Document document =
                documentBuilder.parse(new InputSource(new ByteArrayInputStream(xml.getBytes(strings[24]))));

        //获取根元素
        Element root = document.getDocumentElement();
        //解析xml文档
        NodeList nodeList = root.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                String elementName = element.getTagName();
                if (elementName.equals(strings[25]) || elementName.equals(strings[23])) {
                    NamedNodeMap nnm = element.getAttributes();
                    for (int j = 0; j < nnm.getLength(); j++) {
                        sb.append(nnm.item(j).getNodeValue());
                    }
                }
                // Note the exclusion. Without it, the signature text would become part of the text
                // it signs.
                if (!elementName.equals(strings[26])) {
                    Node firstChild = element.getChildNodes().item(0);
                    if (firstChild != null) {
                        sb.append(firstChild.getNodeValue());
                    }
                } else {
                    signature = element.getChildNodes().item(0).getNodeValue();
                }
            }
        }
        return sb.toString();
    }
    
    
    
    // convert a base64 encoded string to a number using the BigInteger class
    public static BigInteger convertToBigInteger(String value) throws IOException {    
    	// The decoded bytes are read as big-endian. Going through hex and radix 16 keeps a leading
    	// byte such as 0x80 positive, where new BigInteger(byte[]) would read it as a negative
    	// number. If the input decodes to no bytes, the hex string is empty and new BigInteger
    	// throws NumberFormatException.
    	byte[] b = DatatypeConverter.parseBase64Binary(value);
    	String hex = toHex(b);        
         
        hex = hex.replace("", "");

        return new BigInteger(hex, 16);
    } 
    
    
    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();

        if (b == null) return "";
        for (int i=0; i < b.length; i++)
        {    
            // Masking with 0xff undoes sign extension. For example, byte -85 gives ival 171, whose
            // nibbles 10 and 11 become two indexes into hexChars.
            int ival = b[i] & 0xff;
            sb.append(hexDigit((ival >> 4) & 0x0f));    
            sb.append(hexDigit(ival & 0x0f));
        }    

        return sb.toString();
    }

    private static char hexDigit(int x){
        return hexChars.charAt(x);
    }
    
    
    /**
     * Converts a xml string into a License Information object
     * @param xml LicenseInfo serialized into XML - string format
     * @return LicenseInfo object containing license information
     */
    public LicenseInfo deserializeLicense(String xml) throws ParserConfigurationException, SAXException, IOException {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(new InputSource(new ByteArrayInputStream(xml.getBytes(strings[7]))));


        Element root = doc.getDocumentElement();
        NodeList nodeList = root.getChildNodes();

        LicenseInfo licenseInfo = new LicenseInfo();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                String nodeName = element.getTagName();
                Node firstChild = element.getChildNodes().item(0);
                String value = "";
                if (firstChild != null) {
                    value = firstChild.getNodeValue();
                }
                if (nodeName.equals(strings[5])) {
                    licenseInfo.Assembly.add(value);
                }
                else if (nodeName.equals(strings[21])) {
                    licenseInfo.Version = value;
                }
                else if (nodeName.equals(strings[17])) {
                    licenseInfo.SerialNumber = value;
                }
                else if (nodeName.equals(strings[11])) {
                    licenseInfo.Name = value;
                }
                else if (nodeName.equals(strings[19])) {
                    licenseInfo.setExpirationDate(value);
                }
                else if (nodeName.equals(strings[8])) {
                    licenseInfo.WebDeployUrl = value;
                }
                else if (nodeName.equals(strings[14])) {
                    licenseInfo.MachineID = value;
                }
                else if (nodeName.equals(strings[12])) {
                    licenseInfo.ServerCPUs = Integer.parseInt(value);
                }
                else if (nodeName.equals(strings[2])) {
                    licenseInfo.ServerIP = value;
                }
                else if (nodeName.equals(strings[10])) {
                    licenseInfo.Flags = value;
                }
                else if (nodeName.equals(strings[16])) {
                    licenseInfo.TiedAssembly = value;
                }
                else if (nodeName.equals(strings[3])) {
                    licenseInfo.Signature = value;
                }
                else if (nodeName.equals(strings[4])) {
                    licenseInfo.MachineName = value;
                }
                else if (nodeName.equals(strings[13])) {
                    licenseInfo.UserName = value;
                }
                else if (nodeName.equals(strings[9])) {
                    // Elements named strings[9] and strings[6] both go into the Flag map. The key
                    // is their strings[18] or strings[15] attribute, changed to upper case. An
                    // element without that attribute is skipped.
                    Attr attr = element.getAttributeNode(strings[18]);
                    if (attr != null) {
                        String attrName = attr.getValue();
                        if (!licenseInfo.Flag.containsKey(attrName)) {
                            if (attrName != null) {
                                licenseInfo.Flag.put(attrName.toUpperCase(), value);
                            }
                        }
                    }
                } else if (nodeName.equals(strings[6])) {
                    Attr attr = element.getAttributeNode(strings[15]);
                    if (attr != null) {
                        String attrName = attr.getNodeValue();
                        if (!licenseInfo.Flag.containsKey(attrName)) {
                            if (attrName != null) {
                                licenseInfo.Flag.put(attrName.toUpperCase(), value);
                            }
                        }
                    }
                } else if (nodeName.equals(strings[20])) {
                    licenseInfo.PublicKey = value;
                }
            }
        }
        return licenseInfo;
    }
    
    
    private final static String[] strings = new String[27];

    /**
     * Runs once when the class loads. strings is set up before any constructor or method can read
     * it.
     */
    static
    {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        strings[26] = decode("");
    }

    // reverses the XOR scrambling of the constant strings
    private static String decode(String value) {
        // Each character is XORed with a key picked by its position mod 5. For example, the
        // character at index 7 uses 7 % 5 = 2, so the key is 78. XOR undoes itself, so applying
        // the same cycle to the stored text gives back the plain text. The result is interned, so
        // equal constants share a single instance.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
