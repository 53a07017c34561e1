/*
 * Gathers the XFA packets from the AcroForm's XFA entry, keeps the template and datasets as DOM
 * trees, and turns the template's fields into PDF widget form objects one page at a time. The
 * constructor fills packets, template and datasets. updatePageData must run before
 * createAppearanceString, which reads the page map and crop boxes that updatePageData sets and
 * otherwise returns no fields. Each field that becomes a form object also gets its place, full
 * name and value written onto its template node through XBox, so the shared template tree changes
 * as pages are laid out.
 */
package com.fenrevia.pdf.acroforms.xfa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.objects.acroforms.FormTypes;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.SecureTransformerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * reads an XFA form: the packets of the AcroForm's XFA entry (template, datasets, config,
 * localeSet), which template subform each page shows, and the page's fields as form objects
 * placed by their template boxes (XBox) and filled from the datasets. Laying the fields out marks
 * their place, name and value on the template (see getAlteredTemplateBytes).
 */
public class XFAFormStream extends FormStream {

    /** getXFA keys of the packets */
    public static final int TEMPLATE = 1013350773;
    public static final int DATASETS = 1130793076;
    public static final int CONFIG = 1043741046;
    public static final int LOCALESET = 1951819392;

    /**
     * Compared with XBox.getWidgetSubType in toFormObject to pick the field type; any other value
     * gives a text field.
     */
    private static final int XFA_CHECKBUTTON = 609537093;
    private static final int XFA_CHOICELIST = 282923610;
    private static final int XFA_BUTTON = -1377687758;
    private static final int XFA_SIGNATURE = 1073584312;

    /**
     * Raw packet bytes by key; only the four names that putPacket knows are kept, and a later
     * packet of the same name replaces an earlier one.
     */
    private final Map<Integer, byte[]> packets = new HashMap<>();
    /**
     * Maps each page number, counted from 1, to the subform that page shows; each updatePageData
     * call rebuilds it.
     */
    private final HashMap<Integer, XFAPageContent> pageMap = new HashMap<>();
    private final PdfObjectReader currentPdfFile;
    /**
     * Null when there is no template packet or reading failed, which makes isXFA false.
     */
    private Document template;
    /**
     * Null without a datasets packet; fields then take only their template default values.
     */
    private Document datasets;
    /**
     * Null until updatePageData runs; without it, widget rectangles are not shifted by the crop
     * box.
     */
    private PdfPageData pageData;

