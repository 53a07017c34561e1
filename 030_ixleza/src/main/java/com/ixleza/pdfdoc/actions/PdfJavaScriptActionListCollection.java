/*
 * Groups document-level JavaScript actions by name, with each name mapped to a
 * PdfJavaScriptActionList and the keys kept sorted by the TreeMap base.
 * fromMLPdfJavaScriptActionTree fills the map from a mid-level name tree.
 * toMLPdfJavaScriptActionTree writes it back as one JavaScriptAction per name. isEmpty is
 * redefined so that a map whose lists are all empty counts as empty.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.JavaScriptAction;
import com.ixleza.pdfdoc.midlevel.JavaScriptActionTree;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

import java.util.Map;
import java.util.TreeMap;

public class PdfJavaScriptActionListCollection extends TreeMap<String, PdfJavaScriptActionList>
{
    private static final long serialVersionUID = 1L;
    /**
     * Messages for the argument checks in add: entry 0 for a null name and entry 1 for a null
     * action.
     */
    private static final String[] TEXT = {
        decode(""),
        decode("")
    };

    // Restores the strings above, which are stored XOR-encoded.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Appends the action to the list for actionName, creating and storing a new list the first
     * time that name is seen; adding twice under one name keeps both actions in that name's list.
     */
    public void add(String actionName, PdfJavaScriptAction action)
    {
        if (actionName == null)
            throw new IllegalArgumentException(TEXT[0]);
        if (action == null)
            throw new IllegalArgumentException(TEXT[1]);

        PdfJavaScriptActionList list = get(actionName);
        if (!containsKey(actionName))
        {
            list = new PdfJavaScriptActionList();
            put(actionName, list);
        }
        list.add(action);
    }

    @AtalaInternal
    public static PdfJavaScriptActionListCollection fromMLPdfJavaScriptActionTree(PdfDocument2 document,
                                                                                  JavaScriptActionTree tree)
    {
        PdfJavaScriptActionListCollection result = new PdfJavaScriptActionListCollection();
        // Each tree entry gets its own fresh action list, filled through
        // AnnotationAdditionalActions.fromAction and then wrapped in a PdfJavaScriptActionList.
        for (Map.Entry<String, Action> entry : tree.getNamesList())
        {
            PdfActionList actions = AnnotationAdditionalActions
                    .fromAction(document, entry.getValue(), new PdfActionList());
            PdfJavaScriptActionList list = new PdfJavaScriptActionList(actions);
            // put replaces any existing value, so if the tree repeats a name, only the list from
            // the last such entry is kept.
            result.put(entry.getKey(), list);
        }
        return result;
    }

    @AtalaInternal
    public JavaScriptActionTree toMLPdfJavaScriptActionTree(Catalog catalog, PdfDocumentWriter writer)
    {
        JavaScriptActionTree result = new JavaScriptActionTree();
        for (Map.Entry<String, PdfJavaScriptActionList> item : this.entrySet())
        {
            // Null lists are skipped and produce no entry in the tree.
            if (item.getValue() == null)
                continue;

            // The action list returns a single JavaScriptAction for the list
            // as a whole, which is stored under the list's name.
            JavaScriptAction action = item.getValue().toJSActionList(catalog, writer);
            result.add(item.getKey(), action);
        }
        return result;
    }

    /**
     * @return true if there are no entries or every list is empty
     */
    @Override
    public boolean isEmpty()
    {
        return (size() == 0 || allListsEmpty());
    }

    /**
     * A null list counts as empty here, as does a list of size 0, so size() can be nonzero while
     * isEmpty() is true, for example with one name mapped to an empty list.
     */
    private boolean allListsEmpty()
    {
        for (Map.Entry<String, PdfJavaScriptActionList> item : this.entrySet())
        {
            if (item.getValue() != null && item.getValue().size() > 0)
                return false;
        }
        return true;
    }
}
