/*
 * Builds text descriptions of an asset from lists of custom fields set in resources. The
 * constructors read ordered field ids for the tooltip (infoRow), the description (descRow) and the
 * info area (infoAreaRow), plus the GridInvisibleCustomFields setting. They gather every id once
 * into a combined list and fetch each list's labels from the custom field manager. Callers load
 * the combined ids onto assets, then render each asset as a plain tooltip, an HTML info block or a
 * list of description rows. Format labels are cached per instance on first lookup.
 */
package se.c2.web.results.actions.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.role.Role;
import se.c2.util.resources.RM;

public class AssetInformation {

	/**
	 * Labels keyed by custom field id for the tooltip, filled in the same step as
	 * tipsCustomFieldIds.
	 */
	private final Map<Integer, String> labelsTips = new HashMap<Integer, String>();
	private final List<Integer> tipsCustomFieldIds = new ArrayList<Integer>();

	private final Map<Integer, String> labelsInfo = new HashMap<Integer, String>();
	private final List<Integer> assetInfoCustomFieldIds = new ArrayList<Integer>();

	private final Map<Integer, String> labelsInfoArea = new HashMap<Integer, String>();
	private final List<Integer> infoAreaCustomFieldIds = new ArrayList<Integer>();

	private final Map<String, String> formats = new HashMap<String, String>();
	/**
	 * Every configured id in first-seen order, without duplicates; filled only while the object is
	 * constructed.
	 */
	private final List<Integer> assetCustomFieldIds = new ArrayList<Integer>();

	/**
	 * Ids from GridInvisibleCustomFields in token order; unlike the combined list, duplicates are
	 * not removed here.
	 */
	private final List<Integer> invisibleCustomFieldIds = new ArrayList<Integer>(5);
	private static Logger logger = LoggerFactory.getLogger(AssetInformation.class.getName());
	private static final String PERFORMANCE_TUNNING_PROPERTIES = "PerformanceTunning";

	/**
	 * The invisible ids are added first, so they lead the combined id list.
	 */
	public AssetInformation() {
		addInvisibleCustomFieldsIds();
		loadLabelsTips();
		loadLabelsInfo();
		loadLabelsInfoArea();
	}

	/**
	 * The tooltip and description lists load only when the page's PageGuiSettings value is exactly
	 * "true". Otherwise they stay empty, so showTips returns an empty string and
	 * showAssetInformation an empty list.
	 */
	public AssetInformation(String page) {
		addInvisibleCustomFieldsIds();
		if (RM.getString("PageGuiSettings", page + ".showToolTips").equals("true")) {
			loadLabelsTips();
		}
		if (RM.getString("PageGuiSettings", page + ".showThumbnailDescription").equals("true")) {
			loadLabelsInfo();
		}
		loadLabelsInfoArea();
	}

	/**
	 * Returns the internal list itself, so changes made by the caller affect this instance.
	 */
	public List<Integer> getAllCustomFieldsIds() {
		return assetCustomFieldIds;
	}

	public List<Integer> getInvCustomFields() {
		return invisibleCustomFieldIds;
	}

	public List<Integer> getAssetInfoCustomFieldIds() {
		return assetInfoCustomFieldIds;
	}

