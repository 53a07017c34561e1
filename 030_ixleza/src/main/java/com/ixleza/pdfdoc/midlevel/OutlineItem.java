/*
 * Represents one entry of a document outline, holding its title, parent and sibling links,
 * destination, action, structure element, color and flag bits as annotated properties. While the
 * item is loaded, initializeProperty records the dictionaries and xref entries for one key in two
 * parallel pending lists. buildChain then walks those entries, turning each into an OutlineItem
 * and linking the results as prev/next siblings. It recurses through getFirst() and empties the
 * pending lists, so it must run only after loading has finished.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Definition of an object in the outline hierarchy.
 */
@AtalaInternal
public class OutlineItem extends MLOutlineNode {
    /**
     * Parallel to objects: index i of both lists describes the same pending entry, so every add
     * and remove touches both.
     */
    ArrayList<XrefEntry> objectRefs = new ArrayList<XrefEntry>();
    ArrayList<PdfDictionary> objects = new ArrayList<PdfDictionary>();
    /**
     * Scratch list used only inside buildChain; it is emptied before that method returns.
     */
    ArrayList<OutlineItem> children = new ArrayList<OutlineItem>();

    private String title;
    private MLOutlineNode parent;
    private OutlineItem prev;
    private OutlineItem next;
    private Destination dest;
    private Action action;
    private Annotation structureElement;
    Color color;
    private int flags;

    private static final String[] keys;

    @Override
    protected void initializeProperty(PdfDocument2 objs, String name,
            PropertyAccessor refl, PropertyInfo tracker, PdfObject obj,
            boolean realize, PdfDictionary dict, XrefEntry entry) {
        // Destination construction failures are passed to reportPropertyProblem, and the exception
        // is rethrown only when that call returns false.
        if (name.equals(keys[2])) {
            try {
                setDest(new Destination(obj, objs, entry));
            } catch (RuntimeException x) {
                // if we report we've fixed it...
                if (!reportPropertyProblem(objs, name, refl, tracker, null, obj, entry)) {
                    throw x;
                }
            }
        } else if (name.equals(keys[1])) {
            // The AtomicReference acts as an out-parameter, so the dereference can hand back a
            // different entry; whatever it holds afterwards is stored beside the dictionary.
            AtomicReference<XrefEntry> er = new AtomicReference<XrefEntry>(entry);
            PdfDictionary d = ReflectionUtil.as(objs.dereferenceFileObjectIfNeeded(obj, er), PdfDictionary.class);
            // Only a non-null dictionary is recorded, which keeps the two pending lists the same
            // length.
            if (d != null) {
                objects.add(d);
                objectRefs.add(er.get());
            }
        } else if (name.equals(keys[3])) {
            // ignored
        } else {
            super.initializeProperty(objs, name, refl, tracker, obj, realize, dict, entry);
        }
    }

    /**
     * Needs objects to be non-empty; buildChain guarantees this through its loop test. It reads
     * the last pending entry without removing it and loads it by id and generation.
     */
    private boolean loadChild(PdfDocument2 objs) {
        // work backwards
        PdfDictionary d = objects.get(objects.size() - 1);
        XrefEntry er = objectRefs.get(objectRefs.size() - 1);
        OutlineItem item = ReflectionUtil.as(objs.getObject(er.getID(), er.getGeneration(),
                OutlineItem.class), OutlineItem.class);
        if (item != null) {
            children.add(item);
        }
        return item != null;
    }

    // Moves the first pending entry of the last loaded child into this item's
    // pending lists so the loop in buildChain can continue with it.
    private boolean adoptFirstEntry() {
        // Work backwards since this reflects the order the kids were loaded
        if (children.size() == 0) {
            // With no child loaded there is nothing to adopt from, which ends the chain walk.
            return false;
        }

        OutlineItem last = children.get(children.size() - 1);
        if (last.objects.size() == 0) {
            return false;
        }
        // For example, if this item holds [A] and child A holds [B], the lists become [A, B] and
        // A's become empty, so the next loadChild loads B.
        objects.add(last.objects.get(0));
        objectRefs.add(last.objectRefs.get(0));
        last.objects.remove(0);
        last.objectRefs.remove(0);
        return true;
    }

