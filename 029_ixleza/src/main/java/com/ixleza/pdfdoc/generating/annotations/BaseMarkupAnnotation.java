/*
 * Holds the properties shared by markup annotations (author, popup, transparency, creation date,
 * rich text, intent, reply target and reply relation) and moves them between this object and a
 * midlevel MarkupAnnotation. initializeFromMLAnnot copies them in and projectProperties writes
 * them back out, each after the base class handles its own part. Transparency is kept as the
 * inverse of the midlevel constant alpha. validateProperties reports a popup that is not among the
 * page's annotations. Most setters route the value through throwIfReadOnly, but setCreationDate
 * and setIntent store it directly.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.SiblingObjectsManager;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.PdfMidlevelPage;
import com.ixleza.pdfdoc.midlevel.MarkupAnnotation;
import com.ixleza.pdfdoc.midlevel.Annotation;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

import java.io.StringWriter;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.w3c.dom.Document;

/**
 * Class common to all <em>Pdf Markup Annotations</em>.
 * 
 */
public abstract class BaseMarkupAnnotation extends BaseAnnotation
{
   private String authorName;
   private PopupAnnotation popup;
   /**
    * Kept in [0,1] by setTransparency, where 0 means opaque; this is the inverse of the midlevel
    * constant alpha.
    */
   private double transparency;
   private DateTime creationDate;
   /**
    * May be null; projectProperties writes rich text only when this is set.
    */
   private Document richTextContent;
   private AnnotationIntent intent;
   private BaseAnnotation inReplyTo;
   /**
    * Starts as NONE and setInReplyToRelation rejects null, so projectProperties can call methods
    * on it without a check.
    */
   private ReplyRelation inReplyToRelation = ReplyRelation.NONE;

   /**
    * Defaults are fully opaque, created now, no intent and printable; 0.0 passes the range check
    * in setTransparency.
    */
   protected BaseMarkupAnnotation()
   {
      setTransparency(0.0);
      setCreationDate(DateTime.now());
      setIntent(AnnotationIntent.NONE);
      setPrint(true);
   }

   @Override
   @AtalaInternal
   public void initializeFromMLAnnot(PdfGeneratedPage iPage, GlobalResources iResources, PdfDocument2 iMLDoc, PdfMidlevelPage iMLPage, Annotation iMLAnnot, ImportedObjectManager iManager)
   {
      // The type check runs ahead of the base-class copy and the cast below.
      throwOnIncorrectAnnotationType(iMLAnnot, MarkupAnnotation.class);
      super.initializeFromMLAnnot(iPage, iResources, iMLDoc, iMLPage, iMLAnnot, iManager);
      final MarkupAnnotation p = (MarkupAnnotation) ReflectionUtil.as(iMLAnnot, MarkupAnnotation.class);
      setAuthorName(p.getT());
      // Constant alpha is opacity, so CA 0.75 gives transparency 0.25; a CA outside [0,1] makes
      // setTransparency throw.
      setTransparency(1.0 - p.getCA());
      // getRichText is given both RC and the RC stream, and a null result is stored as is.
      setRichTextContent(TextWidgetAnnotation.getRichText(p.getRC(), p.getRCStream())); // can be null
      setIntent(AnnotationIntent.fromMLAnnotIntent(p.getIT()));
      setCreationDate(p.getCreationDate());
      // If the conversion yields null, setInReplyToRelation throws IllegalArgumentException.
      setInReplyToRelation(ReplyRelation.fromMLAnnotRelation(p.getRT()));
   }

   @Override
   @AtalaInternal
   public void projectProperties(Annotation iMLAnnot, PdfPageRenderer iRenderer, SiblingObjectsManager iRenderState)
   {
      throwOnIncorrectAnnotationType(iMLAnnot, MarkupAnnotation.class);
      super.projectProperties(iMLAnnot, iRenderer, iRenderState);
      final MarkupAnnotation oMLAnnot = (MarkupAnnotation) ReflectionUtil.as(iMLAnnot, MarkupAnnotation.class);
      try
      {
         {
            // The author is copied as is, including null.
            oMLAnnot.setT(getAuthorName());
         }
         {
            // For example, transparency 0.3 is written as CA 0.7.
            oMLAnnot.setCA(1.0 - getTransparency()); // Transparency stored in Pdf as "constant alpha": opaque = 1.0 = no transparency
         }
         {
            // When no rich text is held, RC on the target is left as it was.
            if (getRichTextContent() != null)
            {
               // documentToString returns an empty string if serialization fails, so RC then
               // becomes empty.
               oMLAnnot.setRC(documentToString(getRichTextContent()));
            }
         }
      }
      catch (IllegalArgumentException e)
      {
         throw e;
      }
      {
         // setIntent has no null check, so nothing stops a null intent from reaching this call.
         oMLAnnot.setIT(getIntent().toMLAnnotIntent()); // can throw NPE
      }
      {
         oMLAnnot.setCreationDate(getCreationDate());
      }
      {
         // The relation is never null here, because its setter rejects null and the field starts
         // as NONE.
         oMLAnnot.setRT(getInReplyToRelation().toMLAnnotRelation());
      }
   }

