/*
 * Checks an RSA signature over an XML license and separately maps the same XML onto a LicenseData
 * object. The constructor builds an RSA public key from two base64 entries of the string table en
 * and prepares a SHA-1 LicenseDigestSigner for checking. verifyLicense first calls
 * deserializeLicenseToSign, which concatenates values from the root's child elements in index
 * order and also stores the signature element's text in signatureValue. verifyLicense then checks
 * that concatenation against the base64-decoded signature. Every tag name, charset name and hex
 * digit used here comes from en and hexDigits, which the static initializer fills when the class
 * loads.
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
	 * Written by deserializeLicenseToSign and read by verifyLicense, so it only holds a value
	 * after a parse has run.
	 */
	private String signatureValue;
	private String signedData;
	/**
	 * Configured once in the constructor and reused by every verifyLicense call on this instance.
	 */
	private LicenseDigestSigner verifier;
	private byte[] signedBytes;
	private byte[] signatureBytes;

	public LicenseVerifier() throws IOException {

		this.signatureValue = "";
		this.signedData = "";
		this.signedBytes = null;
		this.signatureBytes = null;
		
		// Entries 6 and 5 of en are base64 text for the modulus and the public exponent.
		BigInteger modulus = convertToBigInteger(en[6]);
		BigInteger exponent = convertToBigInteger(en[5]);

		// The false flag marks the key as public rather than private.
		RSAKeyParameters publicKey = new RSAKeyParameters( false, modulus, exponent );

		// Use SHA1 to calculate the signature
		verifier = new LicenseDigestSigner(new SHA1Digest());
		verifier.init(false, publicKey);
	}

	public boolean verifyLicense(String licenseSerialized) {
		try {
			// This call must come before the base64 step because it is what fills signatureValue.
			this.signedData = deserializeLicenseToSign(licenseSerialized);
			signedBytes = signedData.getBytes( en[0] );
			// The signature is base64-decoded here from the text found in the signature element.
			signatureBytes = DatatypeConverter.parseBase64Binary(signatureValue);
			this.verifier.update(this.signedBytes, 0, this.signedBytes.length);
			return this.verifier.verifySignature( signatureBytes );

		} catch (Exception e) {
			// Any failure yields false, including malformed XML, a signature element with no child
			// node, or bad base64.
			return false;
		}
	}

	public String deserializeLicenseToSign( String licenseSerialized )
			throws ParserConfigurationException, SAXException, IOException {
		String node;
		NamedNodeMap nodeAttributes;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new InputSource(new ByteArrayInputStream(licenseSerialized.getBytes(en[1]))));
		Element root = document.getDocumentElement();

		NodeList licenseNodes = root.getChildNodes();
		StringBuilder serializedLic = new StringBuilder();

		for ( int i = 0; i < licenseNodes.getLength(); ++i )
		{
			Node childNode = licenseNodes.item(i);

			if ( childNode.getNodeType() == Node.ELEMENT_NODE )
			{
				Element childElement = (Element)childNode;
				String childName = childElement.getTagName();
				StringBuilder childValue = new StringBuilder();

				// For these two tag names, the attribute values are appended ahead of the
				// element's own text.
				if ( childName.equals(en[3])||childName.equals(en[4])) {
					// these elements also contribute the values of all their attributes
					nodeAttributes = childElement.getAttributes();
					for ( int idx = 0; idx < nodeAttributes.getLength(); idx++ )
					{
						childValue.append(nodeAttributes.item(idx).getNodeValue());
					}

				} 

				// the signature's text is stored instead of being appended
				if (!childName.equals(en[2])) {
					node = "";
					// Only the first child node counts, and an empty element contributes nothing.
					// For example, an element holding text followed by a nested element
					// contributes just that text.
					Node tmpChild = childElement.getChildNodes().item(0);
					if (tmpChild != null)
					{
						node = tmpChild.getNodeValue();
					}
					childValue.append(node);
				} else {
					// The signature element is left out of the concatenated data.
					this.signatureValue = childElement.getChildNodes().item(0).getNodeValue();
				}
				serializedLic.append(childValue);
			}
		}

		return serializedLic.toString();
	}

	public static BigInteger convertToBigInteger(String hex) throws IOException {
		// The base64 text becomes bytes, and the bytes become two hex characters each. Parsing
		// that string in radix 16 always gives a non-negative number, whatever the top bit of the
		// first byte.
		byte[] bytes = DatatypeConverter.parseBase64Binary(hex);
		String digits = toHex(bytes);
		digits = digits.replace("", "");
		return new BigInteger(digits, 16);
	}

	private static String toHex (byte[] bytes) {
		StringBuilder hexString = new StringBuilder();

		if ( bytes == null ) return "";

		for ( int i = 0; i < bytes.length; i++ )
		{
			// Masking with 0xFF turns a negative byte into 0..255. For example, -1 becomes 255,
			// which gives nibble indices 15 and 15.
			int u_byte = bytes[i] & 0x00FF;
			hexString.append(toHexDigit((u_byte>>4)&0x000F));
			hexString.append(toHexDigit(u_byte&0x000F));
		}

		return hexString.toString();
	}

	public LicenseData deserializeLicense(String licenseSerialized) 
			throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new InputSource(new ByteArrayInputStream(licenseSerialized.getBytes(en[7]))));
		Element root = document.getDocumentElement();

		NodeList licenseNodes = root.getChildNodes();

		String node;
		Attr nameAttribute;
		LicenseData license = new LicenseData();

		for ( int i = 0; i < licenseNodes.getLength(); ++i )
		{
			Node childNode = licenseNodes.item(i);

			if ( childNode.getNodeType() == Node.ELEMENT_NODE )
			{
				Element childElement = (Element)childNode;
				String childName = childElement.getTagName();		
				node = "";
				Node tmpChild = childElement.getChildNodes().item(0);
				if (tmpChild != null)
				{
					node = tmpChild.getNodeValue();
				}

				if(childName.equals(en[13])) {
					// Assembly collects every matching element. The other recognised tags
					// overwrite their field, so the last occurrence wins, and unrecognised tags
					// are ignored.
					license.Assembly.add(node);
				}

				else if(childName.equals(en[8])) {
					license.Version = node;
				}

				else if(childName.equals(en[19])) {
					license.SerialNumber = node;
				}

				else if(childName.equals(en[11])) {
					license.Name = node;
				}

				else if(childName.equals(en[25])) {
					license.setExpirationDate(node);
				}

				else if(childName.equals(en[14])) {
					license.WebDeployUrl = node;
				}

				else if(childName.equals(en[20])) {
					license.MachineID = node;
				}

				else if(childName.equals(en[23])) {
					// Non-numeric or empty text throws a NumberFormatException, which escapes the
					// method unchecked.
					license.ServerCPUs = Integer.parseInt(node);
				}

				else if(childName.equals(en[24])) {
					license.ServerIP = node;
				}

				else if(childName.equals(en[15])) {
					license.Flags = node;
				}

				else if(childName.equals(en[26])) {
					license.TiedAssembly = node;
				}

				else if(childName.equals(en[22])) {
					license.Signature = node;
				}

				else if(childName.equals(en[10])) {
					license.MachineName = node;
				}
				else if(childName.equals(en[12])) {
					license.UserName = node;
				}

				else if(childName.equals(en[18])) {
					// Elements without this attribute are skipped. Otherwise the text is stored in
					// Flag under the upper-cased attribute value.
					nameAttribute = childElement.getAttributeNode(en[17]);

					if (nameAttribute != null) {
						String i_name = nameAttribute.getValue();

						if ( !license.Flag.containsKey(i_name)
								&& i_name != null ) {
							license.Flag.put( i_name.toUpperCase(), node );
						}
					}

				}

				else if(childName.equals(en[21]))
				{
					// This works like the branch above but reads a different attribute name.
					nameAttribute = childElement.getAttributeNode(en[9]);

					if ( nameAttribute != null ) {
						String name = nameAttribute.getNodeValue();
						if ( !license.Flag.containsKey( name )
								&& name != null ) {
							license.Flag.put( name.toUpperCase(), node );
						}

					}

				}

				else if(childName.equals(en[16])) {
					license.PublicKey = node;
				}

			}
		}

		return license;
	}

	private static char toHexDigit( int nibble )
	{
		// The nibble is always 0..15 because both callers mask it.
		return hexDigits.charAt(nibble);
	}

	private static final String[] en;

	private static String hexDigits;

	// strings are stored XOR-encoded and decoded once when the class loads
	static {
		// Each entry is decoded once into en at the same index, and the index is what the methods
		// above use.
		String[] encoded = new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", ""
		};
		en = new String[encoded.length];
		for ( int i = 0; i < encoded.length; i++ )
		{
			en[i] = decode(encoded[i]);
		}
		hexDigits = decode("");
	}

	private static String decode( String encoded )
	{
		char[] chars = encoded.toCharArray();
		for ( int i = 0; i < chars.length; i++ )
		{
			int mask;
			// The XOR key repeats every five characters. For example, index 7 gives 7 % 5 = 2, so
			// mask 85. Applying decode twice restores the input.
			switch (i % 5) {
				case 0:
					mask = 119;
					break;
				case 1:
					mask = 75;
					break;
				case 2:
					mask = 85;
					break;
				case 3:
					mask = 110;
					break;
				default:
					mask = 121;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// The result is interned, so equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
