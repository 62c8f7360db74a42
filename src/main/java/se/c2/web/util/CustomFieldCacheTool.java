package se.c2.web.util;

import se.c2.util.cache.CacheFactory;

/**
 * Drops what the pages keep of custom fields, so that edited fields and values are read again.
 */
public final class CustomFieldCacheTool {

    private CustomFieldCacheTool() {
    }

    public static void clearAll() {
        CacheFactory.clearCache("CustomField");
        CacheFactory.clearCache("WebCustomField");
    }
}
