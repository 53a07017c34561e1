/*
 * Models one entry of a document outline tree for the public API and converts it to and from
 * mid-level OutlineItem objects. A bookmark owns its text, color, font style, open state, a list
 * of click actions and a list of child bookmarks. The constructor creates both lists, so their
 * getters never return null. fromMLPdfOutlineItem reads an item tree recursively by walking each
 * sibling chain, while toMLPdfOutlineItem builds a fresh item tree and links siblings and
 * first/last children itself.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.actions.PdfAction;
import com.ixleza.pdfdoc.actions.PdfActionList;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.MLOutlineNode;
import com.ixleza.pdfdoc.midlevel.OutlineItem;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.Validatable;

import java.awt.Color;
import java.util.EnumSet;

public class PdfBookmark implements Validatable
{
   public PdfBookmark()
   {
      // Defaults to empty text and no click action, so the action list starts empty.
      this("", null);
   }

   public PdfBookmark(String text, PdfAction clickAction) 
   {
      // New bookmarks default to black, plain style and closed.
      this(text, Color.BLACK, EnumSet.noneOf(FontStyle.class), clickAction, false);
   }

   public PdfBookmark(String text, Color color, EnumSet<FontStyle> style, PdfAction clickAction, boolean isOpen) 
   {
      // The list must exist before the optional action is added; a null clickAction leaves it
      // empty.
      setClickAction(new PdfActionList());
      
      if (clickAction != null)
         getClickAction().add(clickAction);
      setText(text);
      setStyle(style);
      setColor(color);
      setIsOpen(isOpen);
      setChildren(new PdfBookmarkList());

   }

   private String _text;
   public final String getText()
   {
      return _text;
   }

   public final void setText(String value)
   {
      _text = value;
   }

   private EnumSet<FontStyle> _style;
   public final EnumSet<FontStyle> getStyle()
   {
      return _style;
   }

   /**
    * The value must not be null, since addAll iterates it; later changes to the caller's set do
    * not reach this bookmark.
    */
   public final void setStyle(EnumSet<FontStyle> value)
   {
      // Copies the given styles into a new set.
      _style = EnumSet.noneOf(FontStyle.class);
      _style.addAll(value);
   }

   private Color _color;
   public final Color getColor()
   {
      return _color;
   }

   public final void setColor(Color value)
   {
      _color = value;
   }

   private boolean _isOpen;
   public final boolean getIsOpen()
   {
      return _isOpen;
   }

   public final void setIsOpen(boolean value)
   {
      _isOpen = value;
   }

   private PdfActionList _clickAction;
   public final PdfActionList getClickAction()
   {
      return _clickAction;
   }

   private void setClickAction(PdfActionList value)
   {
      _clickAction = value;
   }

   private PdfBookmarkList _children;
   public final PdfBookmarkList getChildren()
   {
      return _children;
   }

   private void setChildren(PdfBookmarkList value)
   {
      _children = value;
   }

   /**
    * Maps PDF outline item flag bits to styles: 0x1 is italic, 0x2 is bold, and other bits are
    * ignored. For example, flags 3 give ITALIC and BOLD, and 4 gives an empty set.
    */
   @AtalaInternal
   public static EnumSet<FontStyle> fromOutlineFlags(int flags)
   {
      EnumSet<FontStyle> style = EnumSet.noneOf(FontStyle.class);
      if ((flags & 0x0001) != 0)
         style.add(FontStyle.ITALIC);
      if ((flags & 0x0002) != 0)
         style.add(FontStyle.BOLD);
      return style;
   }

   /**
    * Inverse of fromOutlineFlags: BOLD alone gives 2, BOLD with ITALIC gives 3, and any other
    * style adds no bits.
    */
   @AtalaInternal
   public static int toOutlineFlags(EnumSet<FontStyle> style)
   {
      int flags = 0;
      if (style.contains(FontStyle.BOLD))
         flags |= 0x0002;
      if (style.contains(FontStyle.ITALIC))
         flags |= 0x0001;
      return flags;
   }

   /**
    * Returns null for a null item. The title is copied only when present, so a missing title keeps
    * the empty default text. A positive Count gives an open bookmark; a zero or negative Count
    * gives a closed one.
    */
   @AtalaInternal
   public static PdfBookmark fromMLPdfOutlineItem(PdfDocument2 doc, OutlineItem item)
   {
      if (item == null)
         return null;
      PdfBookmark result = new PdfBookmark();
      if (item.getTitle() != null)
         result.setText(item.getTitle());
      result.setStyle(fromOutlineFlags(item.getF()));
      result.setColor(item.getC());
      result.setIsOpen((item.getCount() > 0));
      // Actions derived from the item are appended to the empty list; a null result adds nothing.
      PdfActionList actions = PdfActionList.fromMLPdfOutlineItem(doc, item);
      if (actions != null)
         result.getClickAction().addAll(actions);
      // Children are visited from First along Next links and converted by recursion. The walk
      // stops after Last or when Next is null, so a chain running past Last is not read further.
      OutlineItem child = item.getFirst();
      while (child != null)
      {
         PdfBookmark childBmk = PdfBookmark.fromMLPdfOutlineItem(doc, child);
         if (childBmk != null)
            result.getChildren().add(childBmk);
         if (child == item.getLast())
            break;
         child = child.getNext();
      }
      return result;
   }

   /**
    * Builds a new item under parent, converting actions through the writer and recursing into
    * children, which each get thisNode as their parent.
    */
   @AtalaInternal
   public OutlineItem toMLPdfOutlineItem(Catalog catalog, MLOutlineNode parent, PdfDocumentWriter writer)
   {
      OutlineItem thisNode = new OutlineItem();
      OutlineItem first = null;
      OutlineItem last = null;
      OutlineItem prev = null;
      OutlineItem next = null;

      thisNode.setTitle(getText());
      thisNode.setParent(parent);
      thisNode.setA(getClickAction().toMLPdfAction(catalog, writer));
      thisNode.setC(getColor());
      thisNode.setF(PdfBookmark.toOutlineFlags(getStyle()));

      // Siblings are chained as they are built. With children A, B and C, A becomes First, B is
      // linked after A, C after B, and C becomes Last. With no children, First and Last stay null.
      for (int index = 0; index < getChildren().size(); index++)
      {
         prev = next;
         PdfBookmark child = getChildren().get(index);

         // A null entry in the child list stops the whole conversion with an exception.
         if (child == null)
             throw new  PdfException(messages[1]);

         OutlineItem mlItem = child.toMLPdfOutlineItem(catalog, thisNode, writer);

         if (thisNode == null)
             throw new  PdfException(messages[0]);

         if (index == 0)
            first = mlItem;
         if (index == getChildren().size() - 1)
            last = mlItem;

         if (prev != null)
         {
            mlItem.setPrev(prev);
            prev.setNext(mlItem);
         }
         next = mlItem;
      }

      thisNode.setFirst(first);
      thisNode.setLast(last);
      // Count is computed after First and Last are set; a closed bookmark stores it negated,
      // matching how PDF outlines mark closed items.
      thisNode.calculateCount();
      if (!getIsOpen())
         thisNode.setCount(-thisNode.getCount());

      return thisNode;
   }

   /**
    * A document-level repair context passed in is reused as is; any other target is wrapped in a
    * BasicPdfRepairContext.
    */
   public RepairContext makeRepairContext(Object repairTarget)
   {
      if (repairTarget instanceof PdfDocumentRepairContext)
         return (PdfDocumentRepairContext) repairTarget;
      return new BasicPdfRepairContext(repairTarget);
   }

   /**
    * Only the click actions are checked, under a context that the action list derives from the one
    * given.
    */
   public void validate(ProblemList problemsFound, RepairContext context)
   {
      RepairContext actionContext = getClickAction().makeRepairContext(context);
      getClickAction().validate(problemsFound, actionContext);
   }

   private static final String[] messages;

   static 
   {
      messages = new String[] { decode(""), decode("") };
   }

   // XOR-decodes an obfuscated string literal.
   private static String decode(String encoded)
   {
      char[] decode = encoded.toCharArray();
      int i = 0;
      do
      {
         int key;
         // The key depends only on the position modulo five, so the same five keys repeat along
         // the string, and XOR with the same key restores a character.
         switch (i % 5)
         {
            case 0:
            {
               key = 64;
               break;
            }
            case 1:
            {
               key = 91;
               break;
            }
            case 2:
            {
               key = 103;
               break;
            }
            case 3:
            {
               key = 86;
               break;
            }
            default:
            {
               key = 38;
               break;
            }
         }
         decode[i] = (char) (decode[i] ^ key);
         i++;
      }
      while (i < decode.length);
      return new String(decode).intern();
   }
}
