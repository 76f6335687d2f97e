/*
 * A checked exception, so callers must catch or declare it when a rename could not be done.
 */
package app.exception;

/**
 * Checked exception for a refused rename; it carries only a message, with no cause.
 */
public class RenameException extends Exception {
    public RenameException(String message)
    {
        super(message);
    }
}
