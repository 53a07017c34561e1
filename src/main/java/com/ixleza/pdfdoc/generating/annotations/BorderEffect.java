package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.PdfName2;

/**
 * The effect a border of an annotation is drawn with: plain, or cloudy with an intensity
 * (0 to 2) of its curls.
 */
public class BorderEffect {
	private static final String CLOUDY = "C";
	private static final String SOLID = "S";

	/**
	 * Immutable; a changed effect is a new object.
	 */
	private final boolean cloudy;
	private final double intensity;

	private BorderEffect(boolean cloudy, double intensity) {
		this.cloudy = cloudy;
		this.intensity = intensity;
	}

	/** The effect of a BE dictionary, or null when there is none. */
	public static BorderEffect fromMLBorderEffect(com.ixleza.pdfdoc.midlevel.BorderEffect effect) {
		if (effect == null)
			return null;
		// Any style name but "C" reads as plain, and a plain effect is written back with "S". The
		// intensity is kept as read.
		return new BorderEffect(CLOUDY.equals(effect.getS().getName()), effect.getI());
	}

	public com.ixleza.pdfdoc.midlevel.BorderEffect toMLBorderEffect() {
		com.ixleza.pdfdoc.midlevel.BorderEffect effect = new com.ixleza.pdfdoc.midlevel.BorderEffect();
		effect.setS(PdfName2.fromString(cloudy ? CLOUDY : SOLID));
		effect.setI(intensity);
		return effect;
	}
}
