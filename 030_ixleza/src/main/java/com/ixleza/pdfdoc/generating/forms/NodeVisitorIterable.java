package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.AcroForm;
import com.ixleza.products.AtalaInternal;

import java.util.Iterator;

/** An iterable for enumerating over nodes. */
@AtalaInternal
public class NodeVisitorIterable implements Iterable<Object>
{
	public NodeVisitorIterable(boolean depthFirst, AcroForm root) throws Exception 
	{
		super();
		
		this.depthFirst = depthFirst;
		if(root == null)
		{
			throw new IllegalArgumentException(nullRootMessage);
		}
		
		this.root = root;
	}
	
	private boolean depthFirst;
	
	AcroForm root;
	private static final String nullRootMessage;

	// Message text is XOR-encoded and decoded once at class load.
	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 92; break;
				case 1: key = 17; break;
				case 2: key = 47; break;
				case 3: key = 80; break;
				default: key = 124; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		nullRootMessage = new String(chars).intern();
	}

	/** Returns an iterator over the nodes, depth first or breadth first.
	 *
	 * @return an Iterator.
	 */
	@Override
	public Iterator<Object> iterator()
	{
		if (depthFirst) return new DFNodeVisitor(root).iterator();
		else return new BFNodeVisitor(root).iterator();
	}
}
