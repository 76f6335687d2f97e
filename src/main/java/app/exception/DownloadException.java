package app.exception;

/**
 * Checked exception that carries only a message, with no cause.
 */
public class DownloadException extends Exception {
    public DownloadException(String message)
    {
        super(message);
    }
}
