package unnamed;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/** The map web service's routes; the path is the route, relative to the service's base URL. */
public interface MapService {
    @GET
    Observable<AutocompleteResponse> autocomplete(@Url String path, @QueryMap Map<String, Object> query);

    @GET
    Observable<PlaceResponse> detail(@Url String path, @QueryMap Map<String, Object> query);

    @GET
    Observable<DirectionsResult> direction(@Url String path, @QueryMap Map<String, Object> query);

    @GET
    Observable<DistanceMatrixResponse> distancematrix(@Url String path, @QueryMap Map<String, Object> query);

    @GET
    Observable<PlaceResponse> geocoding(@Url String path, @QueryMap Map<String, Object> query);
}
