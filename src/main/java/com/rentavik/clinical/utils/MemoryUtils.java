/*
 * Two static helpers: one reports whether Universal Image Loader already holds an image for a URL
 * in memory or on disk, and the other estimates how much more heap the process may still use, in
 * megabytes.
 */
package com.rentavik.clinical.utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

public class MemoryUtils {

    public static boolean hasCacheForURL(String url) {
        boolean hasCache = false;

        List<String> memCache = MemoryCacheUtils.findCacheKeysForImageUri(url,
                ImageLoader.getInstance().getMemoryCache());
        if (!memCache.isEmpty()) {
            hasCache = true;
        }

        // Now, let's check the disc cache
        if (hasCache == false) {
            // The disk cache is searched only on a memory miss, and a path found there counts only
            // if the file still exists.
            File discCache = DiskCacheUtils.findInCache(url,
                    ImageLoader.getInstance().getDiskCache());
            if (discCache != null) {
                hasCache = discCache.exists();
            }
        }

        return hasCache;
    }

    public static double getFreeMemoryInMB() {
        double mb = 1024d * 1024d;
        // get your memory info from Runtime
        double total_heap_size = Runtime.getRuntime().totalMemory();
        double free_heap_size = Runtime.getRuntime().freeMemory();
        double max_heap_size = Runtime.getRuntime().maxMemory();

        double amt_of_free_mem;
        if (max_heap_size == total_heap_size) {
            amt_of_free_mem = free_heap_size;
        } else {
            // Heap not yet claimed from the system plus the free part of what is claimed; for
            // example max 256 MB, total 64 MB and free 16 MB give 256 - 64 + 16 = 208 MB.
            amt_of_free_mem = max_heap_size - total_heap_size
                    + free_heap_size;
        }
        return amt_of_free_mem / mb;
    }
}
