/*
 * Reads the geometry, presence, layout, margin, font and ui-widget settings of one XFA form
 * element from its DOM node into an XBox. It also offers static helpers that walk a node's
 * ancestors or store computed values back on nodes as extra attributes. The constructor parses the
 * node's own attributes first, then works out a missing height for an exclusion group from its
 * children, then scans direct children for ui, font, keep and margin elements, and last reads any
 * global height stored earlier. Attribute and element names are matched by their String hash
 * codes, with the case labels annotated by name. The add/get helper pairs share one attribute
 * format, so a value written by one is read back by the other.
 */
package com.fenrevia.pdf.acroforms.xfa;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Instances are built per node and keep no link back to it, so the instance methods that walk
 * ancestors take the node as a parameter.
 */
public class XBox {

    /**
     * Child layout modes; updateLayout and findLayout map a layout attribute value to one of
     * these, falling back to POSITION for any value they do not recognise.
     */
    public enum XLayout {

        POSITION, TB, LEFTRIGHTTB, RIGHTLEFTTB, TABLE, ROW
    }

    /**
     * Set from the layout attribute in the constructor, before handleEXCLGROUP reads it to pick a
     * height rule.
     */
    private XLayout childLayout = XLayout.POSITION;

    /**
     * x position in pdf co-ords
     */
    private double x;
    /**
     * y position in pdf co-ords
     */
    private double y;
    /**
     * Width and height as returned by XFAUtils.convertToPoints; a minW or minH attribute also
     * lands here, with hasMinW or hasMinH telling it apart from an explicit w or h. Both stay 0
     * when neither attribute is present.
     */
    private double w, h;
    /**
     * Set only when the matching attribute was seen, so callers can tell an explicit 0 from an
     * absent value.
     */
    public boolean hasH, hasW, hasMinW, hasMinH;

    /**
     * margins
     */
    private double leftM, rightM, topM, bottomM;

    private String id;
    private String name;

    /**
     * Names of extra attributes that the static add methods write onto DOM elements and the
     * matching get methods read back; customDataTag reuses the rawValue name.
     */
    private static final String customCoordsTag = "jRect";
    private static final String customGlobalHeightTag = "jGH";
    private static final String customGlobalPositionTag = "jGP";

    private static final String customDataTag = "rawValue";

    public static final String customNameTag = "jName";


    /**
     * Presence flags filled by updatePresence; at most one is set because an element has a single
     * presence attribute.
     */
    public boolean isHidden;
    private boolean isInvisible;
    public boolean isInactive;

    /**
     * Hash code of the ui child's widget element name, or -1 when no recognised widget element was
     * found.
     */
    private int widgetSubType = -1;
    private boolean containMultiline;

    /**
     * Default font info, replaced when the node has a font child.
     */
    private XFontInfo formFontInfo = new XFontInfo("Arial", 10, 0);

    /**
     * Height read from the customGlobalHeightTag attribute at construction, 0 when absent;
     * getCalculatedHeight takes the larger of this and h.
     */
    private final double calculatedHeight;

    /**
     * Hash code of the next attribute value of a keep child, or -1 when there is none.
     */
    public int keepNext = -1;

