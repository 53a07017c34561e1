package com.ixleza.pdfdoc.midlevel.repair;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.midlevel.ObjectProblem;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfObjectProblem;
import com.ixleza.pdfdoc.midlevel.RepairContextProblem;
import com.ixleza.pdfdoc.midlevel.StructureProblem;
import com.ixleza.pdfdoc.repair.ArrayRepairOptions;
import com.ixleza.pdfdoc.repair.ProblemAction;
import com.ixleza.pdfdoc.repair.PropertyRepairOptions;
import com.ixleza.pdfdoc.repair.RepairAction;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.pdfdoc.repair.StructureRepairOptions;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;

/**
 * Decides whether PDF problems may be accepted and repaired according to repair options.
 */
@AtalaInternal
public class RepairRules {


   //#region Repair decisions

   /**
    * Determines whether or not a problem is allowed to be repaired based on the provided
    * settings. The problem is tested against a provided selector, then the repair
    * property if it corresponds to a value. If the problem does not correspond to an
    * object, related properties are used to determine the repair action.
    *
    * @param doc The PdfDocument2 in which the problem in question originates.
    * @param options The RepairOptions that specify how the repair is allowed to proceed.
    * @param problemObject The object containing the problem.
    * @param problem The problem being encountered.
    * @return An action enumeration indicating how to proceed.
    */
   public static ProblemAction isProblemAllowable(final PdfDocument2 doc,
                                                  final RepairOptions options,
                                                  final Object problemObject,
                                                  final BaseProblem problem)
   {
      if (options == null)
         return ProblemAction.REJECT;
      ProblemAction pa = (options.getProblemSelector() != null) ?
            options.getProblemSelector().select(problemObject, problem) : ProblemAction.DEFAULT;
      if (pa != ProblemAction.DEFAULT)
         return pa;
      
      PdfObjectProblem ppop = (PdfObjectProblem)ReflectionUtil.as(problem, PdfObjectProblem.class);
      if (ppop != null) {
         return checkValueProblem(doc, options.getPropertyOptions(),
                                  problemObject, ppop);
      }
      RepairContextProblem rcp = (RepairContextProblem)ReflectionUtil.as(problem, RepairContextProblem.class);
      if (rcp != null) {
         return checkPropertyProblem(doc, options.getPropertyOptions(),
                                     problemObject, rcp);
      }
      StructureProblem struct = (StructureProblem)ReflectionUtil.as(problem, StructureProblem.class);
      if (struct != null) {
         return checkStructureProblem(doc, options.getStructureOptions(),
                                      problemObject, struct);
      }
      
      ObjectProblem arrayProb = (ObjectProblem)ReflectionUtil.as(problem, ObjectProblem.class);
      if (arrayProb != null) {
         return checkArrayProblem(doc, options.getArrayOptions(),
                                  problemObject, arrayProb);
      }
      
      if (problem.getClass().getName().contains(messages[6]))
         return checkNameTreeProblem(doc, options.getStructureOptions(), problemObject, problem);
      
      // default - reject
      return ProblemAction.REJECT;
   }

   /**
    * Convenience method for returning a problem action given a boolean repair decision.
    * @return ProblemAction.ACCEPT if repairIt is true, otherwise ProblemAction.REJECT.
    */
   private static ProblemAction acceptIf(boolean repairIt) {
      return (repairIt) ? ProblemAction.ACCEPT : ProblemAction.REJECT;
   }
   
   /**
    * Name tree repair specific rules. Tests the name of the problem against known
    * problem names, then uses the StructureRepairOptions instance to determine if
    * the problem specified can be repaired with the given options.
    *
    * @param doc PdfDocument2 containing the problem.
    * @param options StructureRepairOptions in use.
    * @param arrayObject The object containing the problem.
    * @param problem The problem in this instance.
    * @return An enumeration indicating whether to accept or reject.
    */
   private static ProblemAction checkNameTreeProblem(final PdfDocument2 doc,
                                                     final StructureRepairOptions options,
                                                     final Object arrayObject,
                                                     final BaseProblem problem)
   {
      if (problem.getName().equals(messages[9])) {
         return acceptIf(options.getRepairNameTrees());
      }
      
      if (problem.getName().equals(messages[8]))
         return acceptIf(options.getAllowPartialNameTrees());
      if (problem.getName().equals(messages[7]))
         return acceptIf(options.getAllowPartialNameTrees());
      return ProblemAction.ACCEPT;
   }

