// Stand-in for the ottovolley sample's ServiceLocator: the app's one Volley queue (with its disk cache), retry policy and image loader.
package nilzor.ottovolley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ServiceLocator {

    /** Volley's queue over HTTP, with a disk cache in the app's cache directory. */
    public static RequestQueue VolleyRequestQueue;

    private static ImageLoader imageLoader;

    public static synchronized void ensureInitialized(Context context) {
        if (VolleyRequestQueue == null) {
            VolleyRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * A new policy for each request, since a policy counts its own retries. Uploads get 30 s, and
     * nothing is sent twice.
     */
    public static RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        ensureInitialized(context);
        if (imageLoader == null) {
            final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            imageLoader = new ImageLoader(VolleyRequestQueue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return bitmaps.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    bitmaps.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
