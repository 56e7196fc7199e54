/*
 * Wraps one int that is set at construction; the class declares no accessor or mutator for it.
 */
package com.pelbetro.iworks.model;

public final class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

}