   @Override
   protected void validateProperties(ProblemList iProblemList, PageRepairContext iRepair)
   {
      try
      {
         // The base-class checks run first, so their problems come before the popup problem in the
         // list.
         super.validateProperties(iProblemList, iRepair);
         // With no popup there is nothing to cross-check against the page.
         if (getPopup() == null) { return; }
         try
         {
            // The popup has to be one of the page's own annotations. If it is missing, a benign
            // problem is recorded that carries a PopupRemovalFix for this annotation.
            if (!iRepair.getPage().getAnnotations().contains(getPopup()))
            {
               iProblemList.add(new AnnotationPropertyProblem(this, stringTable[2], stringTable[1], PdfRepairConsequences.benign(stringTable[3]), iRepair, new PopupRemovalFix(this)));
            }
         }
         catch (IllegalArgumentException e)
         {
            throw e;
         }
      }
      catch (IllegalArgumentException e)
      {
         throw e;
      }
   }

   /**
    * The name of this annotation's author.
    */
   public String getAuthorName()
   {
      return readAuthorName();
   }

   public void setAuthorName(String iName)
   {
      // The stored value is whatever throwIfReadOnly returns for the given name.
      writeAuthorName(throwIfReadOnly(iName));
   }

   private final String readAuthorName()
   {
      return this.authorName;
   }

   private void writeAuthorName(String iName)
   {
      this.authorName = iName;
   }

   /** The popup annotation associated to this annotation.
    */
   public final PopupAnnotation getPopup()
   {
      return readPopup();
   }

   public final void setPopup(PopupAnnotation iPopup)
   {
      // Same read-only path as the other guarded setters; null clears the popup.
      writePopup(throwIfReadOnly(iPopup));
   }

   private final PopupAnnotation readPopup()
   {
      return this.popup;
   }

   private void writePopup(PopupAnnotation iPopup)
   {
      this.popup = iPopup;
   }

   /** The transparency of this annotation.
    * @exception IllegalArgumentException if the newly-assigned value lies outside {@code [0,1]}
    */
   public final double getTransparency()
   {
      return this.transparency;
   }

   public final void setTransparency(double iTransparency)
   {
      try
      {
         // The read-only check comes before the range check. Both bounds are inclusive, so 0.0 and
         // 1.0 are stored and 1.01 throws.
         throwIfReadOnly(iTransparency);
         if (!(iTransparency < 0.0 || iTransparency > 1.0))
            this.transparency = iTransparency;
         else
            throw new IllegalArgumentException(stringTable[4]);
      }
      catch (IllegalArgumentException e)
      {
         throw e;
      }
   }

   /**
    * The date of creation of this annotation.
    */
   public final DateTime getCreationDate()
   {
      return this.creationDate;
   }

   public final void setCreationDate(DateTime iTime)
   {
      // No read-only check, and null is accepted.
      this.creationDate = iTime;
   }

   /** Rich text content of this markup annotation.
    */
   public final Document getRichTextContent()
   {
      return readRichTextContent();
   }

   public final void setRichTextContent(Document iDoc)
   {
      writeRichTextContent(throwIfReadOnly(iDoc));
   }

   private final Document readRichTextContent()
   {
      return this.richTextContent;
   }

   private void writeRichTextContent(Document iDoc)
   {
      this.richTextContent = iDoc;
   }

   /** The intended purpose of this annotation.
    */
   public final AnnotationIntent getIntent()
   {
      return this.intent;
   }

   public final void setIntent(AnnotationIntent iIntent)
   {
      // Unlike most setters, this one skips throwIfReadOnly and accepts null.
      this.intent = iIntent;
   }