    /**
     * The steps run in a fixed order: attributes come first because handleEXCLGROUP needs
     * childLayout, w and h, and the final calculatedHeight field is assigned last.
     */
    public XBox(Node node) {

        final int widgetType = node.getNodeName().hashCode();

        // locations of Elements
        if (node.hasAttributes()) {

            // Each attribute is dispatched on the hash of its name; attributes not listed are
            // ignored.
            for (int j = 0; j < node.getAttributes().getLength(); j++) {

                final String attName = node.getAttributes().item(j).getNodeName();
                final String attValue = node.getAttributes().item(j).getNodeValue();

                switch (attName.hashCode()) {

                    case 120: //x
                        x = XFAUtils.convertToPoints(attValue);
                        break;
                    case 121://y
                        y = XFAUtils.convertToPoints(attValue);
                        break;

                    case 119://w
                        w = XFAUtils.convertToPoints(attValue);
                        hasW = true;
                        break;

                    case 104: //h
                        h = XFAUtils.convertToPoints(attValue);
                        hasH = true;
                        break;
                    case 3355: //id
                        id = attValue;
                        break;
                    case 3373707: //name
                        name = attValue;
                        break;
                    case -1276666629: //presence
                        updatePresence(attValue);
                        break;

                    // minW shares the w field with w, so if both attributes exist, the one visited
                    // later in the attribute map wins; minH and h behave the same way.
                    case 3351621: //minW
                        w = XFAUtils.convertToPoints(attValue);
                        hasMinW = true;
                        break;

                    case 3351606: //minH
                        h = XFAUtils.convertToPoints(attValue);
                        hasMinH = true;
                        break;
                    case -1109722326: //layout
                        updateLayout(attValue);
                        break;
                }

            }
        }

        // Only exclusion groups work out a missing height from their children; the same code is
        // labelled exclGroup in canDisplayWidget.
        if (widgetType == 1644111747) { // exclgroups

            handleEXCLGROUP(node);
        }

        // Runs after handleEXCLGROUP, so this node's margins and font are not yet set while the
        // group height is worked out.
        updateOtherInfo(node);

        // Read last, so a height stored by addCustomGlobalHeight on an earlier pass can raise the
        // reported height above h.
        calculatedHeight = getCustomGlobalHeight(node);

    }

    /**
     * Leaves h alone when it is already non-zero. Each direct child, text nodes included, is
     * parsed with a new XBox, which itself recurses into that child's children when the child is
     * an exclusion group.
     */
    private void handleEXCLGROUP(Node node) {

        // work out height etc if needed.

        if (h == 0) {

                double temph = 0;

                switch (childLayout) {

                    case LEFTRIGHTTB:
                    case RIGHTLEFTTB:

                        // Without a group width the flowing children are treated as one row, so
                        // the height is the tallest child's h.
                        if (w == 0) {

                            for (int k = 0; k < node.getChildNodes().getLength(); k++) {

                                final Node child = node.getChildNodes().item(k);

                                final XBox jj = new XBox(child);

                                temph = Math.max(temph, jj.h);
                            }


                        } else {

                            // With a width, children are packed into rows. temph starts as the
                            // first child's calculated height and grows by the wrapping child's
                            // height each time the running width goes negative. Example: w=100 and
                            // three children 40 wide and 10 high leave 60, then 20, then -20, so
                            // temph becomes 20 and the new row restarts with 60 left.
                            double currentWidth = w;

                            for (int k = 0; k < node.getChildNodes().getLength(); k++) {

                                final Node child = node.getChildNodes().item(k);

                                final XBox jj = new XBox(child);

                                final double thispadding = jj.getCalculatedHeight();

                                // Seeds temph with the first non-zero child height, so the first
                                // row is counted even if no wrap ever happens.
                                temph = temph == 0 ? thispadding : temph;


                                currentWidth -= jj.w;


                                if (currentWidth < 0) {

                                    temph += thispadding;
                                    currentWidth = w - jj.w;
                                }
                            }

                        }

                        break;
                    default:

                        // Other layouts stack children, so their heights are summed; children
                        // without h add 0.
                        for (int k = 0; k < node.getChildNodes().getLength(); k++) {

                            final Node child = node.getChildNodes().item(k);

                            final XBox jj = new XBox(child);


                            temph += jj.h;
                        }
                }

                h = temph;

        }

    }

