package brimevel.ctr.exceptions;

/**
 * Thrown by the controllers when the row to edit or remove no longer exists.
 */
public class NonexistentEntityException extends Exception {

    public NonexistentEntityException(String message, Throwable cause) {
        super(message, cause);
    }

    public NonexistentEntityException(String message) {
        super(message);
    }
}