   /**
    * Array repair specific rules. Tests the name of the problem against known
    * problem names, then uses the ArrayRepairOptions instance to determine if the
    * problem specified can be repaired with the given options.
    *
    * @param doc PdfDocument2 containing the problem.
    * @param options ArrayRepairOptions in use.
    * @param arrayObject The object containing the problem.
    * @param arrayProblem The problem in this instance.
    * @return An enumeration indicating whether to accept or reject.
    */
   private static ProblemAction checkArrayProblem(final PdfDocument2 doc,
                                                  final ArrayRepairOptions options,
                                                  final Object arrayObject,
                                                  final ObjectProblem arrayProblem)
   {
      if (arrayProblem.getName().equals(messages[1]))
         return acceptIf(options.getRepairDamagedElements());
      throw new PdfException(messages[0]);
   }

   /**
    * Document structure repair specific rules. Tests the name of the problem against
    * known problem names, then uses the StructureRepairOptions instance to determine
    * if the problem specified can be repaired with the given options.
    *
    * @param doc PdfDocument2 containing the problem.
    * @param options StructureRepairOptions in use.
    * @param arrayObject The object containing the problem.
    * @param sp The problem in this instance.
    * @return An enumeration indicating whether to accept or reject.
    */
   private static ProblemAction checkStructureProblem(final PdfDocument2 doc,
                                                 final StructureRepairOptions options,
                                                 final Object arrayObject,
                                                 final StructureProblem sp)
   {
      if (sp.getName().equals(messages[5])) {
         return acceptIf(options.getRestoreOrphanedPages());
      } else if (sp.getName().equals(messages[2])) {
         return acceptIf(options.getRebuildCrossReferenceTable());
      } else if (sp.getName().equals(messages[3])) {
         return acceptIf(options.getCorrectInvalidDataStreamLengths());
      }
      // Any other structure problem is an error.
      throw new PdfException(messages[4]);
   }

   /**
    * Property repair specific rules. Currently every such problem is accepted.
    *
    * @param doc PdfDocument2 containing the problem.
    * @param options PropertyRepairOptions in use.
    * @param arrayObject The object containing the problem.
    * @param rcp The problem in this instance.
    * @return Always ProblemAction.ACCEPT.
    */
   private static ProblemAction checkPropertyProblem(final PdfDocument2 doc,
                                                 final PropertyRepairOptions options,
                                                 final Object arrayObject,
                                                 final RepairContextProblem rcp)
   {
      
      return ProblemAction.ACCEPT;
   }

   /**
    * Value repair specific rules. Currently every such problem is accepted.
    *
    * @param doc PdfDocument2 containing the problem.
    * @param options PropertyRepairOptions in use.
    * @param arrayObject The object containing the problem.
    * @param pop The problem in this instance.
    * @return Always ProblemAction.ACCEPT.
    */
   private static ProblemAction checkValueProblem(final PdfDocument2 doc,
                                                  final PropertyRepairOptions options,
                                                  final Object arrayObject,
                                                  final PdfObjectProblem pop)
   {
      return ProblemAction.ACCEPT;
   }
   //#endregion

   //#region Correction decisions

   /**
    * Determines how a problematic object should or should not be repaired based on the
    * provided settings. The problem is tested against a RepairSelector specified in the
    * RepairOptions instance; then the maximum allowable severity in the RepairOptions
    * object is compared to the severity associated with the PdfRepairConsequences object.
    *
    * @param doc PdfDocument2 containing the problem.
    * @param options RepairOptions specifying the allowable actions for a repair.
    * @param problemObject The object comprising or containing the problem.
    * @param problem The problem associated with the provided problem object.
    * @return Method returns repair or does not repair.
    */
   public static RepairAction repairClassifier(final PdfDocument2 doc,
                                               final RepairOptions options,
                                               final Object problemObject,
                                               final BaseProblem problem)
   {
      if (options == null)
         return RepairAction.REPAIR;
      RepairAction ra = (options.getRepairSelector() != null) ?
            options.getRepairSelector().select(problemObject, problem) : RepairAction.DEFAULT;
      if (ra != RepairAction.DEFAULT)
         return ra;
      PdfRepairConsequences consequence = (PdfRepairConsequences)ReflectionUtil.as(problem.getConsequences(),
                                                                        PdfRepairConsequences.class);
      // If no consequence specified, default to repair
      if (consequence == null)
         return RepairAction.REPAIR;
      // If the consequence is more severe than permitted in the repair options,
      // don't repair.
      if (consequence.getSeverity().isMoreSevereThan(
         options.getMaximumAllowableSeverity())) {
         return RepairAction.NO_REPAIR;
      } else {
         return RepairAction.REPAIR;
      }
   }
   //#endregion
   
   private static final String[] messages;

   static
   {
      messages = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""),
                                decode(""), decode(""), decode(""), decode(""), decode("") };
   }

   /**
    * Decodes an obfuscated string constant.
    */
   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 88;
               break;
            case 1:
               key = 100;
               break;
            case 2:
               key = 106;
               break;
            case 3:
               key = 50;
               break;
            default:
               key = 16;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
