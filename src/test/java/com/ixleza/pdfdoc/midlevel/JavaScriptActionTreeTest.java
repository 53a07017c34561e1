/*
 * Builds a name tree whose root holds only Kids and one leaf holding a name/action pair, reads it
 * as a JavaScriptActionTree, and checks both the entries found and how add stores a new pair.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The document-level JavaScript name tree the actions package reads. */
class JavaScriptActionTreeTest {
    @Test
    void javaScriptNameTreeIsReadThroughItsKids() {
        PdfDictionary js = new PdfDictionary();
        js.put("S", new PdfName("JavaScript"));
        js.put("JS", new PdfString("app.alert(1);"));
        // Names is a flat array of key then value. The leaf is one level below the root under
        // Kids, so reading must go down into the kids.
        PdfArray names = new PdfArray();
        names.add(new PdfString("init"));
        names.add(js);
        PdfDictionary leaf = new PdfDictionary();
        leaf.put("Names", names);
        PdfArray kids = new PdfArray();
        kids.add(leaf);
        PdfDictionary root = new PdfDictionary();
        root.put("Kids", kids);

        JavaScriptActionTree tree = (JavaScriptActionTree) DictCodec.fromFilePdfDict(null, root,
                JavaScriptActionTree.class, null);

        int n = 0;
        // Each entry pairs the key with its dictionary read as a JavaScriptAction, and exactly one
        // entry must come back.
        for (Map.Entry<String, Action> e : tree.getNamesList()) {
            assertEquals("init", e.getKey());
            assertEquals("app.alert(1);", ((JavaScriptAction) e.getValue()).getJS());
            n++;
        }
        assertEquals(1, n);
        JavaScriptAction added = new JavaScriptAction();
        // add stores the pair in getNames as the key followed by its action, here at indices 0 and
        // 1.
        tree.add("a-first", added);
        assertEquals("a-first", tree.getNames().get(0));
        assertSame(added, tree.getNames().get(1));
    }
}
