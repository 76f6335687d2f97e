/*
 * Unchecked exception carrying a ready-made message for failed file operations.
 */
package app.files;

public class FileOperationException extends RuntimeException {
    public FileOperationException(String text) {
        super(text);
    }
}
