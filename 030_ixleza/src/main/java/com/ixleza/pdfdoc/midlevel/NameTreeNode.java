/*
 * Validates a PDF object as a name-tree node and keeps its three optional array entries, then
 * classifies the node by which of them are present. The constructor looks up each entry in the
 * dictionary using a key from the strings table. It checks the entry's type and shape, stores it
 * through the matching setter, and throws PdfException on the first violation. The three predicate
 * methods read only the stored fields. The static initializer builds the strings table that the
 * constructor indexes for both its dictionary keys and its exception messages.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

@AtalaInternal

public class NameTreeNode 
{
	
	/**
	 * Child references taken from the dictionary entry under strings[10]; null when that entry is
	 * absent. Like names and limits, it is package-visible, so code in this package can change it
	 * without the setter.
	 */
	PdfArray kids;
	/**
	 * Key/value pairs from the entry under strings[11]; null when absent.
	 */
	PdfArray names;
	/**
	 * Two-entry range from the entry under strings[12]; null when absent.
	 */
	PdfArray limits;

	
	/**
	 * Checks run in a fixed order (kids, then names, then limits), and the first failure aborts
	 * construction. An absent entry leaves its field null and is not an error.
	 */
	public  NameTreeNode(PdfObject node)
    {
		PdfObject kidsObj = null;

    	// A null argument or any non-dictionary is rejected; the message appends strings[0] for
    	// null, otherwise the runtime class name.
    	if(!(node instanceof PdfDictionary))
    	{
    		throw new PdfException(strings[2] + ((node == null) ? strings[0] : node.getClass().getName()));
    	}
    
	    PdfDictionary dict = (PdfDictionary)node;
	    
	    // kids
	    kidsObj = dict.get(strings[10]);
	    
	    if(kidsObj != null)
	    {
	    
	    	// Each catch here rethrows the same PdfException unchanged, so failures reach the
	    	// caller exactly as thrown.
	    	try
			{
	    		// A kids value that is not an ARRAY is rejected before it is stored.
	    		if(kidsObj.getType() != PdfObjectType.ARRAY)
	    		{
	    			throw new PdfException(strings[4] + kidsObj.getClass().getName());
	    		}
			}
			catch(PdfException ex){ throw ex;}
	    	
			try
			{
		        setKids((PdfArray)kidsObj);
			}
			catch(PdfException ex){ throw ex;}
			
			// Every kid must be of type OBJECT_DEF; an empty kids array passes with no element
			// checks.
			for(int index=0; index<getKids().length(); ++index)
			{
				PdfObject item = getKids().get(index);
				
				try
				{
					if(item.getType() != PdfObjectType.OBJECT_DEF)
					{
		    			throw new PdfException(strings[6] + item.getClass().getName());
					}
				}
				catch(PdfException ex){ throw ex;}
			}
		
		}
		
		// Names is checked only after kids has fully passed.
		PdfObject namesObj = dict.get(strings[11]);
	    if(namesObj != null)
	    {
			try
			{
				if(namesObj.getType() != PdfObjectType.ARRAY)
				{
	    			throw new PdfException(strings[8] + namesObj.getClass().getName());
	    		}
    	    
				try
				{
	                setNames((PdfArray)namesObj);
					// An odd length leaves a key without a value: five entries are rejected, while
					// four or zero pass. The array is already stored at this point, but the throw
					// means no instance reaches the caller.
					if((getNames().length() & 1) == 1)
					{
		    			throw new PdfException(strings[1]);
					}
				}
				catch(PdfException ex){ throw ex;}
			
	
			    // Stepping by two visits only the keys at even positions, each of which must be
			    // STRING or BINARY_DATA; values at odd positions are not checked. With four
			    // entries, positions 0 and 2 are tested.
			    for(int x1=0; x1<getNames().length(); x1+=2)
	    		{
					PdfObject item = getNames().get(x1);
					
					try
					{
						if((item.getType() != PdfObjectType.STRING) &&
	                       (item.getType() != PdfObjectType.BINARY_DATA))
						{
			    			throw new PdfException(strings[7]);
						}
					}
					catch(PdfException ex){ throw ex;}
		    	}
			}
			catch(PdfException ex){ throw ex;}
	    }	    
	    
	    // Limits is checked last, after kids and names have passed.
	    PdfObject limitsObj = dict.get(strings[12]);
	    if(limitsObj != null)
	    {
	
			try
			{
		    	if(limitsObj.getType() != PdfObjectType.ARRAY)
		    	{
	    			throw new PdfException(strings[9] + limitsObj.getClass().getName());
	    		}
	
				try
				{
	                setLimits((PdfArray)limitsObj);
	
					// Exactly two entries are required, so a length of 1 or 3 throws strings[5].
					if(getLimits().length() != 2)
					{
		    			throw new PdfException(strings[5]);
					}
				}
				catch(PdfException ex){ throw ex;}
							
	    	    // Both limit entries must be STRING or BINARY_DATA, the same types allowed for
	    	    // keys in names.
	    	    for (int cntr = 0; cntr < this.getLimits().length(); cntr++)
	    	    {
					PdfObject item = getLimits().get(cntr);
					try
					{
					    if(item.getType() != PdfObjectType.STRING &&
	                       item.getType() != PdfObjectType.BINARY_DATA)
					    {
			    			throw new PdfException(strings[3]);
					    }
					}
					catch(PdfException ex){ throw ex;}
	    	    }
			}
			catch(PdfException ex){ throw ex;}
	    }
	}

	/**
	 * Exactly one of kids and names may be set. The three predicates never overlap, because root
	 * requires limits to be null and the other two require it. A node holding both kids and names,
	 * or neither, satisfies none of them.
	 */
	public boolean getIsRootNode() {
		try
		{
			// a root node holds either kids or names, but no limits
			return((getKids() != null) && (getNames() == null) && (getLimits() == null))
				|| ((getKids() == null) && (getNames() != null) && (getLimits() == null));
		}
		catch (PdfException e)
		{
			throw e;
		}
	}
	
	/**
	 * True only when kids and limits are set and names is absent.
	 */
	public boolean getIsIntermediateNode() {
		try
		{
			if(getKids() != null){
				if(getNames() == null){
					if(getLimits() != null){
						return true;
					}
				}
			}
			return false;
		}
		catch (PdfException e)
		{
			throw e;
		}
	}
	
	/**
	 * True only when names and limits are set and kids is absent, the mirror of
	 * getIsIntermediateNode.
	 */
	public boolean getIsLeafNode() {
		try
		{
			if(getKids() == null){
				if(getNames() != null){
					if(getLimits() != null){
						return true;
					}
				}
			}
			return false;
		}
		catch (PdfException e)
		{
			throw e;
		}
	}

		/**
		 * The accessors hand out and store the array reference itself. The setters perform none of
		 * the constructor's checks, so a value set later can break the shapes the predicates rely
		 * on.
		 */
		public final PdfArray getKids() {
		return kids;
	}
	public final void setKids(PdfArray value) {
		kids = value;
	}
	
	public final PdfArray getNames() {
		return names;
	}
	public final void setNames(PdfArray value) {
		names = value;
	}
	
	public final PdfArray getLimits() {
		return limits;
	}
	public final void setLimits(PdfArray value) {
		limits = value;
	}

	/**
	 * Table read by the constructor: indexes 10 to 12 are the dictionary keys it looks up, the
	 * others are parts of exception messages.
	 */
	private static final String[] strings;

	static {
	  // Slot i receives strings_part_i, so the order of these calls fixes what each constructor
	  // index refers to. The strings field is assigned only after all 13 slots are filled.
	  String[] errors = new String[13];
	  int current_error = 0;

	  current_error = 0;
	  errors[current_error++] = strings_part_0();
	  errors[current_error++] = strings_part_1();
	  errors[current_error++] = strings_part_2();
	  errors[current_error++] = strings_part_3();
	  errors[current_error++] = strings_part_4();
	  errors[current_error++] = strings_part_5();
	  errors[current_error++] = strings_part_6();
	  errors[current_error++] = strings_part_7();
	  errors[current_error++] = strings_part_8();
	  errors[current_error++] = strings_part_9();
	  errors[current_error++] = strings_part_10();
	  errors[current_error++] = strings_part_11();
	  errors[current_error++] = strings_part_12();
      strings = errors;
	}

	// each part XORs its characters with a rotating five-value key
	private static String strings_part_0() {
	  // The array is decoded in place, since decoded and encoded are the same array. The key for
	  // position i is chosen by i mod 5, so positions 0 and 5 share a key.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  // The initial key is overwritten by the switch before its first use.
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    // XOR is its own inverse, so applying the same key cycle again would restore the input.
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  // intern returns the pooled instance, so equal results share one String object.
	  return new String(decoded).intern();
	}

	private static String strings_part_1() {
	  // Same in-place decoding and key cycle as strings_part_0; the result fills slot 1.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  return new String(decoded).intern();
	}

	private static String strings_part_2() {
	  // Same decoding as strings_part_0; its result is the prefix of the non-dictionary message.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  return new String(decoded).intern();
	}

	private static String strings_part_3() {
	  // Same decoding; its result is the message for a limit entry of the wrong type.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  return new String(decoded).intern();
	}

	private static String strings_part_4() {
	  // Same decoding; its result prefixes the class name of a non-array kids value.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  return new String(decoded).intern();
	}

	private static String strings_part_5() {
	  // Same decoding; its result is the message for a limits array whose length is not two.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  return new String(decoded).intern();
	}

	private static String strings_part_6() {
	  // Same decoding; its result prefixes the class name of a kid that is not OBJECT_DEF.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  return new String(decoded).intern();
	}

	private static String strings_part_7() {
	  // Same decoding; its result is the message for a names key of the wrong type.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  return new String(decoded).intern();
	}

	private static String strings_part_8() {
	  // Same decoding; its result prefixes the class name of a non-array names value.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  return new String(decoded).intern();
	}

	private static String strings_part_9() {
	  // Same decoding; its result prefixes the class name of a non-array limits value.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  return new String(decoded).intern();
	}

	private static String strings_part_10() {
	  // Same decoding; its result is the key used to fetch kids.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  return new String(decoded).intern();
	}

	private static String strings_part_11() {
	  // Same decoding; its result is the key used to fetch names.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  return new String(decoded).intern();
	}

	private static String strings_part_12() {
	  // Same decoding; its result is the key used to fetch limits, the last slot of the table.
	  char [] encoded = "".toCharArray();
	  char [] decoded = encoded;
	  for (int index = 0, key = 61; index < decoded.length; index++) {
	    switch (index % 5) {
	      case 0: {
	        key = 61;
	        break;
	      }
	      case 1: {
	        key = 39;
	        break;
	      }
	      case 2: {
	        key = 3;
	        break;
	      }
	      case 3: {
	        key = 55;
	        break;
	      }
	      default: {
	        key = 66;
	        break;
	      }
	    }
	    decoded[index] = (char)((char)decoded[index] ^ (char)key);
	  }
	  return new String(decoded).intern();
	}
}
