/*
 * Gives short names to the view ids that screens look up. The groups are the player controls, the
 * pin lock views, the native ad views, the search bar, the option, checkbox and recovery question
 * views of the dialogs, and the main layout containers with toolbar and progress views. Several
 * names resolve to one id: centerOverlay and controllerOverlay both name exo_controller, and
 * controllerRoot and timeBar both name exo_progress. A lookup by either name of a pair therefore
 * finds the same view, and changing one of them does not change the other.
 */
package app.core;

import valnonix.apps.torrent.R;

// The ids looked up inside the player view are exoplayer-ui's own, whose stock layouts are kept.
public final class ResIds {
    public static final int ad_container = R.id.ad_container;
    public static final int answerInput = R.id.answerInput;
    public static final int answerInputLayout = R.id.answerInputLayout;
    public static final int buttonGroup = R.id.buttonGroup;
    public static final int centerOverlay = R.id.exo_controller;
    public static final int checkbox = R.id.checkbox;
    public static final int checkboxMessage = R.id.checkboxMessage;
    public static final int checkboxRow = R.id.checkboxRow;
    public static final int controllerOverlay = R.id.exo_controller;
    public static final int controllerRoot = R.id.exo_progress;
    public static final int coordinatorLayout = R.id.coordinatorLayout;
    public static final int extraControls = R.id.exo_basic_controls;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int icon = R.id.icon;
    public static final int mainControls = R.id.exo_extra_controls;
    public static final int native_ad_body = R.id.native_ad_body;
    public static final int native_ad_call_to_action = R.id.native_ad_call_to_action;
    public static final int native_ad_headline = R.id.native_ad_headline;
    public static final int native_ad_media = R.id.native_ad_media;
    public static final int native_ad_star_rating = R.id.native_ad_star_rating;
    public static final int optionFirst = R.id.optionFirst;
    public static final int optionFourth = R.id.optionFourth;
    public static final int optionHelp = R.id.optionHelp;
    public static final int optionIcon = R.id.optionIcon;
    public static final int optionLabel = R.id.optionLabel;
    public static final int optionSecond = R.id.optionSecond;
    public static final int optionThird = R.id.optionThird;
    public static final int pinCodeRoundView = R.id.pinCodeRoundView;
    public static final int pinDeleteButton = R.id.pinDeleteButton;
    public static final int pinIcon = R.id.pinIcon;
    public static final int pinKeyboard = R.id.pinKeyboard;
    public static final int pinTitle = R.id.pinTitle;
    public static final int playerView = R.id.playerView;
    public static final int progressBar = R.id.progressBar;
    public static final int progressContainer = R.id.progressContainer;
    public static final int recoveryQuestionSpinner = R.id.recoveryQuestionSpinner;
    public static final int recoveryQuestionText = R.id.recoveryQuestionText;
    public static final int searchBack = R.id.searchBack;
    public static final int searchClear = R.id.searchClear;
    public static final int searchInput = R.id.searchInput;
    public static final int subtitleButton = R.id.exo_subtitle;
    public static final int timeBar = R.id.exo_progress;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarContainer = R.id.toolbarContainer;
    public static final int topControls = R.id.exo_bottom_bar;
}
