/*
 * Defines the action names and result codes used with the download service, together with String
 * copies of every action name. Each String constant holds the full name() of its Action, prefix
 * included, so START_REQ is "DOWNLOAD_START_REQ" and parseAction(START_REQ) returns
 * DOWNLOAD_START_REQ again.
 */
package valnonix.apps.torrent.dm;

@SuppressWarnings("WeakerAccess")
public class DownloadActions {

    /**
     * Actions come as _REQ/_RESP pairs for per-download commands and as _IND entries for events;
     * renaming a constant also changes the matching String constant below and any action string
     * built from it.
     */
    public enum Action {

        DOWNLOAD_START_REQ,
        DOWNLOAD_START_RESP,

        DOWNLOAD_RESTART_REQ,
        DOWNLOAD_RESTART_RESP,

        DOWNLOAD_PAUSE_REQ,
        DOWNLOAD_PAUSE_RESP,

        DOWNLOAD_RESUME_REQ,
        DOWNLOAD_RESUME_RESP,

        DOWNLOAD_REMOVE_REQ,
        DOWNLOAD_REMOVE_RESP,

        DOWNLOAD_FINISHED_IND,
        DOWNLOAD_INTERNAL_FINISHED_IND,

        DOWNLOAD_ON_APPLICATION_START,
        DOWNLOAD_ON_APPLICATION_ENTER_FOREGROUND,
        DOWNLOAD_RESTORE_CONNECTION_LOST_DOWNLOADS_IND,

        DOWNLOAD_CONNECTIVITY_CHANGE_IND,
        DOWNLOAD_CONNECTIVITY_NEW_SETTINGS_IND,

        DOWNLOAD_BATTERY_CHARGER_STATE_CHANGE_IND,
        DOWNLOAD_BATTERY_NEW_SETTINGS_IND,

        DOWNLOAD_NOTIFICATIONS_NEW_SETTINGS_IND,

        DOWNLOAD_SCHEDULED_JOB_START_IND,
        DOWNLOAD_SCHEDULED_JOB_SHUTDOWN_IND,
        DOWNLOAD_JOB_FINISHED_IND

    }

    /**
     * Result codes are matched by name, so parseResultCode accepts exactly "OK", "NOK" and
     * "PAUSE_NOT_SUPPORTED".
     */
    public enum ResultCode {
        OK,
        NOK,
        PAUSE_NOT_SUPPORTED
    }

    /**
     * Enum.valueOf is case-sensitive and throws IllegalArgumentException for an unknown name and
     * NullPointerException for null, so callers must pass a name taken from Action or from the
     * String constants.
     */
    public static Action parseAction(String action) {
        return Action.valueOf(action);
    }

    /**
     * Same rules as parseAction: an unknown name throws IllegalArgumentException and null throws
     * NullPointerException.
     */
    public static ResultCode parseResultCode(String resultCodeStr) {
        return ResultCode.valueOf(resultCodeStr);
    }

    /**
     * These constants are computed from the enum at class initialisation, so they cannot drift
     * from the enum names.
     */
    public static final String START_REQ = Action.DOWNLOAD_START_REQ.name();
    public static final String START_RESP = Action.DOWNLOAD_START_RESP.name();

    public static final String RESTART_REQ = Action.DOWNLOAD_RESTART_REQ.name();
    public static final String RESTART_RESP = Action.DOWNLOAD_RESTART_RESP.name();

    public static final String PAUSE_REQ = Action.DOWNLOAD_PAUSE_REQ.name();
    public static final String PAUSE_RESP = Action.DOWNLOAD_PAUSE_RESP.name();

    public static final String RESUME_REQ = Action.DOWNLOAD_RESUME_REQ.name();
    public static final String RESUME_RESP = Action.DOWNLOAD_RESUME_RESP.name();

    public static final String REMOVE_REQ = Action.DOWNLOAD_REMOVE_REQ.name();
    public static final String REMOVE_RESP = Action.DOWNLOAD_REMOVE_RESP.name();

    public static final String FINISHED_IND = Action.DOWNLOAD_FINISHED_IND.name();
    public static final String INTERNAL_FINISHED_IND = Action.DOWNLOAD_INTERNAL_FINISHED_IND.name();

    public static final String ON_APPLICATION_START = Action.DOWNLOAD_ON_APPLICATION_START.name();
    public static final String ON_APPLICATION_ENTER_FOREGROUND = Action.DOWNLOAD_ON_APPLICATION_ENTER_FOREGROUND.name();
    public static final String RESTORE_CONNECTION_LOST_DOWNLOADS_IND = Action
        .DOWNLOAD_RESTORE_CONNECTION_LOST_DOWNLOADS_IND.name();

    public static final String CONNECTIVITY_CHANGE_IND = Action.DOWNLOAD_CONNECTIVITY_CHANGE_IND.name();
    public static final String CONNECTIVITY_NEW_SETTINGS_IND = Action.DOWNLOAD_CONNECTIVITY_NEW_SETTINGS_IND.name();

    public static final String BATTERY_CHARGER_STATE_CHANGE_IND = Action
        .DOWNLOAD_BATTERY_CHARGER_STATE_CHANGE_IND.name();
    public static final String BATTERY_NEW_SETTINGS_IND = Action.DOWNLOAD_BATTERY_NEW_SETTINGS_IND.name();

    public static final String NOTIFICATIONS_NEW_SETTINGS_IND = Action
        .DOWNLOAD_NOTIFICATIONS_NEW_SETTINGS_IND.name();

    public static final String SCHEDULED_JOB_START_IND = Action.DOWNLOAD_SCHEDULED_JOB_START_IND.name();
    public static final String SCHEDULED_JOB_SHUTDOWN_IND = Action.DOWNLOAD_SCHEDULED_JOB_SHUTDOWN_IND.name();
    public static final String JOB_FINISHED_IND = Action.DOWNLOAD_JOB_FINISHED_IND.name();

}
