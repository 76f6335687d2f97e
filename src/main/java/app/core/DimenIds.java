/*
 * Groups int resource identifiers under dimension-style names; four are literals, while
 * overlayBackground takes its value from R's color entries.
 */
package app.core;

import valnonix.apps.torrent.R;

public final class DimenIds {
    public static final int firstDimen = 0x7F06007F;
    public static final int progressTint = 0x7F06010A;
    public static final int optionSelectedTint = 0x7F06010C;
    public static final int optionUnselectedTint = 0x7F06010D;
    public static final int overlayBackground = R.color.overlayBackground;
}
