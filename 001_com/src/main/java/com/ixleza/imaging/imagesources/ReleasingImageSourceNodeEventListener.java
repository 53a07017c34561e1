/*
 * Callback interface through which implementers receive a ReleasingImageSourceNodeEvent.
 */
package com.ixleza.imaging.imagesources;

import java.util.EventListener;

public interface ReleasingImageSourceNodeEventListener extends EventListener
{
	public void ReleasingImageSourceNodeEventOccurred(ReleasingImageSourceNodeEvent ev);
}
