package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.CaptionPosition;

/**
 * Where the caption of a line annotation stands: centred inside the line, or on top of it (CP).
 */
public enum CaptionPositionKind {
	INLINE(CaptionPosition.INLINE), TOP(CaptionPosition.TOP);

	private final CaptionPosition mlPosition;

	CaptionPositionKind(CaptionPosition mlPosition) {
		this.mlPosition = mlPosition;
	}

	public static CaptionPositionKind fromMLCapPosition(CaptionPosition position) {
		// Anything but TOP, null included, reads as INLINE.
		return position == CaptionPosition.TOP ? TOP : INLINE;
	}

	public CaptionPosition toMLCapPosition() {
		return mlPosition;
	}
}
