package se.c2.web.directdownload.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * This class is the ActionForm for the direct download page.<br/>
 * It contains the photo id and action name collected from the page.<br/>
 */
public class DirectDownloadForm extends ActionForm {

  private String photoId = "";
  private String actionName = "";

  /**
   * Sets the photoId property.<br/>
   * A null value is ignored, keeping the previous photoId<br/>
   *
   * @param photoId a String with photo id's
   */
  public void setPhotoId(String photoId) {
    if (photoId != null) this.photoId = photoId;
  }

  /**
   * Sets the actionName property.<br/>
   * A null value is stored as an empty String<br/>
   *
   * @param actionName a String with the name of the action, i.e downloadSelection
   */
  public void setActionName(String actionName) {
    if (actionName == null) actionName = "";
    this.actionName = actionName;
  }

  public String getPhotoId() {
    return photoId;
  }

  public String getActionName() {
    return actionName;
  }

  /**
   * This is a callback method, from struts, which is called when the form prepares for a Http
   * request.<br/>
   *
   * @param mapping The ActionMapping which is used to select the ActionForm
   * @param request Http request
   */
  @Override
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    photoId = "";
    actionName = "";
  }
}