    private void linkChildren() {
        // Each child gets prev set to its left neighbour and next set to its right one; the first
        // keeps its prev and the last keeps its next.
        for (int i = 0; i < children.size(); ++i) {
            if (i > 0) {
                children.get(i).setPrev(children.get(i - 1));
            }

            if (i < children.size() - 1) {
                children.get(i).setNext(children.get(i + 1));
            }
        }
    }

    /**
     * Build up the full hierarchy
     *
     * @param objs the document the items are loaded from
     */
    public void buildChain(PdfDocument2 objs) {
        // Each pass loads the newest pending entry, then pulls the next entry out of that child;
        // the walk stops when an object fails to load or the child has nothing pending.
        while (objects.size() != 0) {
            if (!loadChild(objs)) {
                break;
            }

            if (!adoptFirstEntry()) {
                break;
            }
        }

        // Siblings are linked before the lists are cleared. For children [A, B], this gives A.next
        // = B and B.prev = A.
        linkChildren();
        objects.clear();
        objectRefs.clear();
        for (OutlineItem item : children) {
            if (item.getFirst() != null) {
                item.getFirst().buildChain(objs);
            }
        }
        // The first loaded child becomes this item's next and points back to it as prev.
        if (children.size() > 0) {
            if (children.get(0) != null) {
                setNext(children.get(0));
                getNext().setPrev(this);
            }
        }
        children.clear();
        if (getFirst() != null) {
            getFirst().buildChain(objs);
        }
    }

    @Override
    protected boolean writeCustomProperty(String name, Object obj,
                                            PropertyInfo tracker,
                                            HashMap<String,PdfValue> map,
                                            XrefEntry entry,
                                            PdfDocumentWriter writer)
                                            throws IOException {
        // Returning false for this key leaves it out of the written output of this class; every
        // other key goes to the superclass.
        if (name.equals(keys[0])) {
            // never written here
            return false;
        }

        return super.writeCustomProperty(name, obj, tracker, map, entry, writer);
    }

    @PdfProperty
    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @PdfProperty(flags=5)
    public final MLOutlineNode getParent() {
        return parent;
    }

    public final void setParent(MLOutlineNode parent) {
        this.parent = parent;
    }

    @PdfProperty(flags=5)
    public final OutlineItem getPrev() {
        return prev;
    }

    public final void setPrev(OutlineItem prev) {
        this.prev = prev;
    }

    @PdfProperty(flags=5)
    public final OutlineItem getNext() {
        return next;
    }

    public final void setNext(OutlineItem next) {
        this.next = next;
    }

    @PdfProperty(flags=4)
    public final Destination getDest() {
        return dest;
    }

    public final void setDest(Destination dest) {
        this.dest = dest;
    }

    @PdfProperty(version=1.1,flags=4)
    public final Action getA() {
        return action;
    }

    public final void setA(Action action) {
        this.action = action;
    }

    @PdfProperty(version=1.3,flags=5)
    public final Annotation getSE() {
        return structureElement;
    }

    public final void setSE(Annotation structureElement) {
        this.structureElement = structureElement;
    }

    @PdfProperty(version=1.4,flags=4)
    public final Color getC() {
        return color;
    }

    public final void setC(Color color) {
        // A null argument leaves the stored color unchanged. The copy is opaque, because
        // Color(int) ignores the alpha bits of getRGB().
        if (color != null) {
            this.color = new Color(color.getRGB());
        }
    }

    @PdfProperty(version=1.4,flags=4)
    public final int getF() {
        return flags;
    }

    public final void setF(int flags) {
        this.flags = flags;
    }

    // the strings are stored masked; unmask them once
    static {
        // Each character is XORed with one of five masks chosen by its position modulo 5, so
        // positions 0, 5 and 10 share a mask; each decoded string is interned.
        String encoded[] = { "", "", "", "" };
        keys = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            keys[i] = new String(chars).intern();
        }
    }
}
