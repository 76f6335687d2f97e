/*
 * Collects drawable resource identifiers: two literal ints, plus three taken from R.drawable for
 * the play, pause and pip icons.
 */
package app.core;

import valnonix.apps.torrent.R;

public final class DrawableIds {
    public static final int firstDrawable = 0x7F0B0008;
    public static final int secondDrawable = 0x7F0B0009;
    public static final int playIcon = R.drawable.ic_play;
    public static final int pauseIcon = R.drawable.ic_pause;
    public static final int pipIcon = R.drawable.ic_pip;
}
