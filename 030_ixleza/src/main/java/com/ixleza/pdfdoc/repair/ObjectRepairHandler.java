/*
 * Resolves procedure ids for a PDF object parser, and supplies repair-aware callbacks for
 * dictionaries, streams and object definitions. Ids registered in the handler map win over the
 * default procedures from PdfDocument2. The registered handlers call methods of this object by
 * reflection, each receiving the parser. The callbacks build dictionaries from the parser stack
 * and track dictionary depth per parser so the parser can be marked terminal. They also check a
 * stream's declared length against the end keyword, and collect byte ranges found between a
 * stream's end and its object's end. The state in inStream and currentRange requires streamEnd to
 * run before the dictEnd or objectEnd calls it affects.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfExceptions;
import com.ixleza.pdfdoc.internals.ReflectiveProcedure;
import com.ixleza.pdfdoc.midlevel.MarkKind;
import com.ixleza.pdfdoc.midlevel.PdfObjectType;
import com.ixleza.pdfdoc.midlevel.TokenType;
import com.ixleza.pdfdoc.midlevel.PdfMark;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfObjectDef;
import com.ixleza.pdfdoc.midlevel.PdfLazyValue;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfObjectParser;
import com.ixleza.pdfdoc.midlevel.TokenResolver;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfToken;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class ObjectRepairHandler implements TokenResolver {
   /**
    * Keys come from the decoded string table; each value is a lazy value wrapping a reflective
    * call on this object, consulted before the fallback.
    */
   private HashMap<String, PdfObject> handlers;
   /**
    * Default procedure set, used for every id that has no entry in handlers.
    */
   private TokenResolver fallback;
   // Dictionary nesting depth per parser; a parser is marked terminal when its outermost dictionary closes.
   private HashMap<PdfObjectParser,Integer> terminations;
   /**
    * True from streamEnd until objectEnd; while set, dictEnd only extends currentRange and builds
    * no dictionary.
    */
   private boolean inStream;
   /**
    * Non-empty ranges handed over by objectEnd, in the order their objects ended.
    */
   private ArrayList<InvalidRange> invalidRanges;
   /**
    * Range opened by streamEnd and extended by dictEnd. It is moved to invalidRanges only if its
    * length is positive, otherwise it stays here until the next streamEnd replaces it.
    */
   private InvalidRange currentRange;
   /**
    * Decoded once by the static initializer and read only by index, for handler ids, reflected
    * method names, exception message prefixes and dictionary keys.
    */
   private static final String[] strings;

   public ObjectRepairHandler() {
      this.handlers = new HashMap();
      this.invalidRanges = new ArrayList();
      this.fallback = PdfDocument2.getProcs();
      this.terminations = new HashMap();
      // Runs last because it writes into the handlers map created above.
      this.registerHandlers();
   }

   @Override
   public PdfObject get(String id) {
      // A registered id shadows a fallback entry with the same id; when neither has it, the
      // fallback's result is returned as is.
      PdfObject result = (PdfObject)this.handlers.get(id);

      try {
         if (result == null) {
            result = this.fallback.get(id);
         }

         return result;
      } catch (PdfException e) {
         throw e;
      }
   }

   /**
    * Returns the list itself rather than a copy, so callers see ranges added later.
    */
   public final Collection<InvalidRange> getInvalidRanges() {
      return this.invalidRanges;
   }

   /**
    * Arms depth counting with the value 1, meaning no dictionary is open yet. Example: 1,
    * dictBegin to 2, nested dictBegin to 3, inner dictEnd to 2, outer dictEnd to 1, which is then
    * set to 0 and the parser is made terminal. At 0, dictBegin stops counting.
    */
   public void setTermination(PdfObjectParser parser) {
      this.terminations.put(parser, 1);
   }

   /**
    * Registers five handlers, each naming a method of this class that takes a PdfObjectParser; the
    * last one passes true to PdfLazyValue and the others pass false.
    */
   private void registerHandlers() {
      this.handlers.put(strings[10], new PdfLazyValue(new ReflectiveProcedure(this, strings[15], PdfObjectParser.class), false));
      this.handlers.put(strings[8], new PdfLazyValue(new ReflectiveProcedure(this, strings[14], PdfObjectParser.class), false));
      this.handlers.put(strings[12], new PdfLazyValue(new ReflectiveProcedure(this, strings[11], PdfObjectParser.class), false));
      this.handlers.put(strings[9], new PdfLazyValue(new ReflectiveProcedure(this, strings[13], PdfObjectParser.class), false));
      this.handlers.put(strings[6], new PdfLazyValue(new ReflectiveProcedure(this, strings[7], PdfObjectParser.class), true));
   }

   public final void dictBegin(PdfObjectParser parser) {
      done: {
         try {
            // The mark bounds the entries that dictEnd later pops; it is pushed even for parsers
            // that are not armed.
            parser.push(new PdfMark(MarkKind.DICTIONARY));
            if (!this.terminations.containsKey(parser)) {
               break done;
            }

            // Only armed parsers whose outermost dictionary has not yet closed are counted.
            if (!((Integer)this.terminations.get(parser) > 0)) {
               break done;
            }

            this.terminations.put(parser, (Integer)this.terminations.get(parser) + 1);
         } catch (PdfException e) {
            throw e;
         }

      }
   }

   public final void dictEnd(PdfObjectParser parser) {
      try {
         // Inside the stretch after a stream's end, a closing dictionary only widens the invalid
         // range. Nothing is popped, so the dictionary mark stays on the stack.
         if (this.inStream) {
            try {
               this.currentRange.extendTo(parser.getScanner().getStream().getStreamPosition());
               return;
            } catch (IOException e) {
               PdfExceptions.exception(e);
               return;
            }
         }
      } catch (PdfException e) {
         throw e;
      }

      PdfDictionary dict = new PdfDictionary();
      // Everything above the mark must alternate key and value. For example, /Type /Page /Count 3
      // yields four entries, or two pairs; an odd count is rejected.
      PdfObject[] keysAndValues = parser.popThroughMark(MarkKind.DICTIONARY);

      int i;
      PdfObject key;
      PdfObject value;
      if ((keysAndValues.length & 1) != 0) {
         throw new PdfException(strings[0]);
      }

      for(i = 0; i < keysAndValues.length; i += 2) {
         key = keysAndValues[i];
         value = keysAndValues[i + 1];
         // Keys must be names; values may be of any type.
         if (key.getType() != PdfObjectType.NAME) {
            throw new PdfException(strings[1]);
         }

         dict.put((PdfName)key, value);
      }

      parser.push(dict);
      // The finished dictionary is already pushed when the parser may be marked terminal below.
      if (!this.terminations.containsKey(parser)) {
         return;
      }

      if ((Integer)this.terminations.get(parser) > 0) {
         this.terminations.put(parser, (Integer)this.terminations.get(parser) - 1);
         // A count back at 1 means the outermost counted dictionary has just closed.
         if ((Integer)this.terminations.get(parser) == 1) {
            this.terminations.put(parser, 0);
            parser.setIsTerminal();
         }
      }
   }

   public final void streamBegin(PdfObjectParser parser) {
      try {
         // The object at index 0 of the parser must be the stream's dictionary.
         PdfObject first = parser.index(0);

         if (first.getType() != PdfObjectType.DICTIONARY) {
            throw new PdfException(strings[4] + first.getClass().getName());
         }

         PdfDictionary dict = (PdfDictionary)first;
         PdfScanner scanner = (PdfScanner)TypeCast.as(((ScannerProvider)TypeCast.as(parser, ScannerProvider.class)).getScanner(), PdfScanner.class);
         // Steps back one byte before scanning through the next newline; the returned position is
         // recorded as the stream's start.
         scanner.seekRelative(-1L);
         long streamStart = scanner.scanThroughNextNewline();
         // A missing, indirect or non-numeric length comes back as 0, which forces the search
         // below.
         long length = this.readLength(parser, dict);

         boolean toTerminate;
         dict.setIsStream(true);
         dict.setStreamStart(streamStart);
         toTerminate = length <= 0L;

         // Verify that the declared length actually ends at the end-of-stream keyword.
         if (length > 0L) {
            // Example: a start of 1000 and a length of 50 means the token at offset 1050 is read.
            long endOffset = streamStart + length;
            scanner.seekTo(endOffset);
            PdfToken maybeEndStreamWord = scanner.getToken();

            try {
               // Returns to the declared end after reading the token, so the read does not move
               // the scanner.
               scanner.seekTo(endOffset);
            } catch (IOException e) {
               try {
                  throw e;
               } catch (IOException rethrown) {
                  throw rethrown;
               }
            }

            // Anything other than a word token matching the table's end keyword marks the declared
            // length as wrong.
            toTerminate = maybeEndStreamWord.getTokenType() != TokenType.WORD || !maybeEndStreamWord.getText().equals(strings[3]);
         }

         if (toTerminate) {
            // Searches from the stream's start, giving findStreamLength the declared length and a
            // flag that it may set.
            scanner.seekTo(streamStart);
            AtomicReference<Boolean> terminated = new AtomicReference();
            terminated.set(false);
            long actualEndOffset = PdfDocument2.findStreamLength(scanner, streamStart, length, terminated);

            // If the search did not report termination, the parser is made terminal and streamEnd
            // opens an invalid range at the current position.
            if (!(Boolean)terminated.get()) {
               parser.setIsTerminal();
               this.streamEnd(parser);
            }

            // Writes the offset returned by the search into the dictionary.
            this.setStreamLength(dict, actualEndOffset);
         }
      } catch (IOException e) {
         // I/O failures are reported through PdfExceptions with a message from the table.
         PdfExceptions.exception(strings[5], e);
      }

   }

   public final void streamEnd(PdfObjectParser parser) {
      try {
         this.inStream = true;
         // Starts a range at the current stream position; dictEnd may extend it before objectEnd
         // closes it.
         this.currentRange = new InvalidRange(parser.getScanner().getStream().getStreamPosition());
      } catch (IOException e) {
         PdfExceptions.exception(e);
      }

   }

   public final void objectEnd(PdfObjectParser parser) {
      try {
         // Cleared first, so a range is never extended after its object ends.
         this.inStream = false;
         if (this.currentRange != null) {
            if (this.currentRange.getLength() > 0L) {
               this.invalidRanges.add(this.currentRange);
               this.currentRange = null;
            }
         }
      } catch (PdfException e) {
         throw e;
      }

      // The top of the stack is the object's content and the entry below it is its definition, so
      // the pop order matters.
      PdfObject objectContent = parser.pop();
      PdfObject objDef = parser.pop();

      try {
         if (objDef.getType() != PdfObjectType.OBJECT_DEF) {
            throw new PdfException(strings[2] + objDef);
         }
      } catch (PdfException e) {
         throw e;
      }

      PdfObjectDef objDefObj = (PdfObjectDef)objDef;
      objDefObj.setObject(objectContent);
      // Puts the definition back with its content attached, in place of both popped entries.
      parser.push(objDefObj);
   }

   private long readLength(PdfObjectParser parser, PdfDictionary dict) {
      // Reads the length under the key at index 17 of the table; setStreamLength writes under
      // index 16.
      PdfObject lengthObject = dict.get(strings[17]);

      try {
         if (lengthObject == null) {
            return 0L;
         }
      } catch (PdfException e) {
         throw e;
      }

      try {
         if (lengthObject.getType() == PdfObjectType.NUMBER) {
            // Only a direct number counts as a declared length; its int value is widened to long.
            return (long)((PdfNumber)lengthObject).getIValue();
         }
      } catch (PdfException e) {
         throw e;
      }

      try {
         // An indirect definition is not followed here and gives 0, the same as any other type.
         if (lengthObject.getType() == PdfObjectType.OBJECT_DEF) {
            return 0L;
         }

         return 0L;
      } catch (PdfException e) {
         throw e;
      }
   }

   private void setStreamLength(PdfDictionary dict, long streamEndOffset) {
      // Stores the offset as an int-valued PdfNumber, replacing any earlier value under that key.
      dict.put(strings[16], new PdfNumber((int)streamEndOffset));
   }

   // Decodes the string table used by this class.
   static {
      // The array has one slot for each index in use, 0 through 17.
      String[] decoded = new String[18];
      String[] target = decoded;
      int slot = 0;
      String encoded = "";
      int step = -1;

      // Each pass turns the current encoded text into one string and stores it in the current
      // slot. The step counter then picks the next slot and text.
      nextString:
      while(true) {
         int current = step;
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int index = 0;
         boolean xorPending = length <= 1;

         while(true) {
            if (xorPending) {
               int key;
               // Each character is XORed with a key chosen by its position modulo 5, so the five
               // keys repeat along the text.
               switch(index % 5) {
               case 0:
                  key = 105;
                  break;
               case 1:
                  key = 73;
                  break;
               case 2:
                  key = 67;
                  break;
               case 3:
                  key = 88;
                  break;
               default:
                  key = 21;
               }

               chars[index] = (char)(chars[index] ^ key);
               index++;
               xorPending = false;
               continue;
            }

            if (length <= index) {
               // Interned so that equal table entries share one instance.
               String value = (new String(chars)).intern();
               // Step -1 (the default case) fills slot 0, and steps 0 through 15 fill slots 1
               // through 16. Step 16 fills slot 17 and publishes the array as strings.
               switch(current) {
               case 0:
                  target[slot] = value;
                  target = decoded;
                  slot = 2;
                  encoded = "";
                  step = 1;
                  continue nextString;
               case 1:
                  target[slot] = value;
                  target = decoded;
                  slot = 3;
                  encoded = "";
                  step = 2;
                  continue nextString;
               case 2:
                  target[slot] = value;
                  target = decoded;
                  slot = 4;
                  encoded = "";
                  step = 3;
                  continue nextString;
               case 3:
                  target[slot] = value;
                  target = decoded;
                  slot = 5;
                  encoded = "";
                  step = 4;
                  continue nextString;
               case 4:
                  target[slot] = value;
                  target = decoded;
                  slot = 6;
                  encoded = "";
                  step = 5;
                  continue nextString;
               case 5:
                  target[slot] = value;
                  target = decoded;
                  slot = 7;
                  encoded = "";
                  step = 6;
                  continue nextString;
               case 6:
                  target[slot] = value;
                  target = decoded;
                  slot = 8;
                  encoded = "";
                  step = 7;
                  continue nextString;
               case 7:
                  target[slot] = value;
                  target = decoded;
                  slot = 9;
                  encoded = "";
                  step = 8;
                  continue nextString;
               case 8:
                  target[slot] = value;
                  target = decoded;
                  slot = 10;
                  encoded = "";
                  step = 9;
                  continue nextString;
               case 9:
                  target[slot] = value;
                  target = decoded;
                  slot = 11;
                  encoded = "";
                  step = 10;
                  continue nextString;
               case 10:
                  target[slot] = value;
                  target = decoded;
                  slot = 12;
                  encoded = "";
                  step = 11;
                  continue nextString;
               case 11:
                  target[slot] = value;
                  target = decoded;
                  slot = 13;
                  encoded = "";
                  step = 12;
                  continue nextString;
               case 12:
                  target[slot] = value;
                  target = decoded;
                  slot = 14;
                  encoded = "";
                  step = 13;
                  continue nextString;
               case 13:
                  target[slot] = value;
                  target = decoded;
                  slot = 15;
                  encoded = "";
                  step = 14;
                  continue nextString;
               case 14:
                  target[slot] = value;
                  target = decoded;
                  slot = 16;
                  encoded = "";
                  step = 15;
                  continue nextString;
               case 15:
                  target[slot] = value;
                  target = decoded;
                  slot = 17;
                  encoded = "";
                  step = 16;
                  continue nextString;
               case 16:
                  target[slot] = value;
                  strings = decoded;
                  break nextString;
               default:
                  target[slot] = value;
                  target = decoded;
                  slot = 1;
                  encoded = "";
                  step = 0;
                  continue nextString;
               }
            }

            xorPending = true;
         }
      }
   }
}