    /**
     * Scans direct children only; a later ui, font, keep or margin child overwrites what an
     * earlier one set.
     */
    private void updateOtherInfo(Node n) {


        for (int k = 0; k < n.getChildNodes().getLength(); k++) {

            final Node thisNode = n.getChildNodes().item(k);


            switch (thisNode.getNodeName().hashCode()) {

                case 3732: // UI
                    updateUI(thisNode);
                    break;
                case 3148879: //font
                    formFontInfo = XFontInfo.getFontInfoFromNode(thisNode);
                    break;

                // keep and margin children are read only when they carry attributes.
                case 3287941: //keep

                    if (thisNode.hasAttributes()) {
                        
                        updateKeep(thisNode);
                    }

                    break;
                case -1081309778: // margin

                    if (thisNode.hasAttributes()) {

                        updateMargin(thisNode);
                    }

                    break;

            }
        }
    }

    /**
     * Finds the widget element under ui. Every recognised case stores the hash of its own name, so
     * widgetSubType ends up as the hash of the last recognised child, and uNode points at that
     * same element.
     */
    private void updateUI(Node thisNode) {

        Node uNode = null;

        for (int k1 = 0; k1 < thisNode.getChildNodes().getLength(); k1++) {

            final Node thisNode2 = thisNode.getChildNodes().item(k1);

            switch (thisNode2.getNodeName().hashCode()) {

                case -1377687758: // button
                    widgetSubType = thisNode2.getNodeName().hashCode();
                    uNode = thisNode2;
                    break;
                case 609537093: //checkbox
                    widgetSubType = thisNode2.getNodeName().hashCode();
                    uNode = thisNode2;
                    break;
                case 282923610: //choicelist
                    widgetSubType = thisNode2.getNodeName().hashCode();
                    uNode = thisNode2;
                    break;
                case 1073584312: //digitalsignature
                    widgetSubType = thisNode2.getNodeName().hashCode();
                    uNode = thisNode2;
                    break;
                case 68595383: //imageEdit
                    widgetSubType = thisNode2.getNodeName().hashCode();
                    uNode = thisNode2;
                    break;
                case 535284191: //numericEdit
                    widgetSubType = thisNode2.getNodeName().hashCode();
                    uNode = thisNode2;
                    break;
                case -1004091177: //textEdit
                    widgetSubType = thisNode2.getNodeName().hashCode();
                    uNode = thisNode2;
                    break;
                case -878615035: //barcode
                    widgetSubType = thisNode2.getNodeName().hashCode();
                    uNode = thisNode2;
                    break;
                case 566613829: //datetimeEdit
                    widgetSubType = thisNode2.getNodeName().hashCode();
                    uNode = thisNode2;
                    break;
            }
        }

        // Only the textEdit code checks for multiline text; the flag is set when a multiLine
        // attribute exists, whatever its value.
        if (widgetSubType == -1004091177) {

            if (uNode != null) {

                if (uNode.hasAttributes()) {

                    final Object o = uNode.getAttributes().getNamedItem("multiLine");

                    if (o != null) {

                        containMultiline = true;
                    }
                }
            }


        }
    }

    /**
     * Only the next attribute is stored, kept as the hash of its value so callers compare it with
     * string hash codes.
     */
    private void updateKeep(Node thisNode) {

        for (int k1 = 0; k1 < thisNode.getAttributes().getLength(); k1++) {

            final Node keepAttr = thisNode.getAttributes().item(k1);

            switch (keepAttr.getNodeName().hashCode()) {

                case 3377907: //next

                    keepNext = keepAttr.getNodeValue().hashCode();

                    break;

            }


        }

    }

    /**
     * Each recognised margin side is converted with XFAUtils.convertToPoints; sides that are not
     * present stay 0.
     */
    private void updateMargin(Node thisNode) {

        final NamedNodeMap attrs = thisNode.getAttributes();

        for (int k1 = 0; k1 < attrs.getLength(); k1++) {

            final String val = attrs.item(k1).getNodeValue();

            switch (attrs.item(k1).getNodeName().hashCode()) {

                case 1721482582: //left
                    leftM = XFAUtils.convertToPoints(val);
                    break;
                case -1408130975: //right
                    rightM = XFAUtils.convertToPoints(val);
                    break;
                case -986497848: //top
                    topM = XFAUtils.convertToPoints(val);
                    break;
                case -629442126: //bottom
                    bottomM = XFAUtils.convertToPoints(val);
                    break;

            }
        }


    }

