/*
 * Runs the app's RoboSpice requests and configures how they run. It sets the worker count and
 * builds the RestTemplate that requests receive, with timeouts and a Gson converter for the
 * server's date formats. It also creates a Gson-backed cache and installs a notifier that posts
 * results to the main thread. The notifier tags each posted answer with a per-request token, so a
 * stopped screen's pending answers can be removed without touching those of other screens.
 */
package pl.norletro.mobile.rest;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.persistence.springandroid.json.gson.GsonObjectPersisterFactory;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.notifier.DefaultRequestListenerNotifier;
import com.octo.android.robospice.request.notifier.RequestListenerNotifier;

import java.util.Set;

import org.joda.time.DateTime;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import pl.norletro.mobile.utils.DateDeserializer;
import pl.norletro.mobile.utils.DateSerializer;

public class LotSpiceService extends SpringAndroidSpiceService {

    /**
     * Both factories below take this in milliseconds, so connecting and reading may each take up
     * to 200 seconds.
     */
    public final static int WEBSERVICES_TIMEOUT = 200000;

    @Override
    public int getThreadCount() {
        // Up to three requests execute at once, and further ones wait for a free thread.
        return 3;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Takes the service out of the foreground and removes its notification, if the base setup
        // put it there.
        stopForeground(true);
    }

    @Override
    protected RequestListenerNotifier createRequestRequestListenerNotifier() {
        return new RequestNotifier();
    }

    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();

        manageTimeOuts(restTemplate);

        final GsonHttpMessageConverter converter = new GsonHttpMessageConverter();
        // The pattern covers java.util.Date fields as a local date-time with a numeric zone offset
        // such as +0100; joda DateTime fields go through the two adapters registered next.
        final GsonBuilder builder = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        builder.registerTypeAdapter(DateTime.class, new DateDeserializer());
        builder.registerTypeAdapter(DateTime.class, new DateSerializer());
        final Gson gson = builder.create();

        converter.setGson(gson);
        restTemplate.getMessageConverters().add(converter);

        return restTemplate;
    }

    @Override
    public CacheManager createCacheManager(Application application) {
        CacheManager cacheManager = new CacheManager();

        try {
            // If the persister cannot be created, the error is only printed and a manager without
            // persisters is returned.
            cacheManager.addPersister(new GsonObjectPersisterFactory(application));
        } catch (CacheCreationException e) {
            e.printStackTrace();
        }

        return cacheManager;
    }

    /**
     * Only the two known factory types get the timeout, and any other factory keeps its own
     * defaults.
     */
    private void manageTimeOuts(final RestTemplate restTemplate) {
        ClientHttpRequestFactory requestFactory = restTemplate.getRequestFactory();
        if (requestFactory instanceof HttpComponentsClientHttpRequestFactory) {
            HttpComponentsClientHttpRequestFactory requestFact = (HttpComponentsClientHttpRequestFactory) requestFactory;
            requestFact.setConnectTimeout(WEBSERVICES_TIMEOUT);
            requestFact.setReadTimeout(WEBSERVICES_TIMEOUT);
        } else if (requestFactory instanceof SimpleClientHttpRequestFactory) {
            SimpleClientHttpRequestFactory requestFact = (SimpleClientHttpRequestFactory) requestFactory;
            requestFact.setConnectTimeout(WEBSERVICES_TIMEOUT);
            requestFact.setReadTimeout(WEBSERVICES_TIMEOUT);
        }
    }

    /**
     * Posts each answer to the main thread with the request's cache key as token, or with the request
     * itself when it has no key, as most of the app's requests have none. When a screen stops with a
     * request in flight, RoboSpice removes that token's answers: only those of the screen's own
     * request, where a null token removed every screen's pending answers.
     */
    private static class RequestNotifier extends DefaultRequestListenerNotifier {
        /**
         * Bound to the main looper, so the callbacks this notifier posts run on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public <T> void notifyListenersOfRequestSuccess(CachedSpiceRequest<T> request, T result, Set<RequestListener<?>> listeners) {
            post(request, listeners, result, null);
        }

        @Override
        public <T> void notifyListenersOfRequestFailure(CachedSpiceRequest<T> request, SpiceException error, Set<RequestListener<?>> listeners) {
            post(request, listeners, null, error);
        }

        @Override
        public <T> void notifyListenersOfRequestCancellation(CachedSpiceRequest<T> request, Set<RequestListener<?>> listeners) {
            // Cancellation reaches listeners as a failure carrying RequestCancelledException,
            // which GenericListener filters out.
            post(request, listeners, null, new RequestCancelledException("Request has been cancelled explicitely."));
        }

        @Override
        public <T> void clearNotificationsForRequest(CachedSpiceRequest<T> request, Set<RequestListener<?>> listeners) {
            // Handler matches the token by reference, so this removes exactly the runnables that
            // post queued under the same token.
            handler.removeCallbacksAndMessages(token(request));
        }

        private static Object token(CachedSpiceRequest<?> request) {
            return request.getRequestCacheKey() != null ? request.getRequestCacheKey() : request;
        }

        private <T> void post(CachedSpiceRequest<T> request, final Set<RequestListener<?>> listeners, final T result, final SpiceException error) {
            // Posting at the current uptime queues the answer behind messages already waiting and
            // tags it with the token that clearNotificationsForRequest removes by.
            handler.postAtTime(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    if (listeners == null) {
                        return;
                    }
                    // RoboSpice removes a stopped screen's listeners from this set.
                    synchronized (listeners) {
                        // Holding the set's lock keeps a concurrent removal from changing the set
                        // mid-loop, provided the remover locks the same set.
                        for (RequestListener<?> listener : listeners) {
                            if (listener == null) {
                                continue;
                            }
                            // A null error means success, because failures and cancellations both
                            // arrive with an error set.
                            if (error == null) {
                                ((RequestListener<T>) listener).onRequestSuccess(result);
                            } else {
                                listener.onRequestFailure(error);
                            }
                        }
                    }
                }
            }, token(request), SystemClock.uptimeMillis());
        }
    }
}
