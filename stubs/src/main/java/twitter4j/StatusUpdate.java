// Stand-in for twitter4j's StatusUpdate: the text of a tweet and the picture it carries.
package twitter4j;

import java.io.File;

public class StatusUpdate {
    final String status;
    File media;

    public StatusUpdate(String status) {
        this.status = status;
    }

    public void setMedia(File file) {
        media = file;
    }
}