    /**
     * Values other than the three listed leave all flags false.
     */
    private void updatePresence(String attValue) {

        switch (attValue.hashCode()) {

            case 24665195: //inactive
                isInactive = true;
                break;
            case -1217487446: //hidden
                isHidden = true;
                break;
            case -1901805651: //invisible
                isInvisible = true;
                break;

        }
    }

    /**
     * The first test compares the hash of the value, while the rest compare strings exactly; any
     * value that matches none of them resets the layout to POSITION. findLayout uses the same
     * mapping on an Element.
     */
    private void updateLayout(String attValue) {

        if (attValue.hashCode() == 3694) {

            childLayout = XLayout.TB;

        } else if (attValue.equals("lr-tb")) {

            childLayout = XLayout.LEFTRIGHTTB;


        } else if (attValue.equals("rl-tb")) {

            childLayout = XLayout.RIGHTLEFTTB;


        } else if (attValue.equals("table")) {

            childLayout = XLayout.TABLE;


        } else if (attValue.equals("row")) {

            childLayout = XLayout.ROW;


        } else {

            childLayout = XLayout.POSITION;

        }
    }

    /**
     * Walks every ancestor up to the root and returns true at the first pageArea; the node itself
     * is not tested.
     */
    public static boolean isPageAreaFamily(Node node) {
        // returns if the element has a parent of pagearea
        Node parent = node.getParentNode();

        while (parent != null) {

            final int nodeID = parent.getNodeName().hashCode();

            switch (nodeID) {

                case 858900412: //pageArea

                    return true;
            }

            parent = parent.getParentNode();
        }

        return false;
    }

    /**
     * Stores x, y, w and h as one comma-separated attribute, for example 10.0,20.5,100.0,12.0. The
     * cast requires an Element node.
     */
    private static void addCustomCoords(Node node, double x, double y, double w, double h) {
        Element element = (Element) node;
        element.setAttribute(customCoordsTag, String.valueOf(x) + ',' + y + ',' + w + ',' + h);

    }

    /**
     * Writes value with a pt suffix under any attribute name the caller gives; for example 12.5
     * becomes 12.5pt.
     */
    public static void addGivenCoords(Node node, String coordsName, double value) {

        final Element element = (Element) node;
        element.setAttribute(coordsName, value + "pt");
    }

    /**
     * The array must hold at least four values, in x, y, w, h order.
     */
    public static void addCustomCoords(Node node, double[] coords) {

        addCustomCoords(node, coords[0], coords[1], coords[2], coords[3]);
    }

    /**
     * Returns four zeros when the attribute is absent; otherwise it expects at least four
     * comma-separated numbers, as written by addCustomCoords.
     */
    public static double[] getCustomCoords(Node node) {

        final double[] coords = new double[4];

        if (node.hasAttributes()) {
            if (node.getAttributes().getNamedItem(customCoordsTag) != null) {

                final String coord = node.getAttributes().getNamedItem(customCoordsTag).getNodeValue();

                final String[] s = coord.split(",");

                for (int k = 0; k < 4; k++) {
                    coords[k] = Double.parseDouble(s[k]);
                }
            }
        }

        return coords;
    }


    /**
     * Pairs with getCustomGlobalHeight, which reads this pt-suffixed value back through
     * XFAUtils.convertToPoints.
     */
    public static void addCustomGlobalHeight(Node node, double height) {

        Element element = (Element) node;
        element.setAttribute(customGlobalHeightTag, height + "pt");

    }


    /**
     * Returns 0 when the node has no stored height; the constructor uses the result for
     * calculatedHeight.
     */
    public static double getCustomGlobalHeight(Node node) {

        double cHeight = 0;

        if (node.hasAttributes() && node.getAttributes().getNamedItem(customGlobalHeightTag) != null) {

            final String coord = node.getAttributes().getNamedItem(customGlobalHeightTag).getNodeValue();

            cHeight = XFAUtils.convertToPoints(coord);
        }

        return cHeight;
    }

