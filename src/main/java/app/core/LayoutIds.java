/*
 * Keeps a single layout resource identifier as a literal int constant.
 */
package app.core;

public final class LayoutIds {
    public static final int layoutId = 0x7F03000C;
}
