// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache), which no registry
// serves. No local proxy runs here: getProxyUrl hands back the cached file's URI when the source is
// already in the cache directory, else the original URL, and then fills the cache in the background
// (with the injected headers) so that a later call finds the file (own code).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.danikula.videocache.headers.HeaderInjector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands back the original URL for an uncached source and queues one background download of it into
 * the cache directory, with the injector's headers, unless that URL is already being fetched; the
 * data goes to a .download file that is renamed on success, so only a later call gets the cached
 * file's URI, whereas the library returns a local proxy URL that caches while it streams.
 */
public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final HeaderInjector headerInjector;
    private final Md5FileNameGenerator nameGenerator = new Md5FileNameGenerator();
    private final ExecutorService fetcher = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "video-cache-fill");
        thread.setDaemon(true);
        return thread;
    });
    private final Set<String> fetching = Collections.synchronizedSet(new HashSet<String>());

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.headerInjector = builder.headerInjector;
    }

    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File cached = new File(cacheRoot, nameGenerator.generate(url));
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        if (!fetcher.isShutdown() && fetching.add(url)) {
            fetcher.execute(() -> fill(url, cached));
        }
        return url;
    }

    public void shutdown() {
        fetcher.shutdownNow();
    }

    private void fill(String url, File target) {
        File partial = new File(target.getPath() + ".download");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (headerInjector != null) {
                Map<String, String> headers = headerInjector.addHeaders(url);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (connection.getResponseCode() / 100 == 2) {
                cacheRoot.mkdirs();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new java.io.InterruptedIOException("cache server shut down");
                        }
                        out.write(buffer, 0, read);
                    }
                }
                partial.renameTo(target);
            }
            connection.disconnect();
        } catch (Exception e) {
            android.util.Log.w("HttpProxyCacheServer", "caching " + url + " failed: " + e);
        } finally {
            partial.delete();
            fetching.remove(url);
        }
    }

    public static final class Builder {

        private File cacheRoot;
        private HeaderInjector headerInjector;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            this.cacheRoot = new File(base, "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder headerInjector(HeaderInjector headerInjector) {
            this.headerInjector = headerInjector;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
