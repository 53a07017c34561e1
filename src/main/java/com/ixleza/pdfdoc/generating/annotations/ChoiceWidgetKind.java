package com.ixleza.pdfdoc.generating.annotations;

/**
 * How a choice widget shows its options: a list box, a drop-down list, or a drop-down list
 * whose text can also be edited (combo box with the Edit flag).
 */
public enum ChoiceWidgetKind {
	/**
	 * Unlike the other kinds here, these constants carry no midlevel value.
	 */
	LIST_BOX, POPUP_SELECTION, POPUP_SELECTION_WITH_TEXT
}
