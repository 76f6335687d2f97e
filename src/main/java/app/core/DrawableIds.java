package app.core;

/**
 * javac inlines static final int values, so callers must be recompiled after any change.
 */
public final class DrawableIds {
    public static final int firstDrawable = 0x7F0B0008;
    public static final int secondDrawable = 0x7F0B0009;
}
