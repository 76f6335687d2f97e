/*
 * Holds int resource identifiers; the two literals sit beside two constants whose values come from
 * R.dimen entries.
 */
package app.core;

import valnonix.apps.torrent.R;

public final class StringIds {
    public static final int firstString = 0x7F0700C8;
    public static final int secondString = 0x7F0700E6;
    public static final int controlsBottomMargin = R.dimen.controlsBottomMargin;
    public static final int titlePadding = R.dimen.titlePadding;
}
