/*
 * Builds an XMP packet from a document's information and stores its UTF-8 bytes as the stream
 * data, typed Metadata with subtype XML. The packet text is made once, in the constructor, so
 * later changes to the information do not reach the stream.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.products.AtalaInternal;

import java.nio.charset.StandardCharsets;

/**
 * The XMP metadata stream of a document, made from its document information.
 */
@AtalaInternal
public class XmpMetadata extends PdfStream {
    public XmpMetadata(DocumentInformation info) {
        // packet is static, which lets it run in the argument to super before the object exists.
        super(new ByteArrayImageInputStream(packet(info).getBytes(StandardCharsets.UTF_8)));
    }

    @PdfProperty(flags = 8)
    public final PdfName2 getType() { return PdfName2.fromString("Metadata"); }

    @PdfProperty(flags = 8)
    public final PdfName2 getSubtype() { return PdfName2.fromString("XML"); }

    private static String packet(DocumentInformation info) {
        StringBuilder sb = new StringBuilder();
        // The begin attribute holds a byte order mark, three bytes in UTF-8.
        sb.append("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n");
        sb.append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n");
        sb.append("<rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
        sb.append(" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">\n");
        // A null info gives a packet with an empty Description element.
        if (info != null) {
            if (info.getTitle() != null)
                sb.append("<dc:title><rdf:Alt><rdf:li xml:lang=\"x-default\">").append(xml(info.getTitle()))
                        .append("</rdf:li></rdf:Alt></dc:title>\n");
            // The whole author string becomes a single creator item.
            if (info.getAuthor() != null)
                sb.append("<dc:creator><rdf:Seq><rdf:li>").append(xml(info.getAuthor()))
                        .append("</rdf:li></rdf:Seq></dc:creator>\n");
            if (info.getSubject() != null)
                sb.append("<dc:description><rdf:Alt><rdf:li xml:lang=\"x-default\">").append(xml(info.getSubject()))
                        .append("</rdf:li></rdf:Alt></dc:description>\n");
            if (info.getKeywords() != null)
                sb.append("<pdf:Keywords>").append(xml(info.getKeywords())).append("</pdf:Keywords>\n");
            if (info.getProducer() != null)
                sb.append("<pdf:Producer>").append(xml(info.getProducer())).append("</pdf:Producer>\n");
            if (info.getCreator() != null)
                sb.append("<xmp:CreatorTool>").append(xml(info.getCreator())).append("</xmp:CreatorTool>\n");
            // Dates are appended in their string form without escaping.
            if (info.getCreationDate() != null)
                sb.append("<xmp:CreateDate>").append(info.getCreationDate()).append("</xmp:CreateDate>\n");
            if (info.getModDate() != null)
                sb.append("<xmp:ModifyDate>").append(info.getModDate()).append("</xmp:ModifyDate>\n");
        }
        sb.append("</rdf:Description></rdf:RDF></x:xmpmeta>\n<?xpacket end=\"w\"?>");
        return sb.toString();
    }

    private static String xml(String s) {
        // The ampersand is replaced first so the entities added by the later replaces are not
        // escaped again: with & last, a<b would turn into a&amp;lt;b. Quotes stay as they are,
        // since values only go into element content.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
