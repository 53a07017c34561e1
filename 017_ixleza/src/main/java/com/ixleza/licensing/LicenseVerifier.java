/*
 * Checks an RSA signature over text pulled from an XML license, and separately parses that XML
 * into a LicenseData. The constructor builds the public key from two table entries and sets up a
 * SHA-1 based verifier once. verifyLicense calls deserializeLicenseToSign, which returns the
 * signed text and, as a side effect, stores the signature in the signatureText field; only then
 * are the signature bytes decoded and checked. Every tag name, charset name and key string comes
 * from the static strings table, which is filled by decode when the class loads.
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

@AtalaInternal
class LicenseVerifier {

	/**
	 * Per-call working state: verifyLicense overwrites these, and deserializeLicenseToSign sets
	 * signatureText.
	 */
	private String signedContent = "";
	private String signatureText = "";
	private byte[] signedBytes = null;
	private byte[] signatureBytes = null;
	/**
	 * Created once in the constructor and reused by every verifyLicense call on this instance.
	 */
	private DigestSignatureVerifier _verifier;

	public LicenseVerifier() throws IOException {
        // Key values come from table entries 25 and 24, each Base64-decoded and then read as hex.
        BigInteger modulus = convertToBigInteger(strings[25]);
        BigInteger publicExponent = convertToBigInteger(strings[24]);
        
        // The false flag marks the parameters as a public key.
        RSAKeyParameters keyParam = new RSAKeyParameters(false, modulus, publicExponent);

        _verifier = new DigestSignatureVerifier(new SHA1Digest());
        _verifier.init(false, keyParam);
    }

    public boolean verifyLicense(String serializedLicenseText)
    {
        boolean success = false;
        // Any failure, such as malformed XML, a bad charset name, bad Base64 or a missing
        // signature child, ends in false instead of propagating.
        try
        {
            // pull the license text to sign.
            signedContent = deserializeLicenseToSign(serializedLicenseText);
            signedBytes = signedContent.getBytes(strings[26]);
            
            // get decoded signature
            signatureBytes = DatatypeConverter.parseBase64Binary(signatureText);
            _verifier.update(signedBytes, 0, signedBytes.length);
            success = _verifier.verifySignature(signatureBytes);
        }
        catch (Exception ex)
        {
            success = false;
        }
        return success;
    }

    /**
     * Walks only the root's direct child elements, in document order, so whitespace text nodes and
     * deeper elements are skipped. Elements whose tag matches entries 22 or 23 first add all their
     * attribute values. Every element except the entry 21 tag then adds its first child's value.
     * An element with no children adds nothing, and a first child that is itself an element has a
     * null value, which StringBuilder appends as "null".
     */
    public String deserializeLicenseToSign(String serializedText) throws ParserConfigurationException, SAXException, IOException
    {
    	StringBuilder signedData = new StringBuilder();
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	// Any input that carries a DOCTYPE declaration fails to parse, so no DTD is processed.
    	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	DocumentBuilder builder = factory.newDocumentBuilder();
    	// getBytes with an unknown charset name throws UnsupportedEncodingException, which is an
    	// IOException.
    	Document document = builder.parse(new InputSource(new ByteArrayInputStream(serializedText.getBytes(strings[20]))));
    	
    	Element element = document.getDocumentElement();
    	String tag = "";
    	NodeList nodes = element.getChildNodes();
    	for (int i = 0; i < nodes.getLength(); i++)
        {
    		Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
            	element = (Element) node;
                tag = element.getTagName();
                if (tag.equals(strings[22]) || tag.equals(strings[23]))
                {
                	NamedNodeMap attributes = element.getAttributes();
                	for (int j = 0; j < attributes.getLength(); j++)
                    {
                    	signedData.append(attributes.item(j).getNodeValue());
                    }
                }

                if (!tag.equals(strings[21]))
                {
                	Node newNode = element.getChildNodes().item(0);
                	if (newNode != null)
                    {
                    	signedData.append(newNode.getNodeValue());
                    }
                }
                else
                {
                	// If this element is empty, item(0) is null and this throws
                	// NullPointerException; verifyLicense turns that into false.
                	signatureText = element.getChildNodes().item(0).getNodeValue();
                }

            }
        }

        return signedData.toString();
    }

    /**
     * Going through a hex string keeps the result non-negative: the byte 0x80 becomes "80", which
     * is 128, whereas the BigInteger(byte[]) constructor would read -128.
     */
    public static BigInteger convertToBigInteger(String publicKey) throws IOException
    {
        String modulusHexStr = toHex(DatatypeConverter.parseBase64Binary(publicKey));
        return new BigInteger(modulusHexStr.replace("", ""), 16);
    }

    /**
     * A null buffer gives an empty string; otherwise each byte becomes two characters, high nibble
     * first.
     */
    private static String toHex(final byte[] buf) {
        
    	StringBuilder ret = new StringBuilder();
        if (buf == null)
        {
        	return "";
        }
        for (int i = 0; i < buf.length; ++i)
        {
            // Bytes are signed, so -91 becomes 165 here, which gives digit indices 10 and 5.
            int b = buf[i] & 0xFF; // unsigned
            ret.append(hexDigit(b >> 4 & 0xF));
            ret.append(hexDigit(b & 0xF));
        }
        return ret.toString();
    }


    /**
     * Each direct child element is matched by tag against table entries and its first child's
     * value is stored in a LicenseData field; the value is "" when the element has no children.
     * Unmatched tags are ignored. A repeated tag overwrites the earlier value, except the entry 5
     * tag, which adds to the Assembly list.
     */
    public LicenseData deserializeLicense(String serializedText) throws ParserConfigurationException, SAXException, IOException
    {
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	DocumentBuilder builder = factory.newDocumentBuilder();
    	Document document = builder.parse(new InputSource(new ByteArrayInputStream(serializedText.getBytes(strings[14]))));
    	LicenseData license = new LicenseData();
    	
    	Element element = document.getDocumentElement();
    	NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
        	Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
            	element = (Element) node;
                String tag = element.getTagName();

                String value = "";
                Node newNode = element.getChildNodes().item(0);
                if (newNode != null)
                {
                    value = newNode.getNodeValue();
                }

                if (tag.equals(strings[5]))
                {
                	license.Assembly.add(value);
                }
                else if (tag.equals(strings[0]))
                {
                    license.Version = value;
                }
                else if (tag.equals(strings[12]))
                {
                	license.SerialNumber = value;
                }
                else if (tag.equals(strings[3]))
                {
                	license.Name = value;
                }
                else if (tag.equals(strings[18]))
                {
                	license.setExpirationDate(value);
                }
                else if (tag.equals(strings[6]))
                {
                	license.WebDeployUrl = value;
                }
                else if (tag.equals(strings[13]))
                {
                	license.MachineID = value;
                }
                else if (tag.equals(strings[15]))
                {
                    // Integer.parseInt throws the unchecked NumberFormatException on "" or
                    // non-numeric text, and the caller receives it.
                    license.ServerCPUs = Integer.parseInt(value);
                }
                else if (tag.equals(strings[16]))
                {
                	license.ServerIP = value;
                }
                else if (tag.equals(strings[7]))
                {
                	license.Flags = value;
                }
                else if (tag.equals(strings[19]))
                {
                	license.TiedAssembly = value;
                }
                else if (tag.equals(strings[1]))
                {
                	license.Signature = value;
                }
                else if (tag.equals(strings[2]))
                {
                	license.MachineName = value;
                }
                else if (tag.equals(strings[4]))
                {
                	license.UserName = value;
                }

                else if (tag.equals(strings[17]))
                {
                	// The map key is taken from an attribute (entry 9 here, entry 11 below) and
                	// upper-cased when stored; an element that lacks the attribute adds nothing.
                	Attr attr = element.getAttributeNode(strings[9]);
                	if (attr != null)
                    {
                		String name = attr.getValue();
                		if (!license.Flag.containsKey(name) && name != null)
                        {
                			license.Flag.put(name.toUpperCase(), value);
                        }

                    }
                }
                else if (tag.equals(strings[10]))
                {
                	Attr attr = element.getAttributeNode(strings[11]);
                	if (attr != null)
                    {
                		String name = attr.getNodeValue();
                		if (!license.Flag.containsKey(name) && name != null)
                        {
                			license.Flag.put(name.toUpperCase(), value);
                        }

                    }
                }
                else if (tag.equals(strings[8]))
                {
                	license.PublicKey = value;
                }
            }
        }
        return license;
    }

    /**
     * v must be 0 to 15, the range produced by the nibble masks in toHex.
     */
    private static char hexDigit(int v)
    {
    	return digitChars.charAt(v);
    }
    
    static private String digitChars;
	/**
	 * Index table shared by all instances; the methods above read entries 0 to 26.
	 */
	static private final String[] strings;
	static {
	    String[] strs = new String[27];
	    for (int n = 0; n < strs.length; n++) {
	        // Each of the 27 entries goes through decode once, at class initialisation.
	        strs[n] = decode("");
	    }
	    strings = strs;
	    digitChars = decode("");
	}

	// XOR-decodes an obfuscated literal with a repeating five-value key
	private static String decode(String encoded) {
	    char[] chars = encoded.toCharArray();
	    for (int i = 0; i < chars.length; i++) {
	        int mask;
	        // Position i uses key slot i % 5, so position 7 uses slot 2 and mask 24.
	        switch (i % 5) {
	            case 0:
	                mask = 83;
	                break;
	            case 1:
	                mask = 28;
	                break;
	            case 2:
	                mask = 24;
	                break;
	            case 3:
	                mask = 118;
	                break;
	            default:
	                mask = 113;
	                break;
	        }
	        // XOR is its own inverse, so running the same key over the output restores the input.
	        chars[i] = (char) (chars[i] ^ mask);
	    }
	    // Interning lets equal decoded strings share one instance.
	    return new String(chars).intern();
	}
}
