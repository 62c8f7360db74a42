package se.c2.web.tags;

import com.google.common.base.Strings;
import com.google.common.html.HtmlEscapers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.role.Role;
import se.c2.business.selection.SelectionResultSet;
import se.c2.business.util.BusinessConstants;
import se.c2.engine.Engine;
import se.c2.util.resources.RM;

/**
 * Displays the given list of assets as a thumbnail list (the same as in borse
 * selection).
 * <p>
 * Usually subclasses should be used, since the way each asset information is
 * displayed itself depends on what is being displayed (esp. regarding buttons)
 * and what user is viewing the list (esp. regarding link security).
 * <p>
 * Users of subclasses should do as little as possible (preferrably nothing). In
 * particular you should <b>not</b> write HTML: the tag implementation is
 * responsible for this.
 */
@SuppressWarnings("serial")
public class ThumbnailAssetList extends TagSupport {

    // Attributes
    private SelectionResultSet assets;
    /** True if user should be able to edit filenames. False by default. */
    private boolean editableFileName = false;
    /**
     * Turned on only by a "yes" value under listName.displayAssetId in the properties file;
     * doStartTag sets it on every use.
     */
    private boolean displayAssetId = false;
    private String listName = "";
    private String propertiesFile = "Lists";
    /**
     * Name of tag controller to which fileNameEvents relate. Defaults to an
     * empty string.
     */
    protected String controllerName = "";

    /**
     * Paired by index with fileNameMethods: the k-th event calls the k-th method.
     */
    private final List<String> fileNameEvents = new ArrayList<>();

    private final List<String> fileNameMethods = new ArrayList<>();
    /** A list with pairs. First element is id, second is label. */
    private List<List<String>> assetFields = new ArrayList<>();
    private final List<Integer> fieldIds = new ArrayList<>();
    private Map<Integer, String> cfLabels = new HashMap<>();

    /**
     * Set assets to display.
     */
    public void setAssets(SelectionResultSet assets) {
        this.assets = assets;
    }

    /**
     * Name of list. Affects what text will be displayed.
     */
    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setPropertiesFile(String propFile) {
        propertiesFile = propFile;
    }

    public String getPropertiesFile() {
        return propertiesFile;
    }

    /**
     * Signal whether or not the filename can be edited. This ends up specifying
     * whether or not it is displayed normally, or in an editable text box.
     * 
     * @param editable
     *            "yes" for yes and anything else for no.
     */
    public void setEditableFileName(String editable) {
        // Only the exact, case-sensitive string "yes" enables editing; "Yes" or "true" leave the
        // file name read-only.
        editableFileName = editable.equals("yes");
    }

    /**
     * Set name of controller tag, if any, to which file name events should
     * apply.
     * 
     */
    public void setControllerName(String controllerName) {
        this.controllerName = controllerName;
    }

    /**
     * Set javascript file name events, if any. TODO: It would be good to have
     * some way of documenting the formats sorted out for the <code>fileName</code>
     * fields.
     * 
     */
    public void setFileNameEvents(String events) {
        // Each call replaces the existing events. For example, "onchange;onblur" adds two
        // events, and String.split drops trailing empty entries, so "onchange;" adds one.
        fileNameEvents.clear();
        if (!Strings.isNullOrEmpty(events)) {
            fileNameEvents.addAll(Arrays.asList(events.split(";")));
        }
    }

    /**
     * Set file name methods, if any. TODO: It would be good to have some way of
     * documenting the formats sorted out for the <code>fileName</code>
     * fields.
     * 
     */
    public void setFileNameMethods(String methods) {
        fileNameMethods.clear();
        if (!Strings.isNullOrEmpty(methods)) {
            fileNameMethods.addAll(Arrays.asList(methods.split(";")));
        }
    }

    public String getListName() {
        return listName;
    }

