/*
 * Stand-in for the server half of the ULC widget toolkit (com.ulcjava), which no registry serves.
 * A server-side widget keeps its state here and sends it to its client half; this stand-in has
 * no client, so it keeps the state and the calls it would send, in order, for the code to read.
 */
package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ULCProxy {

    private final Map<String, Object> stateUI = new HashMap<>();
    private final List<Object[]> sentToClient = new ArrayList<>();

    /** sends the new value when it differs from the old one and gives back the value to keep */
    protected Object setStateUI(final String property, final Object oldValue, final Object newValue) {
        if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
            stateUI.put(property, newValue);
            sentToClient.add(new Object[]{property, newValue});
        }
        return newValue;
    }

    protected void setStateUI(final String property, final boolean value) {
        stateUI.put(property, value);
        sentToClient.add(new Object[]{property, value});
    }

    /** sends the whole state when the client half is (re)built */
    protected void uploadStateUI() {
    }

    protected void createStateUI(final Object[] arguments) {
        sentToClient.add(new Object[]{"createStateUI", arguments});
    }

    protected void invokeUI(final String method, final Object[] arguments) {
        sentToClient.add(new Object[]{method, arguments});
    }

    /** the client half's class name */
    protected String typeString() {
        return getClass().getName();
    }

    public List<Object[]> getSentToClient() {
        return sentToClient;
    }
}
