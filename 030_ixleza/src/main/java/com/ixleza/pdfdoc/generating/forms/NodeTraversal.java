/*
 * Wraps an AcroForm root so that it can be used in a for-each loop. The flag given to the
 * constructor is fixed, and it chooses which of two visitor types produces each iterator.
 */
package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.AcroForm;
import com.ixleza.products.AtalaInternal;

import java.util.Iterator;

@AtalaInternal
public class NodeTraversal implements Iterable<Object> {
   private boolean depthFirst;
   AcroForm root;
   private static final String nullMessage;

   public NodeTraversal(boolean depthFirst, AcroForm root) throws Exception {
      this.depthFirst = depthFirst;
      // Rejecting a null root here means iterator() never passes a null root to either visitor.
      if (root == null) {
         throw new IllegalArgumentException(nullMessage);
      } else {
         this.root = root;
      }
   }

   @Override
   public Iterator<Object> iterator() {
      // Each call builds a new visitor over the stored root. True selects DFNodeVisitor and false
      // selects BFNodeVisitor.
      return this.depthFirst?(new DFNodeVisitor(this.root)).iterator():(new BFNodeVisitor(this.root)).iterator();
   }

   static {
      char[] chars = "".toCharArray();
      // each character is XOR-ed with a rotating five-value key
      for (int index = 0; index < chars.length; index++) {
         int key;
         // The key index wraps every five characters, so characters 1 and 6 both use key 119.
         switch (index % 5) {
         case 0:
            key = 11;
            break;
         case 1:
            key = 119;
            break;
         case 2:
            key = 30;
            break;
         case 3:
            key = 26;
            break;
         default:
            key = 32;
         }
         chars[index] = (char) (chars[index] ^ key);
      }
      nullMessage = new String(chars).intern();
   }
}
