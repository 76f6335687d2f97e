/*
 * Turns a Torrent's state, speeds, counts and error into display strings and a colour resource for
 * the download list. State labels and the error formatter are resolved once, when the class is
 * first loaded, from the application's resources. That requires the application instance to exist
 * at that moment, and later resource changes are not picked up.
 */
package app.torrent.status;

import android.content.res.Resources;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.torrentmanager.TorrentErrorMessages;
import valnonix.apps.torrent.torrentmanager.pojo.Torrent;

public class TorrentStatusText {
    private static final String checkingFilesText = getString(R.string.torrentStateCheckingFiles);
    private static final String downloadingMetadataText = getString(R.string.torrentStateDownloadingMetadata);
    private static final String downloadingText = getString(R.string.torrentStateDownloading);
    private static final String pausedText = getString(R.string.torrentStatePaused);
    private static final String finishedText = getString(R.string.torrentStateFinished);
    private static final String seedingText = getString(R.string.torrentStateSeeding);
    private static final String allocatingText = getString(R.string.torrentStateAllocating);
    private static final String errorText = getString(R.string.torrentStateError);
    private static final String uploadModeText = getString(R.string.torrentStateUploadMode);
    private static final TorrentErrorMessages errorFormatter = new TorrentErrorMessages(getResources());

    public static String downloadSpeedText(Torrent torrent) {
        if (torrent.isDownloading())
            return DownloadFormatter.formatSpeed(torrent.getDownloadSpeed());
        return "";
    }

    /**
     * Errors in the misc category show only the formatted message. Other errors are prefixed with
     * the generic error label, as in "<error label> (<message>)".
     */
    public static String getErrorText(Torrent torrent) {
        if (torrent.getError().isMiscErrorCategory())
            return String.format("%s", errorFormatter.getErrorMessage(torrent.getError()));
        return String.format("%s (%s)", errorText, errorFormatter.getErrorMessage(torrent.getError()));
    }

    public static String etaText(Torrent torrent) {
        // A positive speed is required before the remaining time is formatted. Paused, stalled or
        // finished torrents show the infinity sign.
        if (torrent.isDownloading() && torrent.getDownloadSpeed() > 0)
            return DownloadFormatter.formatRemainingTime(torrent.getDownloaded(), torrent.getSize(), torrent.getDownloadSpeed());
        else
            return "\u221e";
    }

    public static String peersText(Torrent torrent) {
        // Connected peers over total peers, for example 3 of 12 gives "3/12".
        return String.format("%d/%d", torrent.getPeers(), torrent.getTotalPeers());
    }

    public static String progressText(Torrent torrent) {
        return DownloadFormatter.formatSizeRatio(torrent.getDownloaded(), torrent.getSize());
    }

    public static String uploadSpeedText(Torrent torrent) {
        if (torrent.isUploading())
            return DownloadFormatter.formatSpeed(torrent.getUploadSpeed());
        return "";
    }

    private static Resources getResources() {
        return MyApplication.getInstance().getResources();
    }

    private static String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * ERROR and any state not listed fall to the default branch and show the error label.
     */
    public static String getStatusText(Torrent torrent) {
        switch (torrent.getState()) {
            case CHECKING_FILES:
                return checkingFilesText;

            case DOWNLOADING_METADATA:
                return downloadingMetadataText;

            case DOWNLOADING:
                return downloadingText;

            case PAUSED:
                return pausedText;

            case FINISHED:
                return finishedText;

            case SEEDING:
                return seedingText;

            case ALLOCATING:
                return allocatingText;

            case UPLOAD_MODE:
                return uploadModeText;

            default:
                return errorText;
        }
    }

    /**
     * Unlike getStatusText, only ERROR gets the error colour. A state not listed gets the default
     * colour even though its text reads as an error.
     */
    public static int getStatusColor(Torrent torrent) {
        switch (torrent.getState()) {
            case CHECKING_FILES:
            case DOWNLOADING_METADATA:
            case DOWNLOADING:
                return R.color.downloadRunningColor;

            case PAUSED:
                return R.color.downloadPausedColor;

            case FINISHED:
            case SEEDING:
                return R.color.downloadFinishedColor;

            case ALLOCATING:
                return R.color.downloadRunningColor;

            case UPLOAD_MODE:
                return R.color.downloadFinishedColor;

            case ERROR:
                return R.color.downloadErrorColor;

            default:
                return R.color.downloadDefaultColor;
        }
    }
}
