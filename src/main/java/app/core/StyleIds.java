/*
 * Exposes style resource identifiers, two as literal ints and two taken from R.style.
 */
package app.core;

import valnonix.apps.torrent.R;

public final class StyleIds {
    public static final int firstStyle = 0x7F12013E;
    public static final int secondStyle = 0x7F120304;
    public static final int playerTheme = R.style.PlayerTheme;
    public static final int pipButtonStyle = R.style.PipButton;
}
