/*
 * Names the boolean resource that sets the pin lock's default on or off state.
 */
package app.shared.core;

import valnonix.apps.torrent.R;

public final class BoolRes {
    public static final int pinLockEnableDefault = R.bool.pinLockEnableDefault;
}