   /**
    * Another annotation to which this annotation is a reply annotation.
    * @see #setInReplyToRelation(ReplyRelation)
    */
   public final BaseAnnotation getInReplyTo()
   {
      return readInReplyTo();
   }

   public final void setInReplyTo(BaseAnnotation iAnnot)
   {
      // The reply target is stored without checking it against the current reply relation.
      writeInReplyTo(throwIfReadOnly(iAnnot));
   }

   private final BaseAnnotation readInReplyTo()
   {
      return this.inReplyTo;
   }

   private void writeInReplyTo(BaseAnnotation iAnnot)
   {
      this.inReplyTo = iAnnot;
   }

   /** Reply relation between this annotation and the annotation {@link #getInReplyTo() it replies to}.
    * @exception IllegalArgumentException if {@code iRelation == null}
    * @see #getInReplyTo()
    */
   public final ReplyRelation getInReplyToRelation()
   {
      return readInReplyToRelation();
   }

   public final void setInReplyToRelation(ReplyRelation iRelation)
   {
      try
      {
         // Null is rejected before the read-only check is reached.
         if (iRelation == null) { throw new IllegalArgumentException(stringTable[0]); }
      }
      catch (IllegalArgumentException e)
      {
         throw e;
      }
      writeInReplyToRelation(throwIfReadOnly(iRelation));
   }

   private final ReplyRelation readInReplyToRelation()
   {
      return this.inReplyToRelation;
   }

   private void writeInReplyToRelation(ReplyRelation iRelation)
   {
      this.inReplyToRelation = iRelation;
   }

   /**
    * Serializes the DOM into a string through an identity Transformer from a new
    * TransformerFactory, built on every call.
    */
   static String documentToString(Document iDoc)
   {
      try
      {
         final Source source = new DOMSource(iDoc);
         final StringWriter sw = new StringWriter();
         final StreamResult result = new StreamResult(sw);
         final Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.transform(source, result);
         return sw.toString();
      }
      catch (TransformerConfigurationException e)
      {
         // Configuration and transform failures both yield an empty string instead of an
         // exception.
         return "";
      }
      catch (TransformerException e)
      {
         return "";
      }
   }

   /** Message strings, decoded once when the class is loaded. */
   private static final String[] stringTable;

   /**
    * Fills in the string table.
    */
   static
   {
      // Five slots are filled in order, one per pass of the outer loop, and each pass turns one
      // encoded string into one table entry.
      final String[] sa = new String[5];
      String encodedChars = "";
      int stringCount = -1;
      fill:
      while (true)
      {
         // The characters are replaced in place in a fresh char array, so the encoded string
         // itself stays as it is.
         final char[] charArray = encodedChars.toCharArray();
         final int charArrayLength = charArray.length;
         int charIndex = 0;
         // the first character is always decoded, the rest while any remain
         do
         {
            int key;
            // The key repeats every five characters, so indexes 0 and 5 use the same key, as do 1
            // and 6.
            switch (charIndex % 5)
            {
               case 0:
               {
                  key = 2;
                  break;
               }
               case 1:
               {
                  key = 83;
                  break;
               }
               case 2:
               {
                  key = 97;
                  break;
               }
               case 3:
               {
                  key = 1;
                  break;
               }
               default:
               {
                  key = 114;
                  break;
               }
            }
            // Each character is XORed with the key for its position.
            charArray[charIndex] = ((char) (charArray[charIndex] ^ key));
            ++charIndex;
         } while (charIndex < charArrayLength);
         // Interning lets equal table entries share one instance.
         final String decodedString = new String(charArray).intern();
         // stringCount names the last slot filled. Starting at -1 sends the first result to slot 0
         // through default, then the cases fill slots 1, 2 and 3 in turn.
         switch (stringCount)
         {
            case 0:
            {
               sa[1] = decodedString;
               encodedChars = "";
               stringCount = 1;
               break;
            }
            case 1:
            {
               sa[2] = decodedString;
               encodedChars = "";
               stringCount = 2;
               break;
            }
            case 2:
            {
               sa[3] = decodedString;
               encodedChars = "";
               stringCount = 3;
               break;
            }
            case 3:
            {
               sa[4] = decodedString;
               // The fifth string fills slot 4 and the labeled break ends the outer loop.
               break fill;
            }
            default:
            {
               sa[0] = decodedString;
               encodedChars = "";
               stringCount = 0;
               break;
            }
         }
      }
      // The table is published only after all five slots are filled.
      stringTable = sa;
   }
}