    /**
     * Stores x and y as one comma-separated attribute for getCustomGlobalPosition.
     */
    public static void addCustomGlobalPosition(Node node, double x, double y) {

        Element element = (Element) node;
        element.setAttribute(customGlobalPositionTag, String.valueOf(x) + ',' + y);

    }

    /**
     * Returns null when no position was stored, so callers must check before use; only the first
     * two comma-separated parts are parsed.
     */
    public static XRect getCustomGlobalPosition(Node node) {

        if (node.hasAttributes()) {
            if (node.getAttributes().getNamedItem(customGlobalPositionTag) != null) {

                final String coord = node.getAttributes().getNamedItem(customGlobalPositionTag).getNodeValue();

                final String[] s = coord.split(",");

                final double x = Double.parseDouble(s[0]);
                final double y = Double.parseDouble(s[1]);

                return new XRect(x, y);
            }
        }

        return null;
    }

    /**
     * For an exclusion group the value goes to its field children instead of the group. A field
     * whose items child has trimmed text equal to data gets rawValue, any other field with items
     * loses it, and fields without items are left as they are. Example: data 2 with items texts 1
     * and ' 2 ' sets only the second field. Other nodes get rawValue set directly.
     */
    public static void addCustomData(Node node, String data) {

        if (node.getNodeName().equals("exclGroup")) {

            // apply rawValue to all children

            final int childNo = node.getChildNodes().getLength();

            for (int k = 0; k < childNo; k++) {

                final Node childNode = node.getChildNodes().item(k);

                if (childNode.getNodeName().equals("field")) {

                    boolean addToCombo = true;

                    final Element element = (Element) childNode;

                    final Node itemNode = findChild(childNode); //make sure its the items node.

                    if (itemNode != null) {

                        final String itemVal = itemNode.getTextContent().trim();

                        addToCombo = itemVal.equals(data);

                        if (addToCombo) {

                            element.setAttribute(customDataTag, data);

                        } else {

                            element.removeAttribute(customDataTag);
                        }

                    }

                }

            }
        } else {

            Element element = (Element) node;
            element.setAttribute(customDataTag, data);
        }


    }

    /**
     * Returns the first direct child named items, or null.
     */
    private static Node findChild(Node node) {

        final int childNo = node.getChildNodes().getLength();

        for (int k = 0; k < childNo; k++) {

            final Node childNode = node.getChildNodes().item(k);

            final String s = childNode.getNodeName();

            if (s.equals("items")) {

                return childNode;
            }
        }

        return null;
    }

    /**
     * Returns null when no rawValue attribute is set.
     */
    public static String getCustomData(Node node) {

        String data = null;

        if (node.hasAttributes()) {
            if (node.getAttributes().getNamedItem(customDataTag) != null) {

                data = node.getAttributes().getNamedItem(customDataTag).getNodeValue();

            }

        }

        return data;
    }

    /**
     * Checks this box's own hidden and inactive flags, then builds an XBox for every subformSet,
     * subform and exclGroup ancestor of the passed node and returns false if any is hidden or
     * inactive. The own flags come from this instance and the ancestors from node, so both are
     * expected to describe the same element. Building an exclGroup box also runs its child height
     * pass.
     */
    public boolean canDisplayWidget(Node node) {

        if (isHidden || isInactive) {

            return false;
        } else {

            // check parents.

            Node parent = node.getParentNode();


            while (parent != null) {

                final int nodeID = parent.getNodeName().hashCode();

                switch (nodeID) {

                    case 471239358: //subformSet

                        XBox parentBox = new XBox(parent);

                        if (parentBox.isHidden || parentBox.isInactive) {

                            return false;
                        }

                        break;

                    case -1867994364: //subform
                    case 1644111747: //exclGroup

                        parentBox = new XBox(parent);

                        if (parentBox.isHidden || parentBox.isInactive) {

                            return false;
                        }

                        break;
                }

                parent = parent.getParentNode();
            }

            return true;
        }
    }

