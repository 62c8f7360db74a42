/*
 * Pairs the search criteria that select assets with a factory for the per-asset work that
 * AssetExport runs in parallel.
 */
package se.c2.migration;

import se.c2.business.entity.asset.Asset;
import se.c2.business.search.CustomFieldCriteriaCollection;

public interface AssetExportProcessor {
  CustomFieldCriteriaCollection filters();

  Runnable process(Asset asset);

}
