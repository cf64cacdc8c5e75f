/*
 * Replacement for the file cache library's FileResponseCache (see README): a ResponseCache whose
 * entries are files, named by the subclass through getFile. capture wraps a content handler so that
 * the content it reads is first stored in the cache; sink reads and drops content (so that it is
 * captured).
 */
package com.google.android.filecache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ContentHandler;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FileResponseCache extends ResponseCache {

    /** The file that holds the content of uri, or null when it is not to be cached. */
    protected abstract File getFile(URI uri, String requestMethod, Map<String, List<String>> requestHeaders, Object cookie);

    @Override
    public CacheResponse get(URI uri, String requestMethod, Map<String, List<String>> requestHeaders) throws IOException {
        final File file = getFile(uri, requestMethod, requestHeaders, null);
        if (file == null || !file.isFile()) {
            return null;
        }
        return new CacheResponse() {
            @Override
            public Map<String, List<String>> getHeaders() {
                return Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 200 OK"));
            }

            @Override
            public InputStream getBody() throws IOException {
                return new FileInputStream(file);
            }
        };
    }

    /** Entries are written by capture alone. */
    @Override
    public CacheRequest put(URI uri, URLConnection connection) throws IOException {
        return null;
    }

    public static ContentHandler capture(final ContentHandler handler, final Object cookie) {
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                ResponseCache cache = ResponseCache.getDefault();
                if (cache instanceof FileResponseCache && !"file".equals(connection.getURL().getProtocol())) {
                    File file;
                    try {
                        file = ((FileResponseCache) cache).getFile(connection.getURL().toURI(), "GET",
                                Collections.<String, List<String>>emptyMap(), cookie);
                    } catch (URISyntaxException e) {
                        throw new IOException(e);
                    }
                    if (file != null) {
                        if (!file.isFile()) {
                            store(connection.getInputStream(), file);
                        }
                        return handler.getContent(file.toURI().toURL().openConnection());
                    }
                }
                return handler.getContent(connection);
            }
        };
    }

    public static ContentHandler sink() {
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                copy(connection.getInputStream(), null);
                return null;
            }
        };
    }

    private static void store(InputStream input, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File partial = new File(file.getPath() + ".part");
        copy(input, new FileOutputStream(partial));
        if (!partial.renameTo(file)) {
            partial.delete();
            throw new IOException("Unable to store " + file);
        }
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1;) {
                if (output != null) {
                    output.write(buffer, 0, n);
                }
            }
        } finally {
            input.close();
            if (output != null) {
                output.close();
            }
        }
    }
}
