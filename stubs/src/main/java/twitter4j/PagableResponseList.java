// Stand-in for twitter4j's PagableResponseList: one page of a list and the cursor of the next (0 after the last page).
package twitter4j;

import java.util.ArrayList;
import java.util.List;

public class PagableResponseList<T> extends ArrayList<T> {
    private final long nextCursor;

    PagableResponseList(List<T> page, long nextCursor) {
        super(page);
        this.nextCursor = nextCursor;
    }

    public long getNextCursor() {
        return nextCursor;
    }
}
