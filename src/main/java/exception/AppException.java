package exception;

/**
 * App-specific error.
 */
public class AppException extends Exception {
    /**
     * Create a new AppException.
     */
    public AppException() {
    }

}
