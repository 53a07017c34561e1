package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.midlevel.MLPdfProblemCache.ExtendedRepairChooser;
import com.ixleza.pdfdoc.midlevel.MLPdfProblemCache.RepairReporter;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;
import com.ixleza.validation.ProblemList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class ProblemRegistry {
   /**
    * Add the given problem to this registry, validated the problem and
    * ensuring the object is non-null.
    */
   public final void add(Object invoker, BaseProblem problem) {
      if (invoker == null)
         throw new IllegalArgumentException(messages[4]);

      if (problem == null)
         throw new IllegalArgumentException(messages[3]);

      ProblemList list = problemsByObject.get(invoker);
      if (list == null) {
         list = new ProblemList();
         problemsByObject.put(invoker, list);
      }
      list.add(problem);
   }
   
   /**
    * Removes the problems associated with a given invoking object.
    * 
    * @return ProblemList or null.
    */
   public final ProblemList remove(Object invoker)
   {
      if (invoker == null)
         throw new IllegalArgumentException(messages[1]);
      
      ProblemList problems = problemsByObject.get(invoker);
      if (problems != null){
         problemsByObject.remove(invoker);
         return problems;
      }
      
      return null;
   }

   /**
    * Find and if possible repair any problems created by the given i
    * nvoker, 
    * using the given reporter and/or chooser.
    * 
    * @param invoker
    *            object which created problems
    * @param reporter
    *            reports repairs
    * @param chooser
    *            chooses
    */
   public final void repair(Object invoker, RepairReporter reporter, ExtendedRepairChooser chooser) {
           if (invoker == null)
              throw new IllegalArgumentException(messages[2]);
           
           ProblemList problems = problemsByObject.get(invoker);
           if (problems == null){
               return;
           }
           
           if (reporter != null)
              // wire up a listener which will report repaired problems 
              problems.addProblemRepairedListener(new RepairReportAdapter(this, reporter, invoker));
          
           problems.repair(new RepairChooserAdapter(this, chooser, invoker));
           
           if (problems.size() == 0)
              problemsByObject.remove(invoker);
   }
   

   /**
    * Repairs all of the problems within this registry, regardless of who registered the problem.
    */
   public final void repairAll(RepairReporter reporter, ExtendedRepairChooser chooser)
   {
      Collection<Object> invokers = new ArrayList<Object>(problemsByObject.keySet());
      for(Object invoker : invokers)
         repair(invoker, reporter, chooser);
   }
   
   public final Collection<BaseProblem> remainingProblems()
   {
      // do this as a collection rather than just calling rest the 
      // user can't change whats in the registry through the rest
      // collection
      
      Collection<BaseProblem> unrepaired = new ArrayList<BaseProblem>();
      Set<Object> invokers = problemsByObject.keySet();
      for(Object invoker : invokers)
      {
         Iterator<BaseProblem> problem = problemsByObject.get(invoker).iterator();
         while (problem.hasNext())
            unrepaired.add(problem.next());
      }
      return unrepaired;
   }
   
   private HashMap<Object,ProblemList> problemsByObject = new HashMap<Object,ProblemList>();

   private static final String[] messages = {
      decode(""), decode(""), decode(""), decode(""), decode("")
   };

   // decodes the XOR-masked message strings
   private static String decode(String s) {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 72;
               break;
            case 1:
               key = 117;
               break;
            case 2:
               key = 53;
               break;
            case 3:
               key = 70;
               break;
            default:
               key = 104;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   public final boolean hasProblems(Object invoker) {
      if (invoker==null)
         throw new IllegalArgumentException(messages[0]);
      
      ProblemList pl = problemsByObject.get(invoker);
      if (pl == null)
         return false;
      else
         return pl.size() > 0;
   }

   public final boolean tryGetProblems(Object invoker, AtomicReference<ProblemList> reference) {
      ProblemList problems = problemsByObject.get(invoker);
      reference.set(problems);
      
      return problems != null;
   }

   public final boolean isEmpty() {
      if (problemsByObject.size() == 0)
         return true;
      for(ProblemList problems : problemsByObject.values())
      {
         if (problems.size()>0)
            return false;
      }
      return true;
   }
}
