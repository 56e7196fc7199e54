package com.pelbetro.iworks.share

import com.bumptech.glide.load.model.GlideUrl

/**
 * Uses the URL without its query string as the cache key.
 */
class CacheKeyUrl(url: String) : GlideUrl(url) {
    /**
     * Only a key with exactly one "?" is cut; more than one leaves it whole.
     */
    override fun getCacheKey(): String {
        val key = super.getCacheKey()
        val ds = key.split("?")
        return when (ds.size) {
            2 -> ds[0]
            else -> key
        }
    }
}
