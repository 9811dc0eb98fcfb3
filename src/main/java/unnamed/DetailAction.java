/*
 * Re-sends a place details query to the proxy server as the retry step for a direct details call.
 * invoke runs perform, which sets the shared fallbackActive flag and subscribes to proxyDetail on
 * a new thread with results on the main thread. It reports results and errors to the same callback
 * and adds the subscription to the owner's set.
 */
package unnamed;

import java.util.LinkedHashMap;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DetailAction extends Lambda implements Function0 {
    /**
     * The same map MapProvider.detail built, so any entries the direct path added, such as "key"
     * or the signature fields, go to the proxy too.
     */
    public final LinkedHashMap<String, Object> queries;
    public final DirectionsCallback mapProviderCallBack;

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public void perform() {
        // From now on place requests go through the proxy server first.
        MapProvider.fallbackActive = true;
        // DetailNoOp takes the place this action holds in the first observer, so nothing further
        // is chained.
        CallbackObserver observer = new CallbackObserver<>(DetailNoOp.INSTANCE, mapProviderCallBack, true);
        Disposable subscription = this.owner.proxyDetail(this.queries)
                .compose(MapProvider.Companion.apply()).subscribe(observer.getOnNext(), observer.getOnError());
        this.owner.subscriptions.add(subscription);
    }

    public final MapProvider owner;

    public DetailAction(DirectionsCallback mapProviderCallBack, MapProvider owner, LinkedHashMap<String, Object> queries) {
        super(0);
        this.mapProviderCallBack = mapProviderCallBack;
        this.owner = owner;
        this.queries = queries;
    }
}