    /**
     * Same walk as canDisplayWidget, but it tests the invisible flag and checks only subformSet
     * and subform ancestors; exclGroup ancestors are passed over.
     */
    public boolean isVisibleWidget(Node node) {

        if (isInvisible) {

            return false;

        } else {

            // check parents.

            Node parent = node.getParentNode();


            while (parent != null) {

                final int nodeID = parent.getNodeName().hashCode();

                switch (nodeID) {

                    case 471239358: //subformSet

                        XBox parentBox = new XBox(parent);

                        if (parentBox.isInvisible) {

                            return false;
                        }

                        break;

                    case -1867994364: //subform

                        parentBox = new XBox(parent);

                        if (parentBox.isInvisible) {

                            return false;
                        }

                        break;
                }

                parent = parent.getParentNode();
            }

            return true;
        }
    }

    /**
     * Stores data under customNameTag; the cast requires an Element.
     */
    public static void addCustomName(Node node, String data) {

        final Element element = (Element) node;
        element.setAttribute(customNameTag, data);

    }

    /**
     * Returns null when no custom name is stored.
     */
    public static String getCustomName(Node node) {

        String name = null;

        if (node.hasAttributes()) {
            if (node.getAttributes().getNamedItem(customNameTag) != null) {

                name = node.getAttributes().getNamedItem(customNameTag).getNodeValue();

            }

        }

        return name;
    }

    /**
     * Returns the nearest subform or subformSet ancestor, or null if there is none.
     */
    public static Node getVisibleParentForm(Node node) {

        Node parent = node.getParentNode();

        while (parent != null) {

            final int nodeID = parent.getNodeName().hashCode();

            switch (nodeID) {

                case 471239358: //subformSet
                case -1867994364: //subform

                    return parent;
            }

            parent = parent.getParentNode();
        }

        return null;
    }

    /**
     * Looks at ancestors from the nearest outward and stops at the first subform, subformSet or
     * pageSet; the result is true only when pageSet comes first.
     */
    public static boolean isPageSetBeforeParent(Node node) {

// if pageset is the nearest ancestor then return true.

        Node parent = node.getParentNode();

        while (parent != null) {

            final int nodeID = parent.getNodeName().hashCode();

            switch (nodeID) {

                case 471239358: //subformSet
                case -1867994364: //subform

                    //if the 1st pageset or parent is found return

                    return false;

                case -803560621: //pageSet:

                    return true;

            }

            parent = parent.getParentNode();
        }

        return false;
    }

    /**
     * True when the node's own presence is hidden or inactive. For subform and subformSet nodes it
     * also checks the nearest enclosing subform or subformSet, but only that one level, not the
     * whole chain as canDisplayWidget does.
     */
    public static boolean hiddenOrInactive(Node n) {

        if (n.hasAttributes()) {

            for (int i = 0; i < n.getAttributes().getLength(); i++) {

                final String attName;

                attName = n.getAttributes().item(i).getNodeName();

                final String attValue = n.getAttributes().item(i).getNodeValue();

                switch (attName.hashCode()) {

                    case -1276666629: //presence

                        switch (attValue.hashCode()) {
                            case -1217487446: //hidden
                                return true;
                            case 24665195: //inactive
                                return true;
                        }

                        break;
                }
            }
        }

        final int nodeID = n.getNodeName().hashCode();

        switch (nodeID) {

            case 471239358: //subformSet
            case -1867994364: //subform

                final Node parent = getVisibleParentForm(n);

                if (parent != null) {

                    final XBox parentForm = new XBox(parent);

                    if (parentForm.isInactive || parentForm.isHidden) {

                        return true;
                    }


                }

                break;
        }

        return false;
    }

