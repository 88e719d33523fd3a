// Stand-in for twitter4j's Status: a posted tweet.
package twitter4j;

public class Status {
    private final String text;

    Status(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
