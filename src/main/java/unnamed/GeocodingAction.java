/*
 * Re-sends a reverse geocoding query, keyed by "latlng", to the proxy as the retry step for a
 * signed direct geocoding call. invoke runs perform, which subscribes to proxyGeocoding on a new
 * thread, observes on the main thread and reports to the same callback. The subscription joins the
 * owner's set.
 */
package unnamed;

import java.util.LinkedHashMap;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class GeocodingAction extends Lambda implements Function0 {
    public final LinkedHashMap<String, Object> queries;
    public final DirectionsCallback mapProviderCallBack;

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public void perform() {
        // GeocodingNoOp takes the slot this action holds in the first observer, so no request
        // follows it.
        CallbackObserver observer = new CallbackObserver<>(GeocodingNoOp.INSTANCE, mapProviderCallBack, true);
        Disposable subscription = this.owner.proxyGeocoding(this.queries).compose(MapProvider.Companion.apply())
                .subscribe(observer.getOnNext(),
                        observer.getOnError());
        this.owner.subscriptions
                .add(subscription);
    }

    public final MapProvider owner;

    public GeocodingAction(DirectionsCallback mapProviderCallBack, MapProvider owner, LinkedHashMap<String, Object> queries) {
        super(0);
        this.mapProviderCallBack = mapProviderCallBack;
        this.owner = owner;
        this.queries = queries;
    }
}
