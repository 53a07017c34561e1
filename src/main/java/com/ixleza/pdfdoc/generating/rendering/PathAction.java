package com.ixleza.pdfdoc.generating.rendering;

/**
 * The kind of a path segment or path operation.
 */
public enum PathAction {
	MOVE, LINE, CURVE, CLOSE
}
