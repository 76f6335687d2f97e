package app.core;

/**
 * javac inlines static final int values, so callers must be recompiled after any change.
 */
public final class StyleIds {
    public static final int firstStyle = 0x7F12013E;
    public static final int secondStyle = 0x7F120304;
}