	/**
	 * Splits the setting on commas; for "12,x,7", 12 and 7 are added and the bad token "x" is
	 * logged, with parsing going on to the next token.
	 */
	private void addInvisibleCustomFieldsIds() {
		String cfIds = RM.getString(PERFORMANCE_TUNNING_PROPERTIES, "GridInvisibleCustomFields");
		StringTokenizer stoken = new StringTokenizer(cfIds, ",");
		Integer cfId = null;
		while (stoken.hasMoreTokens()) {
			try {
				cfId = new Integer(stoken.nextToken());
				if (assetCustomFieldIds.indexOf(cfId) < 0) {
					assetCustomFieldIds.add(cfId);
				}
				invisibleCustomFieldIds.add(cfId);
			} catch (NumberFormatException ex) {
				logger.error("Unable to retrieve all custom fields codes from " + PERFORMANCE_TUNNING_PROPERTIES
						+ ".properties, String: " + cfIds);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Builds one "label: value" line per tooltip field in configured order, joined by newlines
	 * with none at the end; a missing value prints as empty.
	 */
	public String showTips(Asset asset, Role role) {

		int total = tipsCustomFieldIds.size();
		StringBuilder sb = new StringBuilder();
		String info = labelsTips.get("AssetId");
		if (null != info) {

			sb.append(info);
			sb.append(" ");
			sb.append(asset.getAssetId());
			sb.append("\n");
		}

		// Example: ids [3, 5] with labels L3 and L5 and values a and b give "L3: a\nL5: b".
		if (total > 0) {
			for (int i = 0; i < total; i++) {
				Integer indexId = tipsCustomFieldIds.get(i);
				sb.append(labelsTips.get(indexId));
				String value = asset.getCustomFieldValueForList(indexId);
				if (value == null) {
					value = "";
				}
				sb.append(": ");
				sb.append(value);

				if (i < total - 1) {
					sb.append("\n");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Same layout as showTips but in HTML: labels in bold and rows separated by <br>. Values are
	 * HTML-escaped so their text shows literally; labels are not escaped.
	 */
	public String showInfoArea(Asset asset, Role role) {

		int total = infoAreaCustomFieldIds.size();
		StringBuilder sb = new StringBuilder();
		String info = labelsInfoArea.get("AssetId");
		if (null != info) {
			sb.append(info);
			sb.append(" ");
			sb.append(asset.getAssetId());
			sb.append("<br>");
		}
		if (total > 0) {
			for (int i = 0; i < total; i++) {
				Integer indexId = infoAreaCustomFieldIds.get(i);
				sb.append("<b>").append(labelsInfoArea.get(indexId)).append("</b>");
				String value = asset.getCustomFieldValueForList(indexId);
				if (value == null) {
					value = "";
				}
				sb.append(": ");
				sb.append(StringEscapeUtils.escapeHtml(value));

				if (i < total - 1) {
					sb.append("<br>");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns one "label: value" row per description field in configured order; values are not
	 * escaped, and rows stay separate rather than joined.
	 */
	public List<String> showAssetInformation(Asset asset) {
		List<String> rows = new ArrayList<>();
		String value;

		int i = 0;

		String info = labelsInfo.get("AssetId");
		if (null != info) {
			info = info + " " + asset.getAssetId();
			rows.add(info);
		}

		for (Integer assetInfoCustomFieldId : assetInfoCustomFieldIds) {
			Integer indexId = assetInfoCustomFieldId;
			info = labelsInfo.get(indexId);

			value = asset.getCustomFieldValueForList(indexId);
			if (value == null) {
				value = "";
			}
			info = info + ": "
					+ value;

			rows.add(info);
		}
		return rows;
	}

	/**
	 * Reads infoRow.total (default 0) and the keys infoRow_1 to infoRow_n. Integer.decode accepts
	 * decimal, 0x hex or leading-zero octal, and a non-numeric entry throws NumberFormatException
	 * out of the constructor.
	 */
	private void loadLabelsTips() {
		int total = Integer.parseInt(RM.getString("Lists", "infoRow.total", "0"));
		for (int i = 1; i <= total; i++) {
			String label = RM.getString("Lists", "infoRow_" + i);
			Integer cfCode = Integer.decode(label);
			tipsCustomFieldIds.add(cfCode);
			if (assetCustomFieldIds.indexOf(cfCode) < 0) {
				assetCustomFieldIds.add(cfCode);
			}
		}
		// Labels are fetched in one call for the whole list, after all ids are collected.
		labelsTips.clear();
		labelsTips.putAll(AirportContext.context().getCustomFieldManager().getCustomFieldLabels(tipsCustomFieldIds));
	}

	/**
	 * Same pattern with the infoAreaRow keys; both constructors load this list.
	 */
	private void loadLabelsInfoArea() {
		int total = Integer.parseInt(RM.getString("Lists", "infoAreaRow.total", "0"));
		for (int i = 1; i <= total; i++) {
			String label = RM.getString("Lists", "infoAreaRow_" + i);
			Integer cfCode = Integer.decode(label);
			infoAreaCustomFieldIds.add(cfCode);
			if (assetCustomFieldIds.indexOf(cfCode) < 0) {
				assetCustomFieldIds.add(cfCode);
			}
		}

		labelsInfoArea.clear();
		labelsInfoArea
				.putAll(AirportContext.context().getCustomFieldManager().getCustomFieldLabels(infoAreaCustomFieldIds));
	}

	/**
	 * Same pattern with the descRow keys, feeding showAssetInformation.
	 */
	private void loadLabelsInfo() {
		String label = "";
		int total = Integer.parseInt(RM.getString("Lists", "descRow.total", "0"));
		for (int i = 1; i <= total; i++) {
			label = RM.getString("Lists", "descRow_" + i);
			Integer cfCode = Integer.decode(label);
			assetInfoCustomFieldIds.add(cfCode);
			if (assetCustomFieldIds.indexOf(cfCode) < 0) {
				assetCustomFieldIds.add(cfCode);
			}
		}
		labelsInfo.clear();
		labelsInfo.putAll(AirportContext.context().getCustomFieldManager().getCustomFieldLabels(assetInfoCustomFieldIds));
	}

	/**
	 * Looks up "<format>_format" in FamilyFormats and caches only found values; a missing entry
	 * yields "" and is looked up again on the next call.
	 */
	public String getAssetFormat(String format) {
		String formatLabel = formats.get(format);
		if (formatLabel == null) {
			formatLabel = RM.getString("FamilyFormats", format + "_format");
			if (formatLabel != null) {
				formats.put(format, formatLabel);
			} else {
				formatLabel = "";
			}
		}
		return formatLabel;
	}
}