    /**
     * Adds up the margins of every ancestor into one offset: each ancestor's margin[3] moves the
     * rect in x and its margin[0] in y. Ancestors with the subform and subformSet codes used
     * elsewhere in this class are skipped when their own layout is row.
     */
    public static XRect getHierachyMarginRect(Node node) {

        final XRect rect = new XRect();

        Node iter = node.getParentNode();

        while (iter != null) {

            final XMargin m = new XMargin(iter);

            final double[] margin = m.getValues();

            final int nodeID = iter.getNodeName().hashCode();

            switch (nodeID) {

                case -1867994364:
                case 471239358:

                    // The break fires only for row; any other layout falls through into default
                    // and is counted.
                    if (XBox.findLayout(iter) == XLayout.ROW) {

                        break; //if parent is row. then do nothing.
                    }

                default:
                    rect.moveFromX(margin[3]);
                    rect.moveFromY(margin[0]);

            }

            iter = iter.getParentNode();
        }

        return rect;
    }

    /**
     * Sums margin[0] of every ancestor, with no layout exception, unlike getHierachyMarginRect.
     */
    public static double getHeirachyMarginTop(Node node) {

        double mTop = 0;

        Node iter = node.getParentNode();

        while (iter != null) {

            final XMargin m = new XMargin(iter);

            final double[] margin = m.getValues();

            mTop += margin[0];

            iter = iter.getParentNode();

        }

        return mTop;
    }

    /**
     * Sums margin[2] of every ancestor, with no layout exception.
     */
    public static double getHeirachyMarginBottom(Node node) {

        double mBot = 0;

        Node iter = node.getParentNode();

        while (iter != null) {

            final XMargin m = new XMargin(iter);

            final double[] margin = m.getValues();

            mBot += margin[2];

            iter = iter.getParentNode();
        }

        return mBot;
    }

    /**
     * The height slot uses getCalculatedHeight, not the raw h.
     */
    public double[] getXYWH() {

        return new double[]{x, y, w, getCalculatedHeight()};
    }

    /**
     * Only x and y are shifted, by the left and top margins; width and height are not reduced.
     */
    public double[] getXYWHwithMargin() {

        return new double[]{x + leftM, y + topM, w, getCalculatedHeight()};
    }


    public String getId() {

        return id;
    }

    public String getName() {

        return name;
    }

    public double getX() {

        return x;
    }

    public double getY() {

        return y;
    }

    public double getW() {

        return w;
    }

    /**
     * The larger of the parsed or derived h and the stored global height; for example, h of 20
     * with 35 stored gives 35.
     */
    public double getCalculatedHeight() {

        return Math.max(h, calculatedHeight);
    }

    public double getH() {

        return h;
    }

    public double getMarginLeft() {

        return leftM;
    }

    public double getMarginRight() {

        return rightM;
    }

    public double getMarginTop() {

        return topM;
    }

    public double getMarginBottom() {

        return bottomM;
    }

    public int getWidgetSubType() {

        return widgetSubType;
    }


    public boolean isContainMultiline() {
        return containMultiline;
    }

    public XFontInfo getFormFontInfo() {

        return formFontInfo;
    }

    /**
     * Static form of updateLayout for any node; non-element nodes and values that match nothing
     * give POSITION.
     */
    public static XLayout findLayout(Node node) {

        XLayout childLayout = XLayout.POSITION;

        if (node.getNodeType() == Node.ELEMENT_NODE) {

            final Element nodeEle = (Element) node;

            final String lay = nodeEle.getAttribute("layout");

            if (lay.hashCode() == 3694) {

                childLayout = XLayout.TB;

            } else if (lay.equals("lr-tb")) {

                childLayout = XLayout.LEFTRIGHTTB;


            } else if (lay.equals("rl-tb")) {

                childLayout = XLayout.RIGHTLEFTTB;


            } else if (lay.equals("table")) {

                childLayout = XLayout.TABLE;


            } else if (lay.equals("row")) {

                childLayout = XLayout.ROW;


            } else {

                childLayout = XLayout.POSITION;

            }
        }

        return childLayout;
    }

}
