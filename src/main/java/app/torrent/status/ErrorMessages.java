/*
 * Maps download error codes to localized messages. Codes from DownloadManager and the app's own
 * codes 2000 to 2008 each select one string, and anything else gets a generic unknown message.
 * Every string is loaded from resources once when the class initializes, so the application
 * instance must already exist, and the locale in effect at that time stays in use while the class
 * is loaded.
 */
package app.torrent.status;

import android.app.DownloadManager;

import valnonix.apps.torrent.R;

public class ErrorMessages {

    // Errors from DownloadManager
    private static final String cannotResumeMsg = loadString(R.string.downloadCannotResumeErrorMsg);
    private static final String externalStorageNotFoundMsg = loadString(R.string.downloadExternalStorageNotFoundErrorMsg);
    private static final String otherFileMsg = loadString(R.string.downloadOtherFileErrorMsg);
    private static final String httpDataMsg = loadString(R.string.downloadHttpDataErrorMsg);
    private static final String insufficientSpaceMsg = loadString(R.string.downloadInsufficientSpaceErrorMsg);
    private static final String tooManyRedirectsMsg = loadString(R.string.downloadToManyRedirectsErrorMsg);
    private static final String unhandledHttpCodeMsg = loadString(R.string.downloadUnhandledHttpCodeErrorMsg);
    private static final String unknownMsg = loadString(R.string.downloadUnknownErrorMsg);

    // App-specific errors
    private static final String timeoutMsg = loadString(R.string.downloadTimeoutErrorMsg);
    private static final String localFileRemovedMsg = loadString(R.string.downloadLocalFileRemovedErrorMsg);
    private static final String remoteFileNotFoundMsg = loadString(R.string.downloadRemoteFileNotFoundErrorMsg);
    private static final String remoteFileModifiedMsg = loadString(R.string.downloadRemoteFileModifiedErrorMsg);
    private static final String connectionLostMsg = loadString(R.string.downloadConnectionLostErrorMsg);
    /**
     * Has no code in getMessageForCode and is reachable only through
     * getWaitingForConnectionMessage.
     */
    private static final String waitingForConnectionMsg = loadString(R.string.downloadWaitingForConnectionErrorMsg);
    private static final String batteryLowMsg = loadString(R.string.downloadBatteryLowErrorMsg);
    private static final String noStorageAccessMsg = loadString(R.string.downloadNoStorageAccessErrorMsg);
    private static final String malformedUrlMsg = loadString(R.string.downloadMalformedUrlErrorMsg);
    private static final String remoteFileIsEmptyMsg = loadString(R.string.downloadRemoteFileIsEmptyErrorMsg);

    /**
     * Called from the static field initializers, so it runs during class initialization.
     */
    private static String loadString(int resId) {
        return valnonix.apps.torrent.application.MyApplication.getInstance().getString(resId);
    }

    public static String getMessageForCode(int errorCode) {

        String msg;
        // Codes are matched exactly; any code not listed, including other DownloadManager codes,
        // falls to the unknown message.
        switch (errorCode) {
            case DownloadManager.ERROR_CANNOT_RESUME:
                msg = cannotResumeMsg;
                break;
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                msg = externalStorageNotFoundMsg;
                break;
            case DownloadManager.ERROR_FILE_ERROR:
                msg = otherFileMsg;
                break;
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                msg = httpDataMsg;
                break;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                msg = insufficientSpaceMsg;
                break;
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                msg = tooManyRedirectsMsg;
                break;
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                msg = unhandledHttpCodeMsg;
                break;

            // App-specific error codes:
            case 2000:
                msg = timeoutMsg;
                break;
            case 2001:
                msg = localFileRemovedMsg;
                break;
            case 2002:
                msg = remoteFileNotFoundMsg;
                break;
            case 2003:
                msg = remoteFileModifiedMsg;
                break;
            case 2004:
                msg = connectionLostMsg;
                break;
            case 2005:
                msg = batteryLowMsg;
                break;
            case 2006:
                msg = noStorageAccessMsg;
                break;
            case 2007:
                msg = malformedUrlMsg;
                break;
            case 2008:
                msg = remoteFileIsEmptyMsg;
                break;
            default:
                // An error code of 0, or any new code, reads as unknown rather than throwing.
                msg = unknownMsg;
                break;
        }

        return msg;
    }

    /**
     * Same string as code 2005; DownloadTexts uses it when the item's low-battery flag is set.
     */
    public static String getBatteryLowMessage() {
        return batteryLowMsg;
    }

    /**
     * Same string as code 2004.
     */
    public static String getConnectionLostMessage() {
        return connectionLostMsg;
    }

    /**
     * Same string as code 2006; DownloadTexts shows it for permission errors.
     */
    public static String getNoStorageAccessMessage() {
        return noStorageAccessMsg;
    }

    /**
     * DownloadTexts shows this for connection errors, which it checks before any error code.
     */
    public static String getWaitingForConnectionMessage() {
        return waitingForConnectionMsg;
    }
}
