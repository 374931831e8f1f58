/*
 * Lazily builds one shared image loader and two display-option sets, keeping each in a static
 * field. The first call to getImageLoaderInstance configures the library-wide ImageLoader with a
 * custom downloader, an unlimited disc cache, ten threads and last-in-first-out queueing, and
 * installs the plain options as its default. Both option sets downsample by whole-number factors,
 * decode to RGB_565, cache in memory and show the same placeholder while loading or for an empty
 * URI. The fade variant also fades images in. None of the null checks use locking.
 */
package pl.norletro.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import pl.norletro.mobile.R;

public class ImageLoaderHelper {
    private static final String CACHE_DIR = "UniversalImageLoader/LOTCache";
    private static final int CACHE_SIZE = 2097152;
    private static ImageLoader imageLoader = null;
    private static DisplayImageOptions options = null;
    private static DisplayImageOptions optionsFadeIn = null;
    private static DisplayImageOptions optionsCache = null;

    public static ImageLoader getImageLoaderInstance(Context context) {

        // Only the first call initializes the loader. Later calls return the same instance, and
        // their context is not used.
        if (imageLoader == null) initializeImageLoader(context);

        return imageLoader;
    }


    public static DisplayImageOptions getDisplayImageOptionsFade() {

        if (optionsFadeIn == null) {
            // FadeInBitmapDisplayer takes its duration in milliseconds, so images fade in over 1.5
            // seconds.
            optionsFadeIn = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
                    .showImageForEmptyUri(R.drawable.ic_content_picture)
                    .showStubImage(R.drawable.ic_content_picture)
                    .displayer(new FadeInBitmapDisplayer(1500)).build();
        }

        return optionsFadeIn;

    }


    public static DisplayImageOptions getDisplayImageOptions() {

        if (options == null) {
            // Same settings as the fade variant but without a displayer. initializeImageLoader
            // installs these as the loader's defaults, so getDisplayImageOptions can be called
            // before or after it.
            options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
                    .showImageForEmptyUri(R.drawable.ic_content_picture)
                    .showStubImage(R.drawable.ic_content_picture)


                    .build();
        }


        return options;
    }


    private static void initializeImageLoader(Context context) {
        // The cache is a CACHE_DIR subfolder resolved by StorageUtils. Files written to it below
        // are limited to 480x800 and re-encoded as JPEG at quality 75, and UnlimitedDiscCache
        // never evicts them by total size.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, CACHE_DIR);

        // Create configuration for ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .imageDownloader(new ImageLoaderAuth())
                .discCache(new UnlimitedDiscCache(cacheDir)).
                        discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75).
                        memoryCacheExtraOptions(480, 800).
                        threadPoolSize(10).
                        defaultDisplayImageOptions(getDisplayImageOptions()).
                        tasksProcessingOrder(QueueProcessingType.LIFO).build();

        // Initialize ImageLoader with created configuration.
        imageLoader = ImageLoader.getInstance();
        // ImageLoader.getInstance returns the library's process-wide singleton, so this init
        // configures the loader used everywhere in the app.
        imageLoader.init(config);


    }
}
