/*
 * Gives one shared instance whose getActionName returns a fixed action string. The private
 * constructor means INSTANCE, created in the static block, is the only instance made.
 */
package com.pelbetro.iworks.storage;

public final class ActionNameHolder {
    public static final ActionNameHolder INSTANCE;
    private static String actionName = "com.pelbetro.iworks.statusbar.change.Action";

    private ActionNameHolder() {
    }

    static {
        INSTANCE = new ActionNameHolder();
    }

    public final String getActionName() {
        return actionName;
    }
}
