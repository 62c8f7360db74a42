package se.c2.business.entity.security.implementation;

import java.util.ArrayList;
import java.util.List;

import se.c2.business.entity.asset.family.Format;
import se.c2.util.resources.RM;

/**
 * An operation that hands assets out (advancedOrder, singleDirectDownload, selectionDirectDownload)
 * with the formats it offers per role and asset family: AssetOperation bundle, key
 * &lt;operation&gt;.&lt;role&gt;.&lt;family&gt; or, for every role, &lt;operation&gt;.&lt;family&gt;, a comma-separated list of
 * format codes whose first one is the default.
 */
public final class AssetOperation {

    private final String name;

    private AssetOperation(String name) {
        this.name = name;
    }

    /** The operation, or null when the bundle names it nowhere. */
    public static AssetOperation getInstance(String name) {
        return RM.getString("AssetOperation", name).equals("true") ? new AssetOperation(name) : null;
    }

    public List<Format> getFormats(String role, String family) {
        String codes = RM.getString("AssetOperation", name + "." + role + "." + family,
                RM.getString("AssetOperation", name + "." + family));
        List<Format> formats = new ArrayList<>();
        for (String code : codes.split(",")) {
            if (!code.trim().isEmpty()) {
                formats.add(new Format(code.trim()));
            }
        }
        return formats;
    }

    /** The first format offered, or null when none is. */
    public Format getDefaultFormat(String role, String family) {
        List<Format> formats = getFormats(role, family);
        return formats.isEmpty() ? null : formats.get(0);
    }
}
