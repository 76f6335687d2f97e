/*
 * Holds one attribute resource identifier as a literal int constant.
 */
package app.core;

public final class AttrIds {
    public static final int themeAttr = 0x7F010028;
}
