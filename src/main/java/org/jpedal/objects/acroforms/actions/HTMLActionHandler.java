package org.jpedal.objects.acroforms.actions;

import org.jpedal.objects.acroforms.creation.FormFactory;

/**
 * The action handler of the HTML form writer. Its fields' actions are written into the page as
 * scripts by the writer itself, so it only knows the factory it belongs to.
 */
public class HTMLActionHandler implements ActionHandler {

    private FormFactory formFactory;

    /**
     * Keeps the factory; calling it again replaces the one set before.
     */
    public void init(final FormFactory formFactory) {
        this.formFactory = formFactory;
    }
}
