/*
 * Maps two ResolutionUnit ordinals to 1 and 2; other units stay 0 and a constant absent at run
 * time is skipped.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.ResolutionUnit;

class ResolutionUnitMap {
	static final int unitMap[] = new int[ResolutionUnit.values().length];

	static {
		try {
			unitMap[ResolutionUnit.DOTS_PER_INCH.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			unitMap[ResolutionUnit.DOTS_PER_CENTIMETERS.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
	}
}
