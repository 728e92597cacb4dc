// Stand-in for OkGo (com.lzy.okgo), not served here: the called API only, handing the real work to OkHttp.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE,
    /** The last good answer to the same request goes to onCacheSuccess, then the request is made. */
    FIRST_CACHE_THEN_REQUEST
}
