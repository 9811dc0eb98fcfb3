/*
 * Sends place autocomplete, place details, directions, distance matrix and geocoding requests
 * either straight to maps.googleapis.com or to a proxy server, and passes the responses to a
 * DirectionsCallback. Each public request method builds an ordered query map and wraps a matching
 * action as the retry that re-sends that same map to the proxy. It picks the first endpoint from
 * the keys array and, for the two place calls, the static fallbackActive flag. Direct calls with a
 * signing key are signed by addSignature, which serialises the map with buildQuery. Every request
 * runs on a new thread, delivers on the Android main thread, and its subscription is added to one
 * CompositeDisposable.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MapProvider {
    /**
     * Base URL for every proxy* method, and for baseUrl when useProxy is set.
     */
    public String server = "";
    public String fleetId = "";
    public String token = "";
    /**
     * Receives every subscription started here and in the action classes.
     */
    public final CompositeDisposable subscriptions;

    public String channel = "";
    /**
     * Passed to every createService call. In baseUrl it selects server instead of the Google host.
     */
    public boolean useProxy;
    /**
     * Read by index: slot 5 is sent as "key", slot 3 is the client id and slot 4 the signing key
     * for addSignature. Slot 2 decides whether autocomplete and detail sign once fallbackActive is
     * set. The constructor fills only slots 0 and 5.
     */
    public String[] keys = new String[6];

    /**
     * Holds the thread transformer applied by every request path here and in the actions.
     */
    public static final SchedulerTransformer Companion = new SchedulerTransformer(null);

    public static final class SchedulerTransformer {
        public SchedulerTransformer() {
        }

        /**
         * Runs the upstream subscription on a fresh thread and delivers its items and errors on
         * the Android main thread.
         */
        public static final ObservableSource applySchedulers(Observable upstream) {
            return upstream
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * Each call returns a new transformer bound to applySchedulers, so applying it twice only
         * restates the threads.
         */
        public final <T> ObservableTransformer<T, T> apply() {
            return SchedulerTransformer::applySchedulers;
        }

        /* Synthetic method */
        public SchedulerTransformer(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Static, so it is shared by every MapProvider. It starts false, and AutocompleteAction and
     * DetailAction set it to true; this class only reads it, in autocomplete and detail.
     */
    public static boolean fallbackActive;

    public MapProvider(final boolean useProxy, String server, String fleetId, String token, String channel, String key) {

        subscriptions = new CompositeDisposable();

        this.useProxy = useProxy;
        this.server = server;
        this.fleetId = fleetId;
        this.token = token;
        this.channel = channel;
        // The one key fills slot 0 and slot 5; only slot 5 is read here, as the "key" query value.
        this.keys[0] = key;
        this.keys[5] = key;

    }

    /**
     * Builds a new service for each call, pointed at server with the current credentials and
     * channel.
     */
    public final Observable<AutocompleteResponse> proxyAutocomplete(LinkedHashMap<String, Object> queries) {

        return MapApiFactory.INSTANCE
                .createService(this.useProxy, this.server, this.fleetId, this.token, this.channel)
                .autocomplete("/api/mapProvider/place/autocomplete", queries);
    }

    /**
     * This method call autocomplete api
     *
     * @param input      Google queries
     * @param sessiontoken Google queries
     * @param location   Google queries
     */
    public final void autocomplete(String input, String sessiontoken, String location, DirectionsCallback mapProviderCallBack) {

        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(sessiontoken, "sessiontoken");
        Intrinsics.checkNotNullParameter(location, "location");
        Intrinsics.checkNotNullParameter(mapProviderCallBack, "mapProviderCallBack");
        // Insertion order (input, radius, sessiontoken, location) is the order buildQuery writes,
        // so it fixes the string the signature covers. radius is always "10000".
        LinkedHashMap query = new LinkedHashMap();
        query.put("input", input);
        query.put("radius", "10000");
        query.put("sessiontoken", sessiontoken);
        query.put("location", location);
        // The retry shares this map, so entries added below ("key" or the signature fields) also
        // reach the proxy if the first call fails.
        AutocompleteAction fallback = new AutocompleteAction(mapProviderCallBack, this, query);
        CallbackObserver observer = new CallbackObserver<>(fallback, mapProviderCallBack, false);
        Observable call;
        // With fallbackActive set, an empty or null slot 2 sends the request to the proxy, and any
        // other value sends a signed request to Google. Otherwise the request goes unsigned to
        // baseUrl with the slot 5 key; with useProxy true that is server plus the Google path.
        if (MapProvider.fallbackActive) {
            CharSequence clientKey = this.keys[2];
            if (clientKey == null || clientKey.length() == 0) {
                call = this.proxyAutocomplete(query).compose(MapProvider.Companion.apply());
            } else {
                // The signed branch reads slots 3 and 4, not slot 2, and addSignature throws if
                // either is null.
                this.addSignature(query, "/maps/api/place/autocomplete/json");
                call = MapApiFactory.INSTANCE.createService(useProxy, "https://maps.googleapis.com", this.fleetId, this.token, this.channel)
                        .autocomplete("/maps/api/place/autocomplete/json", query);
            }
        } else {
            String url = this.baseUrl();
            Object key = this.keys[5];
            // A null slot 5 is sent as an empty "key" rather than the text "null" that buildQuery
            // would write.
            if (key == null) {
                key = "";
            }

            query.put("key", key);
            call = MapApiFactory.INSTANCE.createService(useProxy, url, this.fleetId, this.token, this.channel)
                    .autocomplete("/maps/api/place/autocomplete/json", query);
        }

        Disposable subscription = call
                .compose(MapProvider.Companion.apply())
                .subscribe(observer.getOnNext(), observer.getOnError());

        // Held so the request can be disposed with the rest of this provider's work.
        subscriptions.add(subscription);

    }

    /**
     * Proxy details route for place lookups; shares server, token and channel with the other proxy
     * methods.
     */
    public final Observable<PlaceResponse> proxyDetail(LinkedHashMap<String, Object> queries) {

        return MapApiFactory.INSTANCE
                .createService(this.useProxy, this.server, this.fleetId, this.token, this.channel)
                .detail("api/mapProvider/place/details", queries);
    }

    /**
     * Proxy directions route, used directly when slot 4 is empty and by DirectionAction as the
     * retry.
     */
    public final Observable<DirectionsResult> proxyDirection(LinkedHashMap<String, Object> queries) {

        return MapApiFactory.INSTANCE
                .createService(this.useProxy, this.server, this.fleetId, this.token, this.channel)
                .direction("/api/mapProvider/directions", queries);
    }

    /**
     * Proxy distance matrix route, used directly when slot 4 is empty and by DistanceMatrixAction
     * as the retry.
     */
    public final Observable<DistanceMatrixResponse> proxyDistanceMatrix(LinkedHashMap<String, Object> queries) {

        return MapApiFactory.INSTANCE
                .createService(this.useProxy, this.server, this.fleetId, this.token, this.channel)
                .distancematrix("/api/mapProvider/distancematrix", queries);
    }

    /**
     * This method call detail api
     *
     * @param placeId    Google queries
     * @param sessiontoken Google queries
     */
    public final void detail(String placeId, String sessiontoken, DirectionsCallback mapProviderCallBack) {

        Intrinsics.checkNotNullParameter(placeId, "placeId");
        Intrinsics.checkNotNullParameter(sessiontoken, "sessiontoken");
        Intrinsics.checkNotNullParameter(mapProviderCallBack, "mapProviderCallBack");
        // Order placeid then sessiontoken is the order that is signed; DetailAction keeps this
        // same map for its retry.
        LinkedHashMap<String, Object> queries = new LinkedHashMap();
        queries.put("placeid", placeId);
        queries.put("sessiontoken", sessiontoken);
        DetailAction fallback = new DetailAction(mapProviderCallBack, this, queries);
        CallbackObserver observer = new CallbackObserver<>(fallback, mapProviderCallBack, false);
        Observable call;
        // Same three-way choice as autocomplete: proxy or signed direct once fallbackActive is
        // set, otherwise unsigned direct to baseUrl with the slot 5 key.
        if (MapProvider.fallbackActive) {
            CharSequence clientKey = this.keys[2];
            if (clientKey == null || clientKey.length() == 0) {
                call = this.proxyDetail(queries).compose(MapProvider.Companion.apply());
            } else {
                this.addSignature(queries, "/maps/api/place/details/json");
                call = MapApiFactory.INSTANCE.createService(useProxy, "https://maps.googleapis.com", this.fleetId, this.token, this.channel)
                        .detail("/maps/api/place/details/json", queries);
            }
        } else {
            String url = this.baseUrl();
            Object key = this.keys[5];
            if (key == null) {
                key = "";
            }

            queries.put("key", key);
            call = MapApiFactory.INSTANCE.createService(useProxy, url, this.fleetId, this.token, this.channel)
                    .detail("/maps/api/place/details/json", queries);
        }

        Disposable subscription = call.compose(MapProvider.Companion.apply()).subscribe(observer.getOnNext(), observer.getOnError());
        subscriptions.add(subscription);

    }

    /**
     * This method call direction api
     *
     * @param origin             Google queries
     * @param destination        Google queries
     * @param alternatives Google queries
     */
    public final void direction(String origin, String destination, boolean alternatives, DirectionsCallback mapProviderCallBack, String mode) {

        Intrinsics.checkNotNullParameter(origin, "origin");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Intrinsics.checkNotNullParameter(mapProviderCallBack, "mapProviderCallBack");
        LinkedHashMap query = new LinkedHashMap();
        query.put("origin", origin);
        query.put("destination", destination);
        // Stored as a Boolean; buildQuery writes it as "true" or "false".
        query.put("alternatives", alternatives);
        // For example, "Cycling" becomes "bicycling", while "walking" or null becomes "driving".
        query.put("mode", this.travelMode(mode));
        DirectionAction fallback = new DirectionAction(mapProviderCallBack, this, query);
        CallbackObserver observer = new CallbackObserver<>(fallback, mapProviderCallBack, false);
        Observable call;
        // Direction ignores fallbackActive: an empty or null slot 4 goes to the proxy, and
        // anything else signs and calls Google directly.
        CharSequence signingKey = this.keys[4];
        if (signingKey == null || signingKey.length() == 0) {
            call = this.proxyDirection(query).compose(MapProvider.Companion.apply());
        } else {
            this.addSignature(query, "/maps/api/directions/json");
            call = MapApiFactory.INSTANCE.createService(useProxy, "https://maps.googleapis.com", this.fleetId, this.token, this.channel)
                    .direction("/maps/api/directions/json", query);
        }
        Disposable subscription = call.compose(MapProvider.Companion.apply()).subscribe(observer.getOnNext(), observer.getOnError());
        subscriptions.add(subscription);
    }

    /**
     * This method call distancematrix api
     *
     * @param origin      Google queries
     * @param destination Google queries
     */
    public final void distancematrix(String origin, String destination, DirectionsCallback mapProviderCallBack, String mode) {

        Intrinsics.checkNotNullParameter(origin, "origin");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Intrinsics.checkNotNullParameter(mapProviderCallBack, "mapProviderCallBack");
        LinkedHashMap query = new LinkedHashMap();
        // The plural names "origins" and "destinations" are what this endpoint receives, even
        // though the parameters are singular.
        query.put("origins", origin);
        query.put("destinations", destination);
        query.put("mode", this.travelMode(mode));
        DistanceMatrixAction fallback = new DistanceMatrixAction(mapProviderCallBack, this, query);
        CallbackObserver observer = new CallbackObserver<>(fallback, mapProviderCallBack, false);
        Observable call;
        CharSequence signingKey = this.keys[4];
        // Same choice as direction: only slot 4 decides between the proxy and a signed direct
        // call.
        if (signingKey == null || signingKey.length() == 0) {
            call = this.proxyDistanceMatrix(query).compose(MapProvider.Companion.apply());
        } else {
            this.addSignature(query, "/maps/api/distancematrix/json");
            call = MapApiFactory.INSTANCE.createService(useProxy, "https://maps.googleapis.com", this.fleetId, this.token, this.channel)
                    .distancematrix("/maps/api/distancematrix/json", query);
        }

        Disposable subscription = call.compose(MapProvider.Companion.apply()).subscribe(observer.getOnNext(), observer.getOnError());
        subscriptions.add(subscription);

    }

    /**
     * Shared by geoCoding and geocodeDetail, and by both of their retry actions.
     */
    public final Observable<PlaceResponse> proxyGeocoding(LinkedHashMap<String, Object> queries) {

        return MapApiFactory.INSTANCE
                .createService(this.useProxy, this.server, this.fleetId, this.token, this.channel)
                .geocoding("/api/mapProvider/geoCoding", queries);
    }

    /**
     * Compares case-insensitively against "cycling"; every other value, including null, maps to
     * "driving".
     */
    public final String travelMode(String mode) {
        return StringsKt.equals("cycling", mode, true) ? "bicycling" : "driving";
    }

    /**
     * The host for the unsigned direct place calls: Google when useProxy is false, otherwise
     * server.
     */
    public final String baseUrl() {
        if (!this.useProxy) {
            return "https://maps.googleapis.com";
        } else {
            return this.server;
        }
    }

    /**
     * This method call geocoding api
     *
     * @param latLng Google queries
     */
    public final void geoCoding(String latLng, DirectionsCallback mapProviderCallBack) {

        Intrinsics.checkNotNullParameter(latLng, "latLng");
        Intrinsics.checkNotNullParameter(mapProviderCallBack, "mapProviderCallBack");
        LinkedHashMap query = new LinkedHashMap();
        query.put("latlng", latLng);
        GeocodingAction fallback = new GeocodingAction(mapProviderCallBack, this, query);
        CallbackObserver observer = new CallbackObserver<>(fallback, mapProviderCallBack, false);
        Observable call;
        CharSequence signingKey = this.keys[4];
        if (signingKey == null || signingKey.length() == 0) {
            // Unlike the other proxy branches, this one is not composed here; the compose below
            // still sets the threads.
            call = this.proxyGeocoding(query);
        } else {
            this.addSignature(query, "/maps/api/geocode/json");
            call = MapApiFactory.INSTANCE.createService(useProxy, "https://maps.googleapis.com", this.fleetId, this.token, this.channel)
                    .geocoding("/maps/api/geocode/json", query);
        }
        Disposable subscription = call.compose(MapProvider.Companion.apply()).subscribe(observer.getOnNext(), observer.getOnError());
        subscriptions.add(subscription);
    }

    /**
     * This method call geocoding detail api
     *
     * @param placeId    Google queries
     * @param sessiontoken Google queries
     */
    public final void geocodeDetail(String placeId, String sessiontoken, DirectionsCallback mapProviderCallBack) {

        Intrinsics.checkNotNullParameter(placeId, "placeId");
        Intrinsics.checkNotNullParameter(sessiontoken, "sessiontoken");
        Intrinsics.checkNotNullParameter(mapProviderCallBack, "mapProviderCallBack");
        LinkedHashMap query = new LinkedHashMap();
        // The place id goes in under both "place_id" and "placeId", so both names are sent,
        // serialised and signed.
        query.put("place_id", placeId);
        query.put("placeId", placeId);
        query.put("sessiontoken", sessiontoken);
        GeocodeDetailAction fallback = new GeocodeDetailAction(mapProviderCallBack, this, query);
        CallbackObserver observer = new CallbackObserver<>(fallback, mapProviderCallBack, false);
        Observable call;
        CharSequence signingKey = this.keys[4];
        if (signingKey == null || signingKey.length() == 0) {
            call = this.proxyGeocoding(query).compose(MapProvider.Companion.apply());
        } else {
            this.addSignature(query, "/maps/api/geocode/json");
            // The signed call uses the service's detail method with the geocode path, while the
            // unsigned call goes through proxyGeocoding.
            call = MapApiFactory.INSTANCE.createService(useProxy, "https://maps.googleapis.com", this.fleetId, this.token, this.channel)
                    .detail("/maps/api/geocode/json", query);
        }

        Disposable subscription = call.compose(MapProvider.Companion.apply()).subscribe(observer.getOnNext(), observer.getOnError());
        subscriptions.add(subscription);

    }


    // Adds the channel, client id and request signature needed for a direct Google call.
    public final void addSignature(LinkedHashMap<String, Object> map, String route) {
        // Slot 4 is the signing key handed to RequestSigner.
        String signingKey = this.keys[4];

        Intrinsics.checkNotNull(signingKey);
        String clientId = this.keys[3];

        // Both checks throw before the map is changed if slot 3 or 4 is null.
        Intrinsics.checkNotNull(clientId);
        map.put("channel", this.channel);
        map.put("client", clientId);
        // buildQuery runs before "signature" is put, so the signed string covers every earlier
        // entry, including channel and client, but not the signature itself. For example,
        // {latlng=1,2} is signed as "latlng=1%2C2&channel=…&client=…".
        map.put("signature", (new RequestSigner(signingKey)).signRequest(route, this.buildQuery(map)));
    }

    /**
     * UTF-8 is a standard charset, so the catch is not expected to run; if it did, it would
     * rethrow unchecked.
     */
    public final String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Writes the entries in the map's iteration order, which for a LinkedHashMap is insertion
     * order. For example, {input=a b, radius=10000} becomes "input=a+b&radius=10000".
     */
    public final String buildQuery(Map<?, ?> queryMap) {
        StringBuilder sb = new StringBuilder();
        Iterator iterator = queryMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry param = (Entry) iterator.next();
            Object key = param.getKey();
            Object value = param.getValue();
            // An ampersand goes before every pair except the first, so an empty map yields "".
            if (sb.length() > 0) {
                sb.append("&");
            }

            // Keys are written as is and only values are URL-encoded; a null value becomes the
            // text "null".
            sb.append(String.format("%s=%s", String.valueOf(key), this.urlEncode(String.valueOf(value))));
        }

        return sb.toString();
    }
}
