/*
 * Sets a PDF form's default text appearance as a repair step. When the repair runs, it replaces
 * the default appearance of the form held by the repair context with a 12-point text appearance,
 * using a font name that the static initializer builds once at class load.
 */
package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.validation.PdfFormRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

class FormAppearanceRepair extends ReparationMechanism<PdfForm, PdfFormRepairContext> {
   final PdfForm form;
   /**
    * The static block builds this once and interns it, so every repair shares the same string.
    */
   private static final String appearanceFontName;

   FormAppearanceRepair(PdfForm form) {
      this.form = form;
   }

   @Override
   public void task(Problem<PdfForm, PdfFormRepairContext> problem, PdfFormRepairContext context) {
      // The form to change comes from the context, not from the stored form field or from the
      // problem.
      PdfForm contextForm = context.getForm();
      contextForm.setDefaultAppearance(new PdfTextAppearance(appearanceFontName, 12.0));
   }

   static {
      char[] chars = "".toCharArray();
      // each character is XOR-ed with a rotating five-value key
      for (int index = 0; index < chars.length; index++) {
         int key;
         // The key repeats every five characters, so characters 0, 5 and 10 all use key 88.
         switch (index % 5) {
         case 0:
            key = 88;
            break;
         case 1:
            key = 124;
            break;
         case 2:
            key = 99;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 70;
         }
         chars[index] = (char) (chars[index] ^ key);
      }
      appearanceFontName = new String(chars).intern();
   }
}
