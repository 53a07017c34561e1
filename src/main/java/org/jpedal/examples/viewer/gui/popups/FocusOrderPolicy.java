/*
 * Wraps another focus traversal policy and changes only where focus starts: the first and default
 * component are both the fixed component given, while the next, previous and last steps are asked
 * of the wrapped policy, so tabbing away from that component follows the dialog's usual order.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * The dialog's usual focus order, except that focus starts on the given button.
 */
class FocusOrderPolicy extends FocusTraversalPolicy {

    private final FocusTraversalPolicy policy;
    private final Component first;

    FocusOrderPolicy(final FocusTraversalPolicy policy, final Component first) {
        this.policy = policy;
        this.first = first;
    }

    @Override
    public Component getComponentAfter(final Container container, final Component component) {
        return policy.getComponentAfter(container, component);
    }

    @Override
    public Component getComponentBefore(final Container container, final Component component) {
        return policy.getComponentBefore(container, component);
    }

    /**
     * The container argument is not consulted; the same component is returned for any container.
     */
    @Override
    public Component getFirstComponent(final Container container) {
        return first;
    }

    @Override
    public Component getLastComponent(final Container container) {
        return policy.getLastComponent(container);
    }

    @Override
    public Component getDefaultComponent(final Container container) {
        return first;
    }
}
