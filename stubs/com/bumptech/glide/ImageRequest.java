/** Part of the Glide stand-in: one load into one ImageView, decoded on Glide's threads. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One load: shows the placeholder, waits for the view's size, reads and decodes the model on
 * Glide's threads, then on the main thread shows the thumbnail, the result or the error drawable
 * and tells the listener. Main-thread methods: begin, clear and the deliveries.
 */
final class ImageRequest {

    private static final String TAG = "Glide";
    private static final String ASSET_PREFIX = "/android_asset/";
    /**
     * Tag key under which a view keeps its current request, so that a new load or clear(view) can
     * cancel it. It is in the app's id range (as View.setTag requires) but of a resource type
     * number (0xff) that aapt never gives, so it cannot collide with the app's ids.
     */
    private static final int TAG_KEY = 0x7fff0001;

    private final RequestManager manager;
    private final Glide glide;
    private final Object model;
    private final RequestOptions options;
    private final RequestListener<Drawable> listener;
    private final float thumbnailMultiplier;
    private final WeakReference<ImageView> view;
    private final ImageViewTarget target;
    private final Context context;
    private volatile boolean cancelled;
    private boolean complete;
    private ViewTreeObserver.OnPreDrawListener sizeWaiter;

    ImageRequest(RequestManager manager, Object model, RequestOptions options, RequestListener<Drawable> listener,
            float thumbnailMultiplier, ImageView view, ImageViewTarget target) {
        this.manager = manager;
        this.glide = manager.glide;
        this.model = model;
        this.options = options;
        this.listener = listener;
        this.thumbnailMultiplier = thumbnailMultiplier;
        this.view = new WeakReference<>(view);
        this.target = target;
        this.context = view.getContext();
    }

    /** The current request of {@code view}, or null. */
    static ImageRequest forView(View view) {
        Object tag = view.getTag(TAG_KEY);
        return tag instanceof ImageRequest ? (ImageRequest) tag : null;
    }

    /** Replaces the view's current request, shows the placeholder and starts once the size is known. */
    void begin() {
        ImageView imageView = view.get();
        ImageRequest previous = forView(imageView);
        imageView.setTag(TAG_KEY, this);
        if (previous != null && previous != this) {
            previous.cancel();
        }
        manager.track(this);
        if (model == null) {
            fail(new GlideException("Received null model", null));
            return;
        }
        target.onLoadStarted(drawable(options.getPlaceholderId()));
        if (!startIfSized(imageView)) {
            sizeWaiter = () -> {
                ImageView v = view.get();
                if (v != null && !cancelled && startIfSized(v)) {
                    removeSizeWaiter();
                }
                return true;
            };
            imageView.getViewTreeObserver().addOnPreDrawListener(sizeWaiter);
        }
    }

    /** Cancels the load and shows the placeholder instead of its result. */
    void clear() {
        cancel();
        ImageView imageView = view.get();
        if (imageView != null && forView(imageView) == this) {
            imageView.setTag(TAG_KEY, null);
        }
        target.onLoadCleared(drawable(options.getPlaceholderId()));
    }

    /** Stops the load: nothing more reaches the view or the listener. */
    private void cancel() {
        cancelled = true;
        removeSizeWaiter();
    }

    private void removeSizeWaiter() {
        ImageView imageView = view.get();
        if (sizeWaiter != null && imageView != null) {
            imageView.getViewTreeObserver().removeOnPreDrawListener(sizeWaiter);
        }
        sizeWaiter = null;
    }

