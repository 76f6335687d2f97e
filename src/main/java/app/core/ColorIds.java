/*
 * Keeps color resource identifiers as literal int constants so callers can refer to them by name.
 */
package app.core;

public final class ColorIds {
    public static final int adCadenceFirst = 0x7F050010;
    public static final int adCadenceSecond = 0x7F050011;
    public static final int thirdColor = 0x7F050015;
}