    public XFAFormStream(final PdfObject acroObj, final PdfObjectReader currentPdfFile, final AcroRenderer acroRenderer) {
        this.currentPdfFile = currentPdfFile;
        // A null acroObj or a missing XFA entry leaves packets empty and template null.
        final COSDictionary acroForm = acroObj == null ? null : acroObj.getCOSDictionary();
        final COSBase xfa = acroForm == null ? null : acroForm.getDictionaryObject(COSName.XFA);
        try {
            if (xfa instanceof COSArray) {
                final COSArray parts = (COSArray) xfa;
                // The array alternates names and streams; i + 1 < size drops an unpaired last
                // element, and pairs of other types are skipped. For example, [(preamble) s0
                // (template) s1] stores s1 as the template packet.
                for (int i = 0; i + 1 < parts.size(); i += 2) {
                    final COSBase name = parts.getObject(i);
                    final COSBase stream = parts.getObject(i + 1);
                    if (name instanceof COSString && stream instanceof COSStream) {
                        putPacket(((COSString) name).getString(), read((COSStream) stream));
                    }
                }
            } else if (xfa instanceof COSStream) {
                // A single stream holds the whole document, and each top-level element becomes a
                // packet named by its local name.
                final Element root = parse(read((COSStream) xfa)).getDocumentElement();
                for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        putPacket(localName(child), toBytes(child));
                    }
                }
            }
            if (packets.containsKey(TEMPLATE)) {
                template = parse(packets.get(TEMPLATE));
            }
            if (packets.containsKey(DATASETS)) {
                datasets = parse(packets.get(DATASETS));
            }
        } catch (final IOException | SAXException | ParserConfigurationException | TransformerException e) {
            // Packets stored before the failure stay available to getXFA, but template is cleared
            // so isXFA turns false.
            LogWriter.writeLog("XFA form cannot be read: " + e);
            template = null;
        }
    }

    private void putPacket(final String name, final byte[] data) {
        // Names match case-sensitively; any other packet name is dropped.
        switch (name) {
            case "template":
                packets.put(TEMPLATE, data);
                break;
            case "datasets":
                packets.put(DATASETS, data);
                break;
            case "config":
                packets.put(CONFIG, data);
                break;
            case "localeSet":
                packets.put(LOCALESET, data);
                break;
            default:
                break;
        }
    }

    private static byte[] read(final COSStream stream) throws IOException {
        // createInputStream yields the stream's decoded content.
        try (InputStream in = stream.createInputStream()) {
            return in.readAllBytes();
        }
    }

    private static String localName(final Node node) {
        final String name = node.getNodeName();
        // Drops any prefix, so xfa:datasets gives datasets; a name without a colon comes back
        // whole because indexOf returns -1.
        return name.substring(name.indexOf(':') + 1);
    }

    /** parsed as XBox reads it: element names as written, no outside entities */
    private static Document parse(final byte[] data) throws ParserConfigurationException, SAXException, IOException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // A packet that carries a DOCTYPE makes parse throw SAXException, which the constructor
        // catches.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        final DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new ByteArrayInputStream(data));
    }

    private static byte[] toBytes(final Node node) throws TransformerException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final javax.xml.transform.Transformer transformer = SecureTransformerFactory.newInstance().newTransformer();
        // Serialised without an XML declaration, both for packets cut from a single stream and for
        // the altered template.
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(node), new StreamResult(out));
        return out.toByteArray();
    }

    /** the form has a template to show */
    @Override
    public boolean isXFA() {
        return template != null;
    }

    @Override
    public byte[] getXFA(final int key) {
        // Returns null for a key with no packet; otherwise it returns the stored array itself.
        return packets.get(key);
    }

    /** XFA_DYNAMIC when the catalog asks for the pages to be made from the template (NeedsRendering), else XFA_STATIC */
    public int getPDFFormType() {
        // Read from the catalog on each call; a missing entry counts as false.
        final boolean needsRendering = currentPdfFile.getDocument().getDocumentCatalog().getCOSObject()
                .getBoolean(COSName.getPDFName("NeedsRendering"), false);
        return needsRendering ? FormTypes.XFA_DYNAMIC : FormTypes.XFA_STATIC;
    }

    /**
     * maps the pages to the template: page n shows the n-th subform of the root subform (the
     * root itself where it has none); the page sizes place the fields
     */
    public void updatePageData(final PdfPageData pageData) {
        this.pageData = pageData;
        // Cleared first, so when there is no root subform the map stays empty and
        // createAppearanceString returns nothing for any page.
        pageMap.clear();
        final Element root = rootSubform();
        if (root == null) {
            return;
        }
        // Only direct subform children count: a root with subforms A and B maps page 1 to A and
        // page 2 to B, and page 3 to nothing.
        final List<Element> pages = childElements(root, "subform");
        if (pages.isEmpty()) {
            pages.add(root);
        }
        for (int i = 0; i < pages.size(); i++) {
            pageMap.put(i + 1, new XFAPageContent(pages.get(i)));
        }
    }

    private Element rootSubform() {
        if (template == null) {
            return null;
        }
        // The first subform directly under the template's root element, or null when there is
        // none.
        final List<Element> subforms = childElements(template.getDocumentElement(), "subform");
        return subforms.isEmpty() ? null : subforms.get(0);
    }

    private static List<Element> childElements(final Node parent, final String name) {
        final List<Element> children = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Names are compared as written, so a prefixed element does not match; the list is new
            // and may be changed, as updatePageData does.
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                children.add((Element) child);
            }
        }
        return children;
    }

    public HashMap<Integer, XFAPageContent> getPageMapXFA() {
        return pageMap;
    }

    /**
     * the fields shown on the page (counted from 1), each a widget placed on the page (Rect in
     * page units) with its field type, flags, name and value; hidden and inactive fields are left
     * out
     */
    public FormObject[] createAppearanceString(final int page) {
        // A page that updatePageData did not map yields an empty array.
        final XFAPageContent content = pageMap.get(page);
        if (content == null) {
            return new FormObject[0];
        }
        final List<FormObject> fields = new ArrayList<>();
        addFields(content.getSubform(), page, fields);
        return fields.toArray(new FormObject[0]);
    }

    private void addFields(final Node container, final int page, final List<FormObject> fields) {
        // Walks depth-first in document order through subform, exclGroup and area elements; fields
        // nested inside a field and all other elements are not searched.
        for (Node child = container.getFirstChild(); child != null; child = child.getNextSibling()) {
            if ("field".equals(child.getNodeName())) {
                final XBox box = new XBox(child);
                if (box.canDisplayWidget(child)) {
                    // The count of fields kept so far gives unnamed fields the names field0,
                    // field1 and so on.
                    fields.add(toFormObject(child, box, page, fields.size()));
                }
            } else if ("subform".equals(child.getNodeName()) || "exclGroup".equals(child.getNodeName()) || "area".equals(child.getNodeName())) {
                addFields(child, page, fields);
            }
        }
    }

    private FormObject toFormObject(final Node field, final XBox box, final int page, final int index) {
        // place on the page: the box and the boxes it lies in, moved by their margins
        double x = box.getX();
        double y = box.getY();
        // Each enclosing subform, exclGroup or area adds its own x and y, up to the document
        // element. For example, a field at x 10 in a subform at 20 inside one at 5 starts at 35
        // before margins.
        for (Node parent = field.getParentNode(); parent != null && parent.getNodeType() == Node.ELEMENT_NODE; parent = parent.getParentNode()) {
            if ("subform".equals(parent.getNodeName()) || "exclGroup".equals(parent.getNodeName()) || "area".equals(parent.getNodeName())) {
                final XBox parentBox = new XBox(parent);
                x += parentBox.getX();
                y += parentBox.getY();
            }
        }
        final XRect margins = XBox.getHierachyMarginRect(field);
        x += margins.getX();
        y += margins.getY();
        final double w = box.getW();
        // A positive calculated height takes precedence over the box's own height.
        final double h = box.getCalculatedHeight() > 0 ? box.getCalculatedHeight() : box.getH();
        // Writes the place onto the template node, which getAlteredTemplateBytes later outputs.
        XBox.addCustomCoords(field, new double[]{x, y, w, h});

        final String name = box.getName() != null ? box.getName() : "field" + index;
        final String fullName = fullName(field, name);
        XBox.addCustomName(field, fullName);
        final String value = boundValue(field, name);
        if (value != null) {
            XBox.addCustomData(field, value);
        }

        // The template measures y down from the top and the PDF measures it up from the bottom.
        // With a crop box at 0 of height 792, a field at x 50, y 100, w 100, h 20 gets Rect [50
        // 672 150 692].
        final float top = pageData == null ? 0 : pageData.getCropBoxY(page) + pageData.getCropBoxHeight(page);
        final float left = pageData == null ? 0 : pageData.getCropBoxX(page);
        final COSDictionary widget = new COSDictionary();
        widget.setItem(COSName.TYPE, COSName.ANNOT);
        widget.setItem(COSName.SUBTYPE, COSName.WIDGET);
        final COSArray rect = new COSArray();
        rect.add(new COSFloat((float) (left + x)));
        rect.add(new COSFloat((float) (top - y - h)));
        rect.add(new COSFloat((float) (left + x + w)));
        rect.add(new COSFloat((float) (top - y)));
        widget.setItem(COSName.RECT, rect);
        widget.setString(COSName.T, fullName);
        if (value != null) {
            widget.setString(COSName.V, value);
        }
        // the default appearance also draws the value (the field's image is made from it), in Helvetica from the field's resources
        final long size = Math.round(box.getFormFontInfo().getSize());
        // The font size is rounded, so 9.6 gives /Helv 10 Tf 0 g.
        String appearance = "/Helv " + size + " Tf 0 g";
        // Backslashes are doubled first so that the ones added before parentheses are not doubled
        // again: a(b) becomes (a\(b\)).
        if (value != null && !value.isEmpty()) {
            appearance += String.format(java.util.Locale.ROOT, " BT (%s) Tj ET",
                    value.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"));
        }
        widget.setString(COSName.DA, appearance);
        // Helv is defined in the widget's own resources as standard Helvetica, so the name used in
        // DA resolves.
        final COSDictionary fonts = new COSDictionary();
        fonts.setItem(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA).getCOSObject());
        final COSDictionary resources = new COSDictionary();
        resources.setItem(COSName.FONT, fonts);
        widget.setItem(COSName.RESOURCES, resources);
        int flags = 0;
        final String fieldType;
        // The flag bits are the PDF field flags: 1 << 16 is push button, 1 << 15 radio, 1 << 17
        // combo box and 1 << 12 multiline text.
        switch (box.getWidgetSubType()) {
            case XFA_BUTTON:
                fieldType = "Btn";
                flags = 1 << 16;
                break;
            case XFA_CHECKBUTTON:
                fieldType = "Btn";
                // Only a check button directly inside an exclGroup becomes a radio button;
                // anywhere else it is a check box.
                if ("exclGroup".equals(field.getParentNode().getNodeName())) {
                    flags = 1 << 15;
                }
                break;
            case XFA_CHOICELIST:
                fieldType = "Ch";
                flags = isList(field) ? 0 : 1 << 17;
                break;
            case XFA_SIGNATURE:
                fieldType = "Sig";
                break;
            default:
                fieldType = "Tx";
                flags = box.isContainMultiline() ? 1 << 12 : 0;
        }
        widget.setName(COSName.FT, fieldType);
        widget.setItem(COSName.FF, COSInteger.get(flags));

        final FormObject formObject = new FormObject(widget, null);
        // Without an id, the full name serves as the reference, so such fields with equal full
        // names share one reference.
        formObject.setRef(box.getId() != null ? box.getId() : fullName);
        formObject.setPageNumber(page);
        formObject.setXFAObject(true);
        return formObject;
    }

    /** a choice list that stays open (open="always" or "multiSelect") is a list, else a drop-down */
    private static boolean isList(final Node field) {
        // Only the first choiceList found under the ui elements is read; with none, the field
        // counts as a drop-down.
        for (Node ui = field.getFirstChild(); ui != null; ui = ui.getNextSibling()) {
            if ("ui".equals(ui.getNodeName())) {
                for (Node choice = ui.getFirstChild(); choice != null; choice = choice.getNextSibling()) {
                    if ("choiceList".equals(choice.getNodeName())) {
                        final String open = ((Element) choice).getAttribute("open");
                        return "always".equals(open) || "multiSelect".equals(open);
                    }
                }
            }
        }
        return false;
    }

    /** the field's name with those of the named subforms it lies in, joined by dots */
    private static String fullName(final Node field, final String name) {
        final StringBuilder fullName = new StringBuilder(name);
        // getAttribute gives an empty string when name is absent, so unnamed subforms and every
        // exclGroup or area add nothing. For example, field city in subform address, in an unnamed
        // subform, in subform form1 becomes form1.address.city.
        for (Node parent = field.getParentNode(); parent instanceof Element; parent = parent.getParentNode()) {
            final String parentName = ((Element) parent).getAttribute("name");
            if ("subform".equals(parent.getNodeName()) && !parentName.isEmpty()) {
                fullName.insert(0, parentName + '.');
            }
        }
        return fullName.toString();
    }

    /**
     * the field's value: the data element reached from the data root by the names of the named
     * subforms it lies in and its own (normal binding), else the first data element of its name,
     * else the template's default value
     */
    private String boundValue(final Node field, final String name) {
        // Without datasets, the template's value is used directly.
        if (datasets != null) {
            final List<String> path = new ArrayList<>();
            path.add(name);
            for (Node parent = field.getParentNode(); parent instanceof Element; parent = parent.getParentNode()) {
                final String parentName = ((Element) parent).getAttribute("name");
                if ("subform".equals(parent.getNodeName()) && !parentName.isEmpty()) {
                    path.add(0, parentName);
                }
            }
            final Element data = dataRoot();
            if (data != null) {
                Element current = data;
                // Each step takes the first child of that name: for form1.address.city the walk
                // goes from data to form1, address, then city, and a missing step ends it with
                // null.
                for (final String step : path) {
                    final List<Element> next = childElements(current, step);
                    current = next.isEmpty() ? null : next.get(0);
                    if (current == null) {
                        break;
                    }
                }
                if (current == null) {
                    // The fallback searches every descendant of data in document order, so all
                    // fields sharing a name get the value of the first match.
                    final org.w3c.dom.NodeList named = data.getElementsByTagName(name);
                    current = named.getLength() > 0 ? (Element) named.item(0) : null;
                }
                if (current != null) {
                    // Takes all text under the element, trimmed.
                    return current.getTextContent().trim();
                }
            }
        }
        // Also reached when datasets exist but hold no matching element; getTextContent includes
        // the text of nested children.
        for (Node value = field.getFirstChild(); value != null; value = value.getNextSibling()) {
            if ("value".equals(value.getNodeName())) {
                return value.getTextContent().trim();
            }
        }
        // With no data and no value child the result is null, so the widget gets no V entry and no
        // drawn text.
        return null;
    }

    /** the datasets' data element (xfa:data), whose child is the data of the root subform */
    private Element dataRoot() {
        // Matched by local name, so any prefix on data is accepted; returns null when the datasets
        // root has no such child.
        for (Node child = datasets.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && "data".equals(localName(child))) {
                return (Element) child;
            }
        }
        return null;
    }

    /** the template as laid out: fields carry their place (jRect), full name (jName) and value (rawValue) */
    public byte[] getAlteredTemplateBytes() {
        if (template == null) {
            // No template gives an empty array rather than null.
            return new byte[0];
        }
        try {
            return toBytes(template);
        } catch (final TransformerException e) {
            LogWriter.writeLog(e);
            // On failure, the template packet as read is returned, without the marks the layout
            // added.
            return packets.get(TEMPLATE);
        }
    }
}