    /** Starts the load if the view's size is known; tells whether it did. */
    private boolean startIfSized(ImageView imageView) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxDisplay = Math.max(metrics.widthPixels, metrics.heightPixels);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int width = dimension(imageView.getWidth(), params == null ? 0 : params.width,
                imageView.getPaddingLeft() + imageView.getPaddingRight(), maxDisplay);
        int height = dimension(imageView.getHeight(), params == null ? 0 : params.height,
                imageView.getPaddingTop() + imageView.getPaddingBottom(), maxDisplay);
        if (width <= 0 || height <= 0) {
            return false;
        }
        start(Math.max(1, Math.round(width * options.getSizeMultiplier())),
                Math.max(1, Math.round(height * options.getSizeMultiplier())));
        return true;
    }

    /** The laid-out size, else a fixed layout size, else the display for wrap_content; 0 if unknown. */
    private static int dimension(int viewSize, int paramSize, int padding, int maxDisplay) {
        if (viewSize > 0) {
            return viewSize - padding;
        }
        if (paramSize > 0) {
            return paramSize - padding;
        }
        if (paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return maxDisplay;
        }
        return 0;
    }

    /** Takes the image from the memory cache, or loads it on Glide's threads. */
    private void start(int width, int height) {
        String key = cacheKey(width, height);
        if (key != null && options.isMemoryCacheable()) {
            Bitmap cached = glide.memoryCache.get(key);
            if (cached != null) {
                deliver(new BitmapDrawable(context.getResources(), cached), DataSource.MEMORY_CACHE);
                return;
            }
        }
        glide.executor.execute(() -> run(width, height, key));
    }

    /** On a Glide thread: reads the data once, decodes the thumbnail if asked, then the image. */
    private void run(int width, int height, String key) {
        if (cancelled) {
            return;
        }
        try {
            Source source = fetch(model, width, height);
            // Glide's thumbnail(float) runs a second request at the smaller size, but this stub
            // decodes the thumbnail from the bytes already read for the full image, only when the
            // model gives bytes, and never puts it in the memory cache.
            if (thumbnailMultiplier > 0f && thumbnailMultiplier < 1f && source.data != null) {
                Bitmap thumb = decode(source.data, Math.max(1, Math.round(width * thumbnailMultiplier)),
                        Math.max(1, Math.round(height * thumbnailMultiplier)));
                if (thumb != null) {
                    Drawable thumbDrawable = new BitmapDrawable(context.getResources(), thumb);
                    glide.mainHandler.post(() -> deliverThumbnail(thumbDrawable));
                }
            }
            Drawable result;
            if (source.drawable != null) {
                result = source.drawable;
            } else {
                Bitmap bitmap = source.bitmap != null ? transform(source.bitmap, width, height)
                        : decode(source.data, width, height);
                if (bitmap == null) {
                    Drawable fallback = source.resourceId != 0 ? context.getDrawable(source.resourceId) : null;
                    if (fallback == null) {
                        throw new GlideException("Failed to decode an image from " + model, null);
                    }
                    result = fallback;
                } else {
                    if (key != null && options.isMemoryCacheable()) {
                        glide.memoryCache.put(key, bitmap);
                    }
                    result = new BitmapDrawable(context.getResources(), bitmap);
                }
            }
            Drawable ready = result;
            glide.mainHandler.post(() -> deliver(ready, source.dataSource));
        } catch (Exception | OutOfMemoryError e) {
            GlideException failure = e instanceof GlideException ? (GlideException) e
                    : new GlideException("Failed to load " + model, e);
            glide.mainHandler.post(() -> fail(failure));
        }
    }

    private void deliverThumbnail(Drawable thumbnail) {
        if (!cancelled && !complete) {
            target.onResourceReady(thumbnail);
        }
    }

    private void deliver(Drawable resource, DataSource dataSource) {
        if (cancelled) {
            return;
        }
        complete = true;
        // The stub always passes isFirstResource as true, even after a thumbnail was shown; Glide
        // passes false in that case.
        if (listener == null || !listener.onResourceReady(resource, model, target, dataSource, true)) {
            target.onResourceReady(resource);
        }
    }

    private void fail(GlideException e) {
        if (cancelled) {
            return;
        }
        complete = true;
        Log.w(TAG, "Load failed for " + model, e);
        Drawable error = drawable(options.getErrorId());
        if (error == null) {
            error = drawable(options.getPlaceholderId());
        }
        if (listener == null || !listener.onLoadFailed(e, model, target, true)) {
            target.onLoadFailed(error);
        }
    }

    private Drawable drawable(int resourceId) {
        return resourceId == 0 ? null : context.getDrawable(resourceId);
    }

    /** Memory cache key of this load at this size; null for models that are already images. */
    private String cacheKey(int width, int height) {
        if (model instanceof Bitmap || model instanceof Drawable || model instanceof byte[]) {
            return null;
        }
        return model.getClass().getName() + ':' + model + ':' + width + 'x' + height + ':' + options.getScaleType();
    }

    /** The model's data: bytes to decode, or a ready bitmap or drawable; a registered loader's model goes through its data. */
    private Source fetch(Object model, int width, int height) throws IOException, GlideException {
        ModelLoader<Object, ?> loader = glide.registry.loaderFor(model);
        if (loader != null) {
            Object data = loader.buildLoadData(model, width, height);
            if (data == null) {
                throw new GlideException("No data for " + model, null);
            }
            return fetch(data, width, height);
        }
        if (model instanceof Drawable) {
            return Source.ofDrawable((Drawable) model);
        }
        if (model instanceof Bitmap) {
            return Source.ofBitmap((Bitmap) model);
        }
        if (model instanceof byte[]) {
            return new Source((byte[]) model, DataSource.LOCAL, 0);
        }
        if (model instanceof Integer) {
            int id = (Integer) model;
            try (InputStream in = context.getResources().openRawResource(id)) {
                return new Source(readAll(in), DataSource.LOCAL, id);
            }
        }
        if (model instanceof File) {
            try (InputStream in = new FileInputStream((File) model)) {
                return new Source(readAll(in), DataSource.LOCAL, 0);
            }
        }
        if (model instanceof Uri) {
            return fetch((Uri) model);
        }
        if (model instanceof String) {
            String text = (String) model;
            Uri uri = Uri.parse(text);
            if (uri.getScheme() == null) {
                try (InputStream in = new FileInputStream(text)) {
                    return new Source(readAll(in), DataSource.LOCAL, 0);
                }
            }
            return fetch(uri);
        }
        throw new GlideException("No loader for a model of " + model.getClass().getName(), null);
    }

    private Source fetch(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return download(uri.toString());
        }
        String path = uri.getPath();
        if ("file".equalsIgnoreCase(scheme) && path != null && path.startsWith(ASSET_PREFIX)) {
            try (InputStream in = context.getAssets().open(path.substring(ASSET_PREFIX.length()))) {
                return new Source(readAll(in), DataSource.LOCAL, 0);
            }
        }
        InputStream opened = context.getContentResolver().openInputStream(uri);
        if (opened == null) {
            throw new IOException("Cannot open " + uri);
        }
        try (InputStream in = opened) {
            return new Source(readAll(in), DataSource.LOCAL, 0);
        }
    }

    /** Reads {@code url} from the disk cache if the strategy allows, else downloads it (and caches it). */
    private Source download(String url) throws IOException {
        DiskCacheStrategy strategy = options.getDiskCacheStrategy();
        boolean cacheable = strategy.isDataCacheable(DataSource.REMOTE);
        // Unlike Glide's size-bounded LRU disk cache, this one keeps a file per URL with no size
        // limit and never evicts anything; it stores only downloaded bytes, never decoded or
        // transformed results.
        File cached = new File(new File(context.getCacheDir(), "image_manager_disk_cache"),
                UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
        if (cacheable && cached.isFile()) {
            try (InputStream in = new FileInputStream(cached)) {
                return new Source(readAll(in), DataSource.DATA_DISK_CACHE, 0);
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(2500);
        connection.setReadTimeout(2500);
        byte[] data;
        try {
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                data = readAll(in);
            }
        } finally {
            connection.disconnect();
        }
        if (cacheable) {
            File parent = cached.getParentFile();
            File partial = new File(parent, cached.getName() + ".tmp");
            if (parent.isDirectory() || parent.mkdirs()) {
                try (OutputStream out = new FileOutputStream(partial)) {
                    out.write(data);
                }
                if (!partial.renameTo(cached)) {
                    partial.delete();
                }
            }
        }
        return new Source(data, DataSource.REMOTE, 0);
    }

    /** Decodes {@code data} sampled down towards the target size, then applies the scaling; null if not an image. */
    private Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        float scale = scale(bounds.outWidth, bounds.outHeight, width, height);
        int sample = 1;
        while (sample * 2 * scale <= 1f) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decode);
        return bitmap == null ? null : transform(bitmap, width, height);
    }

    /** The factor that brings the source to the target: covering it by default, fitting it for the fit scalings. */
    private float scale(int sourceWidth, int sourceHeight, int width, int height) {
        float widthScale = width / (float) sourceWidth;
        float heightScale = height / (float) sourceHeight;
        ImageView.ScaleType scaleType = options.getScaleType();
        boolean fit = scaleType == ImageView.ScaleType.FIT_CENTER || scaleType == ImageView.ScaleType.CENTER_INSIDE;
        return fit ? Math.min(widthScale, heightScale) : Math.max(widthScale, heightScale);
    }

    /** Applies centerCrop, fitCenter or centerInside for a target of {@code width} x {@code height}. */
    private Bitmap transform(Bitmap bitmap, int width, int height) {
        ImageView.ScaleType scaleType = options.getScaleType();
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            if (sourceWidth == width && sourceHeight == height) {
                return bitmap;
            }
            float scale = scale(sourceWidth, sourceHeight, width, height);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - sourceWidth * scale) / 2f, (height - sourceHeight * scale) / 2f);
            Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap cropped = Bitmap.createBitmap(width, height, config);
            new Canvas(cropped).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
            return cropped;
        }
        boolean fitCenter = scaleType == ImageView.ScaleType.FIT_CENTER;
        boolean centerInside = scaleType == ImageView.ScaleType.CENTER_INSIDE;
        if (!fitCenter && !centerInside) {
            return bitmap;
        }
        if (centerInside && sourceWidth <= width && sourceHeight <= height) {
            return bitmap;
        }
        float scale = scale(sourceWidth, sourceHeight, width, height);
        int scaledWidth = Math.max(1, Math.round(sourceWidth * scale));
        int scaledHeight = Math.max(1, Math.round(sourceHeight * scale));
        if (scaledWidth == sourceWidth && scaledHeight == sourceHeight) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** What fetch found: bytes with their origin (and resource id, for drawables that are not bitmaps), or a ready image. */
    private static final class Source {
        final byte[] data;
        final DataSource dataSource;
        final int resourceId;
        Bitmap bitmap;
        Drawable drawable;

        Source(byte[] data, DataSource dataSource, int resourceId) {
            this.data = data;
            this.dataSource = dataSource;
            this.resourceId = resourceId;
        }

        static Source ofBitmap(Bitmap bitmap) {
            Source source = new Source(null, DataSource.LOCAL, 0);
            source.bitmap = bitmap;
            return source;
        }

        static Source ofDrawable(Drawable drawable) {
            Source source = new Source(null, DataSource.LOCAL, 0);
            source.drawable = drawable;
            return source;
        }
    }
}
