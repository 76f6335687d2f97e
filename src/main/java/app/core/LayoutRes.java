/*
 * Gives the app's layout resources short names: the player screen with its mode button and top
 * button bar, the pin lock, the search bar, and the checkbox, choice and recovery dialogs.
 */
package app.core;

import valnonix.apps.torrent.R;

public final class LayoutRes {
    public static final int playerActivity = R.layout.player_activity;
    public static final int modeButton = R.layout.player_mode_button;
    public static final int topButtonBar = R.layout.player_top_button_bar;
    public static final int pinLayout = R.layout.pin_layout;
    public static final int checkboxDialog = R.layout.dialog_checkbox;
    public static final int choiceDialog = R.layout.dialog_choice;
    public static final int searchBar = R.layout.search_bar;
    public static final int verifyRecoveryDialog = R.layout.dialog_verify_recovery;
    public static final int setupRecoveryDialog = R.layout.dialog_setup_recovery;
}
