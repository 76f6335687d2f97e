/*
 * Pairs an array of attribute ids with constants giving the index positions 0, 1 and 2 into it.
 */
package app.core;

public final class StyleableIds {
    public static final int[] attrs = { 0x7F0402D6, 0x7F0402D7, 0x7F0402D8 };
    public static final int firstAttr = 0;
    public static final int secondAttr = 1;
    public static final int thirdAttr = 2;
}
