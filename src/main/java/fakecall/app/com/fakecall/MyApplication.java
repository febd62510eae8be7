/*
 * Sets up the process-wide Universal Image Loader once in onCreate, and hands out display options
 * for callers to pass to its display calls. Both option factories empty the loader's memory and
 * disk caches on every call, so they rely on initUniversal having run first. They differ in
 * whether new loads are cached and in using the 16-bit RGB_565 bitmap format for cached ones. On
 * API 17 and below, vector drawables from resources are also enabled.
 */
package fakecall.app.com.fakecall;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.app.AppCompatDelegate;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyApplication extends Application {

    public static final boolean ADS = false;

    public static DisplayImageOptions optionsUnCache() {
        // Clearing both caches first means every image shown with these options is loaded afresh.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_no_image)
                .showImageForEmptyUri(R.drawable.ic_no_image).showImageOnFail(R.drawable.ic_no_image).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                .build();

        return options;
    }

    public static DisplayImageOptions optionsCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_no_image)
                .showImageForEmptyUri(R.drawable.ic_no_image).showImageOnFail(R.drawable.ic_no_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        return options;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initUniversal();
        if (android.os.Build.VERSION.SDK_INT <= 17) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    private void initUniversal() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // 50 * 1024 * 1024 = 52,428,800 bytes, the limit for both the in-memory LRU cache and the
        // disk cache.
        int sizeCache = 50 * 1024 * 1024;
        // LIFO ordering starts the most recently requested image first, and three worker threads
        // run at priority 3. The MD5 name generator turns each image URI into a fixed-length disk
        // file name.
        config.threadPriority(3).denyCacheImageMultipleSizesInMemory().memoryCache(new LRULimitedMemoryCache(sizeCache))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).threadPoolSize(3).diskCacheSize(sizeCache)
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
    }

}
