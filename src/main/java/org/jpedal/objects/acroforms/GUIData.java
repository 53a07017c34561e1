package org.jpedal.objects.acroforms;

/**
 * The components a form factory made for a document's fields, kept for the renderer. The output
 * factories make none, so theirs stays empty.
 */
public class GUIData {
}
