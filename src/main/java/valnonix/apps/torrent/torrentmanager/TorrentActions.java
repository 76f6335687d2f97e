/*
 * Defines the torrent manager's message vocabulary. Each MessageType constant has an ACTION_
 * string equal to its name, and these strings serve as Intent actions for broadcasts and receiver
 * filters. Because each string is exactly the enum name, parseMessageType turns a received action
 * back into its MessageType. ResponseStatus carries the OK or NOK outcome that is attached to
 * responses.
 */
package valnonix.apps.torrent.torrentmanager;

public class TorrentActions {
    /**
     * Each constant is computed from MessageType.name(). Renaming an enum value therefore changes
     * the action string too, and any receiver filtering on the old text stops matching.
     */
    public static final String ACTION_TORRENT_ADD_REQ = MessageType.TORRENT_ADD_REQ.name();
    public static final String ACTION_TORRENT_ADD_RESP = MessageType.TORRENT_ADD_RESP.name();

    public static final String ACTION_TORRENT_PAUSE_REQ = MessageType.TORRENT_PAUSE_REQ.name();
    public static final String ACTION_TORRENT_PAUSE_RESP = MessageType.TORRENT_PAUSE_RESP.name();

    public static final String ACTION_TORRENT_RESUME_REQ = MessageType.TORRENT_RESUME_REQ.name();
    public static final String ACTION_TORRENT_RESUME_RESP = MessageType.TORRENT_RESUME_RESP.name();

    public static final String ACTION_TORRENT_REMOVE_REQ = MessageType.TORRENT_REMOVE_REQ.name();
    public static final String ACTION_TORRENT_REMOVE_RESP = MessageType.TORRENT_REMOVE_RESP.name();

    public static final String ACTION_TORRENT_SET_ERROR_REQ = MessageType.TORRENT_SET_ERROR_REQ.name();
    public static final String ACTION_TORRENT_SET_ERROR_RESP = MessageType.TORRENT_SET_ERROR_RESP.name();

    public static final String ACTION_TORRENT_METADATA_RECEIVED_IND = MessageType.TORRENT_METADATA_RECEIVED_IND.name();
    public static final String ACTION_TORRENT_ERROR_IND = MessageType.TORRENT_ERROR_IND.name();
    public static final String ACTION_TORRENT_FINISHED_IND = MessageType.TORRENT_FINISHED_IND.name();

    public static final String ACTION_TORRENT_ON_APPLICATION_START = MessageType.TORRENT_ON_APPLICATION_START.name();
    public static final String ACTION_TORRENT_ON_APPLICATION_ENTER_FOREGROUND = MessageType.TORRENT_ON_APPLICATION_ENTER_FOREGROUND.name();
    public static final String ACTION_TORRENT_CONNECTIVITY_CHANGE_IND = MessageType.TORRENT_CONNECTIVITY_CHANGE_IND.name();
    public static final String ACTION_TORRENT_CONNECTIVITY_NEW_SETTINGS_IND = MessageType.TORRENT_CONNECTIVITY_NEW_SETTINGS_IND.name();
    public static final String ACTION_TORRENT_NOTIFICATIONS_NEW_SETTINGS_IND = MessageType.TORRENT_NOTIFICATIONS_NEW_SETTINGS_IND.name();
    public static final String ACTION_TORRENT_BATTERY_CHARGER_STATE_CHANGE_IND = MessageType.TORRENT_BATTERY_CHARGER_STATE_CHANGE_IND.name();
    public static final String ACTION_TORRENT_BATTERY_NEW_SETTINGS_IND = MessageType.TORRENT_BATTERY_NEW_SETTINGS_IND.name();
    public static final String ACTION_TORRENT_SCHEDULED_JOB_START_IND = MessageType.TORRENT_SCHEDULED_JOB_START_IND.name();
    public static final String ACTION_TORRENT_SCHEDULED_JOB_SHUTDOWN_IND = MessageType.TORRENT_SCHEDULED_JOB_SHUTDOWN_IND.name();
    /**
     * TorrentBroadcaster.sendScheduledJob sends this action with a SCHEDULED_JOB_ID_PARAM extra,
     * and both job services register for it.
     */
    public static final String ACTION_TORRENT_JOB_FINISHED_IND = MessageType.TORRENT_JOB_FINISHED_IND.name();

    /**
     * Enum.valueOf matches exactly and is case-sensitive. A string matching no constant throws
     * IllegalArgumentException, and null throws NullPointerException, so pass only strings taken
     * from the ACTION_ constants.
     */
    public static MessageType parseMessageType(String msgTypeStr){
        return MessageType.valueOf(msgTypeStr);
    }

    /**
     * These constants are the source of every ACTION_ string above. A constant added without an
     * ACTION_ field still parses but has no named action.
     */
    public enum MessageType {
        TORRENT_ADD_REQ,
        TORRENT_ADD_RESP,
        TORRENT_PAUSE_REQ,
        TORRENT_PAUSE_RESP,
        TORRENT_RESUME_REQ,
        TORRENT_RESUME_RESP,
        TORRENT_REMOVE_REQ,
        TORRENT_REMOVE_RESP,
        TORRENT_SET_ERROR_REQ,
        TORRENT_SET_ERROR_RESP,
        TORRENT_METADATA_RECEIVED_IND,
        TORRENT_ERROR_IND,
        TORRENT_FINISHED_IND,
        TORRENT_ON_APPLICATION_START,
        TORRENT_ON_APPLICATION_ENTER_FOREGROUND,
        TORRENT_CONNECTIVITY_CHANGE_IND,
        TORRENT_CONNECTIVITY_NEW_SETTINGS_IND,
        TORRENT_NOTIFICATIONS_NEW_SETTINGS_IND,
        TORRENT_BATTERY_CHARGER_STATE_CHANGE_IND,
        TORRENT_BATTERY_NEW_SETTINGS_IND,
        TORRENT_SCHEDULED_JOB_START_IND,
        TORRENT_SCHEDULED_JOB_SHUTDOWN_IND,
        TORRENT_JOB_FINISHED_IND,
    }

    /**
     * TorrentBroadcaster stores this value as its name() string in the RESP_STATUS_PARAM extra, so
     * a reader gets it back with ResponseStatus.valueOf.
     */
    public enum ResponseStatus {
        OK, NOK,
    }
}
