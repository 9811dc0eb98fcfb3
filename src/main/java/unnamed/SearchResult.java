package unnamed;

import java.io.Serializable;

/** A place picked on the search screen. */
public class SearchResult implements Serializable {
    private final PlaceLocation searchDetail;

    public SearchResult(PlaceLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

    public PlaceLocation getSearchDetail() {
        return searchDetail;
    }
}
