package org.jpedal.objects.acroforms.actions;

/**
 * Carries out the actions of form fields and links (go to page, open URI, run script) for a form
 * renderer. The output factories have none: their actions are written into the output instead.
 */
public interface ActionHandler {
}
