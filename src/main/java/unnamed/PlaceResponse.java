package unnamed;

/** A place found by its id (details) or by a position (geocode). */
public class PlaceResponse extends DirectionsResponse {
    private PlaceLocation searchDetail;

    public PlaceLocation getSearchDetail() {
        return searchDetail;
    }
}
