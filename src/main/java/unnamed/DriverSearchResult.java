package unnamed;

import java.io.Serializable;

/** A driver in the queue of a queuing area ("getQueue" reply rows). */
public class DriverSearchResult implements Serializable {
    private String userId;
    private String fullName;

    public String getUserId() {
        return userId;
    }

    public String getFullName() {
        return fullName;
    }

    /** The row text, which the list's search box filters on. */
    @Override
    public String toString() {
        return fullName;
    }
}
