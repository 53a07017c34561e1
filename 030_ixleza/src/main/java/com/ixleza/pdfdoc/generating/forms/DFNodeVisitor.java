/*
 * Wraps a non-null AcroForm node as an Iterable of plain objects so it can be walked depth first.
 * iterator() hands this wrapper to a fresh DFNodeIterator, which gets the node back through the
 * static getNode accessor.
 */
package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.AcroForm;

import java.util.Iterator;

public class DFNodeVisitor implements Iterable<Object>
{
	public DFNodeVisitor(AcroForm node)
	{
		if(node == null)
		{
			// Checked here so that every DFNodeIterator created from this visitor starts from a
			// real node.
			throw new IllegalArgumentException(nullArgumentMessage);
		}

		this.node = node;
	}

	private AcroForm node;
	private static final String nullArgumentMessage;

	// Message text is XOR-encoded and decoded once at class load.
	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 118; break;
				case 1: key = 33; break;
				case 2: key = 116; break;
				case 3: key = 73; break;
				default: key = 85; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		nullArgumentMessage = new String(chars).intern();
	}

	@Override
	public Iterator<Object> iterator()
	{
		// Each call starts a new walk from the same node, so one visitor can be iterated more than
		// once.
		return new DFNodeIterator(this);
	}

	static AcroForm getNode(DFNodeVisitor visitor)
	{
		return visitor.node;
	}
}
