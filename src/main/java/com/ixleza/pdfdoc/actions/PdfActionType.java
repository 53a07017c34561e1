package com.ixleza.pdfdoc.actions;

/**
 * The kinds of actions a generated document can hold.
 */
public enum PdfActionType {
	JAVA_SCRIPT, HIDE, PERFORM_NAMED_ACTION, PLAY_SOUND
}
