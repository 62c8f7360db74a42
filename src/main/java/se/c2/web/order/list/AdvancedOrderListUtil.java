/*
 * Builds option lists for an advanced order form from the CustomOrder and Lists resource bundles
 * read through RM. The constructor loads transformable file types, row colours and media
 * resolution pairs once, and the getters then return those same lists. Format labels, convertible
 * formats and custom column ids are looked up again on each call, from keys built out of the
 * arguments.
 */
package se.c2.web.order.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

import se.c2.business.entity.asset.family.Format;
import se.c2.business.entity.security.implementation.AssetOperation;
import se.c2.util.resources.RM;

public class AdvancedOrderListUtil  {

	/**
	 * Parallel with mediaValues: the label at index i belongs to the value at the same index,
	 * because both are appended together.
	 */
	private List<String> mediaLabels;
    private List<String> mediaValues;
    private List<String> transformableAssetTypes;
    private final List<String> rowColors;

    public AdvancedOrderListUtil()
	{
        loadTransfomableFileTypes();
        rowColors = getRowColors();
        loadMediaResolution();
	}

    /**
     * Reads unitLabel.0, unitLabel.1 and so on until the first key that is null or empty, so the
     * numbering must have no gaps: with labels at 0, 1 and 3, only the first two are returned.
     */
    public static List<String> getUnits(){
        List<String> units = new ArrayList<>();

        String label = "";
        boolean exists = true;
        int i = 0;

        while(exists){
            label = RM.getString("CustomOrder", "unitLabel."+i);
            if(label!=null && !label.isEmpty()){
                units.add(label);
            }
            else{
                exists = false;
            }

            i+=1;
        }

        return units;
    }

    private void loadMediaResolution(){
		mediaLabels = new ArrayList<>();
		mediaValues = new ArrayList<>();

		int i = 0;
		String mediaLabel;
		String mediaValue;
		// Each mediaResolution.N entry holds alternating label and value tokens separated by
		// commas, so its token count must be even; a,1,b,2 yields the pairs (a,1) and (b,2).
		// Reading stops at the first missing or empty index.
		String medias = RM.getString("CustomOrder", "mediaResolution."+i);

		while(medias!=null && !medias.isEmpty()){
			StringTokenizer mediasTokenizer = new StringTokenizer(medias, ",");

			while (mediasTokenizer.hasMoreTokens()) {

				mediaLabel = mediasTokenizer.nextToken();
				mediaValue = mediasTokenizer.nextToken();

				if(!mediaLabel.isEmpty() && !mediaValue.isEmpty()){
					mediaLabels.add(mediaLabel);
					mediaValues.add(mediaValue);
				}
			}

			i++;
			medias = RM.getString("CustomOrder", "mediaResolution."+i);
		}
	}

    /**
     * Returns the list built by the constructor rather than a copy, so a caller's changes are seen
     * by every later caller of this instance.
     */
    public List<String> getMediaResolutionValues(){
        return this.mediaValues;
    }

    public List<String> getMediaResolutionLabels(){
        return this.mediaLabels;
    }

	public String[] getFormatsLabels(List<String> formats, String propertiesFile){

	    String[] formatLabels = new String[formats.size()];

	    for(int i=0; i<formatLabels.length; i++){
            // A format without its own format.label key gets an empty string, so the result has
            // one entry per input format, in the same order.
            formatLabels[i] = RM.getString(propertiesFile, "format.label." + formats.get(i),"");
        }

        return formatLabels;
    }

    public String[] getFormatsLabelsFromFormats(List<Format> formats, String propertiesFile){
	    List<String> formatStrings = new ArrayList<>(formats.size());

	    for(Format format : formats){
	        formatStrings.add(format.getFormat());
        }

        return getFormatsLabels(formatStrings, propertiesFile);
    }

    private void loadTransfomableFileTypes(){
        // split keeps any spaces around the commas, and isPhotoShopConvertible compares exact
        // strings, so a type listed as " tif" does not match "tif".
        transformableAssetTypes = new ArrayList<>(Arrays.asList(RM.getString("CustomOrder", "assetFileType").split(",")));
    }

	public boolean isPhotoShopConvertible(String type){
        return transformableAssetTypes.contains(type);
	}

	public List<Format> getFormats(String role, String familyName){
        // Stays null when no advancedOrder operation is found, so callers must check for null
        // rather than for an empty list.
        List<Format> formats = null;
        AssetOperation assetOperation = AssetOperation.getInstance("advancedOrder");

        if(assetOperation!=null) {
            formats = assetOperation.getFormats(role, familyName);
        }

        return formats;
    }

    public List<String> getFormatForConvertible(String media, String fileType){
        List<String> formats = new ArrayList<>();
        String formatId;
        String formatValue;
        String tokenizedFormats;

        tokenizedFormats = RM.getString("CustomOrder", "mediaFormat."+media);

        if(StringUtils.isNotEmpty(tokenizedFormats)) {
            StringTokenizer formatsTokenizer = new StringTokenizer(tokenizedFormats, ",");

            while (formatsTokenizer.hasMoreTokens()) {
                formatId = formatsTokenizer.nextToken();
                // Each token of mediaFormat.<media> names another key. Only the text after the
                // first comma of that key's value is kept, so x,jpg gives jpg, and a value with no
                // comma is kept whole because indexOf returns -1.
                formatValue = RM.getString("CustomOrder", formatId.trim());
                formatValue = formatValue.trim();
                if (!formatValue.isEmpty()) {
                    formats.add(formatValue.substring(formatValue.indexOf(',') + 1));
                }
            }
        }

        // Falls back to the given file type when the media has no configured formats; an empty
        // file type leaves the list empty.
        if(formats.isEmpty() && !fileType.isEmpty()){
            formats.add(fileType);
        }

        return formats;
    }

    public List<Integer> getCustomFieldsIds(){
        List<Integer> columns = new ArrayList<>();
        Integer columnIdInt;
        String columnIds = RM.getString("Lists", "orderCustom.columns");

        if(!columnIds.isEmpty()) {
            StringTokenizer columnsIdsTokenizer = new StringTokenizer(columnIds, ",");

            while (columnsIdsTokenizer.hasMoreTokens()) {
                String columnId = columnsIdsTokenizer.nextToken();
                // Integer.decode also accepts hex and octal forms, so 0x10 and 020 both give 16,
                // while a token with spaces around it throws NumberFormatException.
                columnIdInt = Integer.decode(columnId);
                columns.add(columnIdInt);
            }
        }

        return  columns;
    }

    private List<String> getRowColors(){
        return new ArrayList<>(Arrays.asList(RM.getString("Lists", "orderCustomColors").split(",")));
    }

    public List<String> getColors() {
        return rowColors;
    }
}
