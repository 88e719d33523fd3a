// Stand-in for twitter4j's TwitterException: what the Twitter API would answer with an error, with Twitter's error code (-1 when it gives none).
package twitter4j;

public class TwitterException extends Exception {
    private final int errorCode;

    public TwitterException(String message) {
        this(message, -1);
    }

    public TwitterException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public int getErrorCode() {
        return errorCode;
    }
}
