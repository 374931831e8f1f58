package pl.norletro.mobile.rest;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.springandroid.json.gson.GsonObjectPersisterFactory;

import org.joda.time.DateTime;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import pl.norletro.mobile.utils.DateDeserializer;
import pl.norletro.mobile.utils.DateSerializer;

public class LotSpiceService extends SpringAndroidSpiceService {

    public final static int WEBSERVICES_TIMEOUT = 200000;

    @Override
    public int getThreadCount() {
        return 3;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopForeground(true);
    }

    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();

        manageTimeOuts(restTemplate);

        final GsonHttpMessageConverter converter = new GsonHttpMessageConverter();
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
            cacheManager.addPersister(new GsonObjectPersisterFactory(application));
        } catch (CacheCreationException e) {
            e.printStackTrace();
        }

        return cacheManager;
    }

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
}
