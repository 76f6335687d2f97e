package valnonix.apps.torrent.download.error;

/**
 * Class represent the exceptions in downloading, carrying an error code.
 */
public class DownloadException extends Exception  {

    private int errorCode;

    /**
     * The error code is stored next to the message and read back through getErrorCode.
     */
    public DownloadException(String text, int errorCode) {
        super(text);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
