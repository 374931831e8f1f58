package pl.norletro.mobile.utils;

import android.util.Base64;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import pl.norletro.mobile.rest.ServiceConst;

/**
 * Image downloader that adds one fixed HTTP Basic Authorization header to the image requests to
 * the app's own server (the host of the server root).
 */
public class ImageLoaderAuth implements ImageDownloader {

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        // login and password encoded to base64
        String base64EncodedCredentials = Base64.encodeToString(
                ("USERNAME" + ":" + "PASSWORD").getBytes(), Base64.NO_WRAP);
        URL url = null;
        URLConnection conn = null;
        try {
            url = new URI(imageUri).toURL();
            conn = url.openConnection();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // The credentials go only to the app's own server; other hosts get the plain request.
        if (ServiceConst.isServerUrl(imageUri)) {
            conn.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
        }
        // The 1024 * 1024 buffer is 1 MiB per stream. FlushedInputStream is the wrapper the image
        // loader supplies for streams it decodes.
        return new FlushedInputStream(new BufferedInputStream(conn.getInputStream(), 1024 * 1024));
    }
}
