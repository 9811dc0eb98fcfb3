package unnamed;

import java.util.List;

/** Durations from each origin to each destination; getDuration is the shortest, in seconds. */
public class DistanceMatrixResponse extends DirectionsResponse {
    private List<Row> rows;

    /** The shortest duration of the answered pairs, or -1 when there is none. */
    public long getDuration() {
        long shortest = -1;
        if (rows != null) {
            for (Row row : rows) {
                for (DirectionsResult.Leg element : row.elements) {
                    if (element.duration != null && (shortest < 0 || element.duration.value < shortest)) {
                        shortest = element.duration.value;
                    }
                }
            }
        }
        return shortest;
    }

    static class Row {
        List<DirectionsResult.Leg> elements;
    }
}
