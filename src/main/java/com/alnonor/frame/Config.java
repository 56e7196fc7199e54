/*
 * Exposes one static switch, enabled, parsed at class load to true.
 */
package com.alnonor.frame;

public final class Config {
    public static final boolean enabled = Boolean.parseBoolean("true");
}
