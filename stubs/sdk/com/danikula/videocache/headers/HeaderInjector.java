// Stand-in for AndroidVideoCache (com.danikula.videocache), which no registry serves: extra request headers.
package com.danikula.videocache.headers;

import java.util.Map;

public interface HeaderInjector {

    /** Headers to send when the source at url is fetched. */
    Map<String, String> addHeaders(String url);
}
