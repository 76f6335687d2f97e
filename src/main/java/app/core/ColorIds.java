package app.core;

/**
 * javac inlines static final int values, so callers must be recompiled after any change.
 */
public final class ColorIds {
    public static final int firstColor = 0x7F050010;
    public static final int secondColor = 0x7F050011;
    public static final int thirdColor = 0x7F050015;
}
