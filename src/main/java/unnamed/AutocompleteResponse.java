/*
 * Gson-read place predictions, each with a description and an id taken from the JSON key place_id.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/** Place predictions for a typed text. */
public class AutocompleteResponse extends DirectionsResponse {
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        // An absent predictions array gives an empty list, so callers can iterate without a null
        // check.
        return predictions == null ? Collections.emptyList() : predictions;
    }

    public static class Prediction {
        private String description;
        @SerializedName("place_id")
        private String placeId;

        public String getDescription() {
            return description;
        }

        public String getPlaceId() {
            return placeId;
        }
    }
}
