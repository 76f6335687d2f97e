/*
 * Unchecked exception carrying only a message, with no cause kept.
 */
package app.walk;

public class WalkException extends RuntimeException {
    public WalkException(String msg) {
        super(msg);
    }
}
