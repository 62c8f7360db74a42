package se.c2.web.directdownload.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.family.Format;
import se.c2.business.entity.security.implementation.AssetOperation;
import se.c2.business.entity.user.role.Role;
import se.c2.business.results.AssetSet;
import se.c2.util.resources.RM;

/**
 * Utility functions for the direct download lists<br/>
 *
 */
public class DirectDownloadListUtils {

  private String propFile = "Lists";
  private String actionName = "";

  public DirectDownloadListUtils(String propFile, AssetSet assets, String actionName) {
    this.propFile = propFile;
    this.actionName = actionName;
  }

  public DirectDownloadListUtils(String propFile) {
    this.propFile = propFile;
  }

  /**
   * This method is used to check if there is more than one PICTURE format for the operationName<br/>
   *
   * @return true if more than one format, else false
   */
  public boolean multiFormat(Role role) {
    String opName = getOperationName(actionName);

    AssetOperation ao = AssetOperation.getInstance(opName);
    return (ao.getFormats(role.getName(), "PICTURE").size() > 1);
  }

  /**
   * This method is used to find the custom field ids configured as download columns in the
   * property file<br/>
   *
   * @return A List<Integer> with the ids of Custom fields
   */
  public List<Integer> getCustomFieldIds() {
    List<Integer> customFieldIds = new ArrayList<>();

    for (int i = 0; i < getTotalColumns(propFile); i++) {
      String columnId = RM.getString(propFile, "download.col_" + i);
      if (!columnId.isEmpty()) {
        customFieldIds.add(new Integer(columnId));
      }
    }

    return customFieldIds;
  }

  /**
   *
   * This method is used to find the formats that can be used for operationName and family for user
   * with role
   *
   * @param role The users role
   * @param as An Asset object to fetch family from
   * @return a List of Format objects containing the formats for this action, role and Asset
   */
  public List<Format> getFormats(Role role, Asset as) {
    List<Format> result = new ArrayList<>();

    String opName = getOperationName(actionName);
    String family = as.getFamily().getName();
    AssetOperation ao = AssetOperation.getInstance(opName);

    if (ao != null) {
      List<Format> formats = ao.getFormats(role.getName(), family);
      for (Format format : formats) {
        if (as.haveFileFormatDoneIt(format.toString())) {
          result.add(format);
        }
      }
    }
    return result;
  }

  /**
   * This method is used to find the default format for operationName, role and family<br/>
   *
   * @return A Format object for the searched for operation
   */
  public Format getDefaultFormat(Role role, Asset as) {
    String opName = getOperationName(actionName);
    AssetOperation ao = AssetOperation.getInstance(opName);
    Format defaultFormat = null;
    if (ao != null) {
      defaultFormat = ao.getDefaultFormat(role.getName(), as.getFamily().getName());
    }
    return defaultFormat;
  }

  /**
   * This method sets the operationName to return, depending on the actionName.<br/>
   *
   * @return A String with the operationName
   */
  public String getOperationName(String actionName) {
    String operationName = "singleDirectDownload";

    if (actionName.equals("downloadSelection") || actionName.equals("downloadPublication")) {
      operationName = "selectionDirectDownload";
    }
    return operationName;
  }

  /**
   * This method is used to load labels connected to customFieldsIds<br/>
   *
   * @param customFieldsIds A List<Integer> with ids of the custom fields
   * @return A Map<Integer, String> with each customfieldId and its label, or null if no ids are given
   */
  public Map<Integer, String> loadCustomFieldsLabels(List<Integer> customFieldsIds) {
    return !customFieldsIds.isEmpty() ? AirportContext.context().getCustomFieldManager()
            .getCustomFieldLabels(customFieldsIds) : null;
  }

  public int getTotalColumns(String propFile) {
    return Integer.parseInt(RM.getString(propFile, "download.totalColumns", "0"));
  }

}
