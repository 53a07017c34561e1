package org.jpedal.objects.acroforms.utils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility methods used in debugging code.
 *
 */
public class DebugUtils
{

	private static final String[] strings;

	// decode the xor-obfuscated strings
	static
	{
		final String[] encoded = { "", "", "", "", "", "" };
		final String[] s = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++)
		{
			final char[] chars = encoded[n].toCharArray();
			int i = 0;
			do
			{
				final int invertshift;
				switch (i % 5) {
				case 0: invertshift = 20; break;
				case 1: invertshift = 62; break;
				case 2: invertshift = 94; break;
				case 3: invertshift = 22; break;
				default: invertshift = 22;
				}
				chars[i] = (char) (chars[i] ^ invertshift);
				i++;
			}
			while (i < chars.length);
			s[n] = new String(chars).intern();
		}
		strings = s;
	}

	/**
	 * Prints float[] as a string
	 * 
	 * @param array the float[] to print out
	 */
	public static String floatArrayToString(final float[] array)
	{
		if (array == null)
			return null;

		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++)
		{
			if (i > 0)
				sb.append(strings[0]);
			sb.append(array[i]);
		}

		return sb.toString();
	}

	/**
	 * Prints int[] as a string
	 * 
	 * @param array the int[] to print out
	 */
	public static String intArrayToString(final int[] array)
	{
		if (array == null)
			return null;

		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++)
		{
			if (i > 0)
				sb.append(strings[1]);
			sb.append(array[i]);
		}

		return sb.toString();
	}

	/**
	 * Prints callstack to the specified depth
	 * 
	 * @param maxPrintDepth the number of items deep in the stack to print
	 */
	public static void printStack(final int maxPrintDepth)
	{
		printStackRange(2, maxPrintDepth + 1, false);
	}

	/**
	 * Prints callstack between the specified depth
	 * 
	 * @param top the top stack depth
	 * @param bottom the bottom stack depth, -1 for the whole stack
	 * @param err whether to print to System.err instead of System.out
	 */
	public static void printStackRange(final int top, int bottom, final boolean err)
	{
		//get stack
		final Throwable t = new Throwable();
		final StackTraceElement[] ste = t.getStackTrace();

		if (bottom == -1 || bottom > ste.length - 1)
		{
			bottom = ste.length - 1;
		}
		//print stack
		for (int ii = top; ii <= bottom; ii++)
		{
			if (err)
			{
				System.err.println(ste[ii]);
			}
			else
			{
				System.out.println(ste[ii]);
			}
		}
	}

	/**
	 * Recursively builds a string representation of a Node tree.
	 * 
	 * @param node the root node of the tree to print
	 * @return a string representation of the node tree
	 */
	public static String nodeToString(final Node node)
	{
		return nodeTreeToString(node, 0);
	}

	/**
	 * Recursively builds a string representation of a Node tree.
	 * 
	 * @param node the root node of the tree to print
	 * @param branchlength the number of prefix characters for each branch
	 * @return a string representation of the node tree
	 */
	private static String nodeTreeToString(final Node node, final int branchlength)
	{
		if (node == null)
		{
			return null;
		}

		final StringBuilder sb = new StringBuilder();
		sb.append(node.getNodeName());

		sb.append(strings[4]);
		sb.append(node.getNodeValue());
		sb.append(strings[2]);
		sb.append(node.getNodeType());
		sb.append(strings[5]);
		sb.append(node.getTextContent());

		final NamedNodeMap nnm = node.getAttributes();
		if (nnm != null)
		{
			sb.append(strings[3]);

			for (int i = 0; i < nnm.getLength(); i++)
			{
				if (i > 0)
					sb.append(',');

				sb.append(nnm.item(i));
			}

			sb.append(']');
		}

		final NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			sb.append('\n');

			for (int prefixLength = 0; prefixLength < branchlength; prefixLength++)
			{
				sb.append('|');
			}

			sb.append(nodeTreeToString(nl.item(i), branchlength + 1));
		}

		return sb.toString();
	}

}
