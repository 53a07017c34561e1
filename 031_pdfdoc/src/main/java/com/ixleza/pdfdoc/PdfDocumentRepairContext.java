/*
 * Base for repair contexts tied to one document object of any of three kinds. The constructor
 * chooses a delegate for the document's kind, and page count and repair options are read through
 * that delegate. reportProblem checks its arguments, then asks the subclass through
 * repairThisProblem whether to repair. Only after that does it raise the problem event on the
 * repair options and record the problem as fixed.
 */
package com.ixleza.pdfdoc;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.digitalsignatures.PdfDocumentSigner;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;
import com.ixleza.validation.ProblemEvent;
import com.ixleza.validation.ProblemList;
import com.ixleza.validation.RepairContext;

@AtalaInternal
public abstract class PdfDocumentRepairContext extends RepairContext
{
   /**
    * Type tests run in the order PdfDocument, PdfGeneratedDocument, PdfDocumentSigner, and the
    * first match chooses the delegate. A null document, or one of none of these types, throws
    * IllegalArgumentException; the latter message names the runtime class.
    */
   public PdfDocumentRepairContext(Object doc) 
   {
      if (doc == null)
      {
          throw new  IllegalArgumentException(messages[1]);
      }

      _doc = doc;

      com.ixleza.pdfdoc.PdfDocument _pdfDoc = ReflectionUtil.as(_doc, com.ixleza.pdfdoc.PdfDocument.class);
      if (_pdfDoc != null)
         _delegate = new LoadedDocumentInfo(_pdfDoc);
      else
      {
         PdfGeneratedDocument _genDoc = ReflectionUtil.as(_doc, PdfGeneratedDocument.class);
         if (_genDoc != null)
            _delegate = new GeneratedDocumentInfo(_genDoc);
         else
         {
            PdfDocumentSigner _docSigner = ReflectionUtil.as(_doc, PdfDocumentSigner.class);
            if (_docSigner != null)
               _delegate = new SignerDocumentInfo(_docSigner);
            else
                throw new  IllegalArgumentException(messages[0] + _doc.getClass().getName());
         }
      }
   }

   public final int getPageCount()
   {
      return _delegate.getPageCount();
   }

   private Object _doc;
   public final Object getDoc()
   {
      return _doc;
   }

   public final RepairOptions getRepairOptions()
   {
      return _delegate.getRepairOptions();
   }

   /**
    * Returns false without firing or recording when there are no repair options or the subclass
    * declines. On true, the event is fired before the problem is added to problemsFixed.
    */
   public final boolean reportProblem(Object data, BaseProblem problem, ProblemList problemsFixed)
   {
      if (data == null)
      {
          throw new  IllegalArgumentException(messages[3]);
      }

      if (problem == null)
      {
          throw new  IllegalArgumentException(messages[2]);
      }

      // The event is built before the checks, so it is created even when nothing is reported.
      ProblemEvent arg = new ProblemEvent(this, problem);
      if (getRepairOptions() == null)
         return false;
      if (!repairThisProblem(data, problem, getRepairOptions()))
         return false;
      getRepairOptions().fireProblemEncountered(arg);
      problemsFixed.add(problem);
      return true;
   }

   /**
    * Subclasses decide for each problem whether it should be repaired under the current options.
    */
   protected abstract boolean repairThisProblem(Object data, BaseProblem problem, RepairOptions options);

   /**
    * Set by the constructor to one of three wrappers; getPageCount and getRepairOptions read
    * through it.
    */
   PdfDocumentInfo _delegate;
   private static final String[] messages;

   static 
   {
      messages = new String[] { decode(""), decode(""), decode(""), decode("") };
   }

   // XOR-decodes an obfuscated string literal.
   private static String decode(String encoded)
   {
      char[] decode = encoded.toCharArray();
      int i = 0;
      do
      {
         int key;
         switch (i % 5)
         {
            case 0:
            {
               key = 31;
               break;
            }
            case 1:
            {
               key = 51;
               break;
            }
            case 2:
            {
               key = 63;
               break;
            }
            case 3:
            {
               key = 103;
               break;
            }
            default:
            {
               key = 84;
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
