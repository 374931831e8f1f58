/*
 * Downloads an image from a URL given by the caller and decodes it into an Android Bitmap for
 * RoboSpice. The body is read as a Spring Resource, and its stream is passed to BitmapFactory.
 */
package pl.norletro.mobile.requests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.InputStream;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ResourceHttpMessageConverter;

public class FlightStatusImageRequest extends SpringAndroidSpiceRequest<Bitmap> {
    /**
     * The constructor always overwrites this initial value, so the initial value is never
     * requested.
     */
    private String imageUrl = "https://s3-eu-west-1.amazonaws.com/pre-test-static/inspiracje/img/Star_Promo.jpg";

    public FlightStatusImageRequest(String imageUrl) {
        super(Bitmap.class);
        this.imageUrl = imageUrl;
    }

    @Override
    public Bitmap loadDataFromNetwork() throws Exception {
        getRestTemplate().getMessageConverters().add(new ResourceHttpMessageConverter());

        // No headers or body are sent (null entity), and the URL is used without template
        // variables.
        ResponseEntity<Resource> responce = getRestTemplate().exchange(imageUrl, HttpMethod.GET, null, Resource.class);
        InputStream body = responce.getBody().getInputStream();
        // BitmapFactory.decodeStream returns null when the bytes cannot be decoded as an image.
        return BitmapFactory.decodeStream(body);
    }
}
