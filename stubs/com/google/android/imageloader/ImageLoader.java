/*
 * Replacement for the image loader library's ImageLoader (see README): loads images from file: and
 * http: URLs on a pool of taskLimit threads, decodes them through the bitmap handler, keeps bitmaps
 * in memory up to cacheSize bytes, and answers the callback on the handler's thread (the main
 * looper when no handler is given). The prefetch handler is taken for prefetching, which no caller
 * asks for.
 */
package com.google.android.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.net.ContentHandler;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    public interface Callback {
        void onImageLoaded(ImageView view, String url);

        void onImageLoaded(Bitmap bitmap, String url);

        void onImageError(ImageView view, String url, Throwable error);
    }

    private final ExecutorService executor;
    private final URLStreamHandlerFactory streamFactory;
    private final ContentHandler bitmapHandler;
    private final long cacheSize;
    private final Handler handler;
    private final LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);

    public ImageLoader(int taskLimit, URLStreamHandlerFactory streamFactory, ContentHandler bitmapHandler,
            ContentHandler prefetchHandler, long cacheSize, Handler handler) {
        this.executor = Executors.newFixedThreadPool(taskLimit);
        this.streamFactory = streamFactory;
        this.bitmapHandler = bitmapHandler != null ? bitmapHandler : new BitmapContentHandler();
        this.cacheSize = cacheSize;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /**
     * Loads the image of url and hands it to the callback. When keepInMemory is true, the bitmap is
     * kept in the memory cache and later binds of the same url are answered from it.
     */
    public void bind(final String url, final Callback callback, final boolean keepInMemory) {
        if (url == null || callback == null) {
            throw new NullPointerException("url and callback are required");
        }
        final Bitmap cached = keepInMemory ? cached(url) : null;
        if (cached != null) {
            handler.post(new Runnable() {
                public void run() {
                    callback.onImageLoaded(cached, url);
                }
            });
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                try {
                    final Bitmap bitmap = (Bitmap) bitmapHandler.getContent(open(url).openConnection());
                    if (keepInMemory) {
                        keep(url, bitmap);
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onImageLoaded(bitmap, url);
                        }
                    });
                } catch (final Throwable error) {
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onImageError(null, url, error);
                        }
                    });
                }
            }
        });
    }

    private URL open(String url) throws java.net.MalformedURLException {
        if (streamFactory != null) {
            URLStreamHandler streamHandler = streamFactory.createURLStreamHandler(new URL(url).getProtocol());
            if (streamHandler != null) {
                return new URL(null, url, streamHandler);
            }
        }
        return new URL(url);
    }

    private synchronized Bitmap cached(String url) {
        return bitmaps.get(url);
    }

    private synchronized void keep(String url, Bitmap bitmap) {
        bitmaps.put(url, bitmap);
        long size = 0;
        for (Bitmap b : bitmaps.values()) {
            size += b.getByteCount();
        }
        // Drops the least recently used bitmaps until the rest fit in the cache size.
        for (Iterator<Map.Entry<String, Bitmap>> it = bitmaps.entrySet().iterator(); size > cacheSize && it.hasNext();) {
            size -= it.next().getValue().getByteCount();
            it.remove();
        }
    }
}
