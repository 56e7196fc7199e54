package com.alnonor.frame.glide

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

/**
 * Manifest parsing is disabled, so only this module's options apply and no Glide modules are read
 * from the manifest.
 */
class CustomGlideModule : AppGlideModule() {
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            /*
             * opens ARGB_8888 for transparency, otherwise RGB_565
			 * RGB_565表示每个像素在内存中占用2个字节空间
			 * ARGB_8888表示每个像素在内存中占用4个字节空间,质量更高,但同时消耗内存和磁盘资源
			 */
            .format(DecodeFormat.PREFER_RGB_565)
            //加载原始尺寸
            .override(Integer.MIN_VALUE)
        // These options are defaults and apply to every request that does not set its own.
        builder.setDefaultRequestOptions(requestOptions)

        //设置磁盘缓存大小和路径
        val cachePath = "${(context.externalCacheDir ?: context.cacheDir).path}/image"
        // The disk cache is capped at 500 MB under the "image" folder of the external cache
        // directory (or the internal cache directory when external storage is unavailable),
        // and the memory cache at 20 MB.
        builder.setDiskCache(DiskLruCacheFactory(cachePath, 500 * 1024 * 1024.toLong()))
        //设置内存缓存大小
        builder.setMemoryCache(LruResourceCache((1024 * 1024 * 20).toLong()))
    }
}
