/*
 * Adapts RoboSpice's listener callbacks to onSuccess and onError and drops cancellations, which
 * LotSpiceService's notifier delivers as RequestCancelledException failures.
 */
package pl.norletro.mobile.rest;

import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;

public abstract class GenericListener<T> implements RequestListener<T> {

    public abstract void onError(SpiceException error);

    public abstract void onSuccess(T result);

    @Override
    public void onRequestFailure(SpiceException error) {
        if (!(error instanceof RequestCancelledException)) {
            onError(error);
        }
    }

    @Override
    public void onRequestSuccess(T result) {
        onSuccess(result);
    }

    public String toString(T obj) {
        // Arrays print element by element instead of as a type-and-hash string; obj must not be
        // null, since the other branch calls toString on it.
        return obj instanceof Object[] ? Arrays.toString((Object[]) obj) : obj.toString();
    }

}