    @Override
    public int doStartTag() {
        // The page's writer stays open: the page goes on after the tag.
        final JspWriter out = pageContext.getOut();
        try {
            HttpSession session = pageContext.getSession();

            Role role = null;
            Engine engine = (Engine) session.getAttribute("engine");
            if (engine != null) {
                String roleValue = engine.getRole();
                role = AirportContext.context().getRoleManager()
                        .getRoleInstance(roleValue);
            }

            String style = RM.getString(propertiesFile, listName + ".elementSyle");
            if (style.isEmpty()) {
                style = "elementList";
            }
            // Only an exact "yes" switches the asset id row on; anything else switches it off.
            displayAssetId = RM.getString(propertiesFile, listName + ".displayAssetId").equals("yes");
            displayAssetList(out);
            
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // The tag writes all its output itself, so any body inside the tag in the page is never
        // evaluated.
        return SKIP_BODY;
    }

    private void displayAssetList(JspWriter out) throws IOException {
        int i = 0, assetNumber = 0;
        String rowColor;
        String[] colors = getRowColors();
        // getCustomFields must run first because it fills fieldIds, which the label lookup below
        // and loadCustomFields both read.
        this.assetFields = getCustomFields();
        cfLabels = AirportContext.context().getCustomFieldManager()
                .getCustomFieldLabels(fieldIds);

        out.println("<TABLE name=\"AssetList\" width=\"100%\" border=\"0\" "
                + "cellspacing=\"0\" cellpadding=\"0\">");
        for (Asset a: assets.getAssets()) {
            a.loadCustomFields(fieldIds);
            // Row colours repeat in a cycle. With two colours, rows 0, 2, 4 get colors[0] and rows
            // 1, 3 get colors[1]. listName.totalColors must be at least 1, or the modulo divides
            // by zero.
            rowColor = colors[(i % colors.length)];

            out.println("<TR valign=\"middle\">");

            out.println(" <TD>&nbsp;</TD>");

            // Image
            out.println(" <TD width=\"120\" bgcolor=\"" + rowColor
                    + "\" align=\"center\">");
            displayThumbnail(a, out);
            out.println(" </TD>");

            out.println(" <TD width=\"20\" bgcolor=\"" + rowColor + "\" >");
            // assetNumber is 0-based and equal to i. Subclasses use it to tie buttons to the
            // assetName_N and assetId_N inputs of the same row.
            displayButtons(assetNumber, out);
            out.println(" </TD>");

            // information
            out.println(" <TD bgcolor=\"" + rowColor + "\" >");
            displayAssetInformation(a, assetNumber, out);
            out.println(" </TD>");

            // filetype
            out.println(" <TD bgcolor=\"" + rowColor + "\" >&nbsp;</TD>");

            // column
            out.println(" <TD bgcolor=\"" + rowColor + "\" >");
            displayMoreColumns(out);
            out.println(" </TD>");

            out.println(" <TD>&nbsp;</TD>");

            out.println("</TR>");
            assetNumber++;
            i++;
        }
        out.println("</TABLE>");
    }

    /**
     * Display asset thumbnail.
     * 
     * @param asset
     *            The asset for which the thumbnail should be displayed.
     * @param out
     *            Writer for output
     * @throws IOException
     *             On I/O errors.
     */
    protected void displayThumbnail(Asset asset, JspWriter out)
            throws IOException {
        // The thumbnail URL is built from the asset id and size, e.g. asset 42 gives
        // DocumentInspectorControl/42/thumb_f9.
        int assetId = asset.getAssetId(), imageSize = 9;
        
        out.println("<TABLE name=\"PreviewImageTable\" border=\"0\" "
                + "cellspacing=\"0\" cellpadding=\"0\">");
        out.println(" <TR>");
        out.println("   <TD>");
        out.println("     <img src=\"DocumentInspectorControl/" + assetId + "/"
                + "thumb_f" + imageSize + "\"" + " border=\"0\">");
        out.println("   </TD>");
        out.println(" </TR>");
        out.println("</TABLE>");
    }

    /**
     * Display buttons.
     * <p>
     * In this basic implementation, nothing is shown.
     * 
     * @param assetNumber
     *            The asset number.
     * @param out
     *            Writer for output
     * @throws IOException
     *             On I/O errors.
     */
    protected void displayButtons(int assetNumber, JspWriter out)
            throws IOException {
        out.println("&nbsp;");
    }

    /**
     * Display asset information.
     * 
     * @param asset
     *            The asset whose information should be displayed.
     * @param assetNumber
     *            The asset number.
     * @param out
     *            Writer for output
     * @throws IOException
     *             On I/O errors.
     */
    protected void displayAssetInformation(Asset asset, int assetNumber,
            JspWriter out) 
            throws IOException {

        out.println("<TABLE name=\"AssetInformationTable\" border=\"0\" "
                + "cellspacing=\"0\" cellpadding=\"0\">");
        out.println(" <TR height=\"5\"><TD>&nbsp;</TD></TR>");

        for (List<String> assetField: assetFields) {

            out.println(" <TR>");

            /* Set label and value for custom field. */
            Integer customFieldId = new Integer(assetField.get(0));
            String customFieldLabel;
            // A one-element entry has no label in the properties file, so the label from the
            // custom field manager is used instead.
            if (assetField.size() != 1) {
                customFieldLabel = assetField.get(1);
            } else {
                customFieldLabel = cfLabels.get(customFieldId);
            }

            out.println("   <TD align=\"right\">");
            out.println(customFieldLabel + ":&nbsp;");
            out.println("   </TD>");
            out.println("   <TD>&nbsp;</TD>");
            String value = asset.getCustomFieldValueForList(customFieldId);
            // A missing value becomes &nbsp; so the cell still renders, or empty in the editable
            // file name input. Real values are HTML-escaped because they are written both as
            // text and inside the value="..." attribute.
            if (value == null) {
                value = (customFieldId.equals(BusinessConstants.FILE_NAME) && editableFileName)
                        ? "" : "&nbsp;";
            } else {
                value = HtmlEscapers.htmlEscaper().escape(value);
            }
            out.println("   <TD align=\"left\">");
            // Only the file name field becomes a text input, and only when editing was enabled
            // with "yes".
            if (customFieldId.equals(BusinessConstants.FILE_NAME)
                    && editableFileName) {
                out.println("<input type=\"text\" name=\"assetName_"
                        + assetNumber + "\" value=\"" + value + "\" ");
                // The loop is driven by fileNameEvents, so fileNameMethods needs at least as many
                // entries. For example, events "onchange" and methods "nameChanged" with
                // controller "ctrl" on row 3 give onchange="ctrl.nameChanged(3);".
                for (int k = 0; k < fileNameEvents.size(); k++) {
                    out.print(" " + fileNameEvents.get(k) + "=\""
                            + controllerName + "." + fileNameMethods.get(k)
                            + "(" + assetNumber + ");\" ");
                }
                out.println(">");
            } else {
                out.println(value);
            }
            out.println("   </TD>");

            out.println(" </TR>");
        }

        // Optional asset id row, then the hidden asset id field.
        int valueAssetId = asset.getAssetId();
        if (displayAssetId) {

            out.println(" <TR>");

            String assetIdLabel = RM.getString (propertiesFile, "assetIdLabel");
            if (assetIdLabel.isEmpty()) {
                assetIdLabel = "Asset Id";
            }
            out.println("   <TD align=\"right\">");
            out.println(assetIdLabel + ":&nbsp;");
            out.println("   </TD>");
            out.println("   <TD>&nbsp;</TD>");
            out.println("   <TD align=\"left\">");
            out.println(valueAssetId + "");
            out.println("   </TD>");
            out.println(" </TR>");
        }
        // The hidden id is written on every row, whether or not the id row is shown. Its assetId_N
        // name pairs it with assetName_N.
        out.println("   <INPUT type=\"Hidden\" name=\"assetId_" + assetNumber
                + "\" value=\"" + valueAssetId + "\">");

        // Subclass rows go inside the information table, after the fields and before the closing
        // spacer row.
        displayMoreRows(assetNumber, out);

        out.println(" <TR height=\"5\"><TD>&nbsp;</TD></TR>");
        out.println("</TABLE>");
    }

    /**
     * Show more rows as necessary.
     * <p>
     * This base implementation doesn't do anything.
     * 
     */
    protected void displayMoreRows(int assetNumber, JspWriter out)
            throws IOException {
    }

    /**
     * Show more columns as necessary.
     * <p>
     * This base implementation doesn't do anything.
     * 
     */
    protected void displayMoreColumns(JspWriter out) {
    }

    /**
     * Reads listName.total entries named listName.field.0 to listName.field.(total-1). Each entry
     * is "id" or "id,label", e.g. "12" or "12,Title". Labels cannot contain commas, and any token
     * after the label is ignored. A non-numeric total or id throws NumberFormatException, and an
     * empty entry throws NoSuchElementException.
     */
    private List<List<String>> getCustomFields() {
        List<List<String>> fields = new ArrayList<>();

        String total = RM.getString(propertiesFile, listName + ".total");

        int tot = Integer.parseInt(total);
        fieldIds.clear();
        for (int i = 0; i < tot; i++) {
            List<String> v = new ArrayList<>();
            String field = RM.getString(propertiesFile, listName + ".field." + i);
            StringTokenizer st = new StringTokenizer(field, ",");
            String fieldId = st.nextToken();
            v.add(fieldId);
            // fieldIds is cleared at the start of each call and refilled here.
            fieldIds.add(new Integer(fieldId));
            if (st.hasMoreElements()) {
                String fieldLabel = st.nextToken();
                v.add(fieldLabel);
            }

            fields.add(v);
        }
        return fields;
    }

    /**
     * Reads listName.totalColors and then listName.color.0 to listName.color.(n-1). A non-numeric
     * count throws NumberFormatException.
     */
    private String[] getRowColors() {
        String countColors = RM.getString(propertiesFile, listName + ".totalColors");
        String[] colors = new String[Integer.parseInt(countColors)];
        for (int i = 0; i < Integer.parseInt(countColors); i++) {

            colors[i] = RM.getString(propertiesFile, listName + ".color." + i);
        }
        return colors;
    }
}
