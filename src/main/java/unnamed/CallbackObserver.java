package unnamed;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function0;
import retrofit2.HttpException;

/**
 * Turns a map call's outcome into DirectionsCallback calls: an "OK" reply goes to onResponse, any
 * other status to onFailure; a refused map token (HTTP 401 or 403) to onAuthError. A network error
 * runs the fallback on a first call, and goes to onNetworkError on a retry.
 */
public class CallbackObserver<T> {
    private final Function0<?> fallback;
    private final DirectionsCallback callback;
    private final boolean isRetry;

    public CallbackObserver(Function0<?> fallback, DirectionsCallback callback, boolean isRetry) {
        this.fallback = fallback;
        this.callback = callback;
        this.isRetry = isRetry;
    }

    public Consumer<T> getOnNext() {
        return reply -> {
            DirectionsResponse response = (DirectionsResponse) reply;
            if ("OK".equals(response.getStatus())) {
                callback.onResponse(response);
            } else {
                callback.onFailure(response.getStatus());
            }
        };
    }

    public Consumer<Throwable> getOnError() {
        return error -> {
            if (error instanceof HttpException
                    && (((HttpException) error).code() == 401 || ((HttpException) error).code() == 403)) {
                callback.onAuthError();
            } else if (!isRetry) {
                fallback.invoke();
            } else {
                callback.onNetworkError(error);
            }
        };
    }
}
