/*
 * Event whose source is the object that raised it; it carries one ImageSourceNode, stored as
 * given, for listeners to read through getNode.
 */
package com.ixleza.imaging.imagesources;

import java.util.EventObject;

public class ReleasingImageSourceNodeEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public ReleasingImageSourceNodeEvent(Object src, ImageSourceNode node)
	{
		super(src);
		m_node = node;
	}

	private ImageSourceNode m_node;
	public ImageSourceNode getNode()
	{ return m_node; }
}
