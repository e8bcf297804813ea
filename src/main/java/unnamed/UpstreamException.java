package unnamed;

public class UpstreamException extends Exception {
    public UpstreamException(String message, Throwable cause) {
        super(message, cause);
    }
}
