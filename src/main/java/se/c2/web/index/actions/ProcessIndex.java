/*
 * Indexes an asset from a posted form. Custom-field values are gathered from the request into a
 * collection, then handed to IndexFacade together with the title and subtitle selections and the
 * path parameter. The facade's numeric result is stored as the "errorCode" request attribute, and
 * the action forwards to success. getAssetCFCollection is also used by ProcessFolderIndex, which
 * passes a different role.
 */
package se.c2.web.index.actions;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DescriptorPanelBuilder;
import se.c2.business.customfield.DescriptorPanelBuilderFactory;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.genericcfcollectionlink.AssetCFCollectionLink;
import se.c2.business.index.IndexFacade;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.business.util.ServletFacade;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * Action for indexing an asset. Takes parameters: titleSelection,
 * multiple, contains indexes of titles to use; subtitleSelection,
 * multiple, contains indexes of subtitles to use (may be null); path, single,
 * contains path to the collection of files to index.
 */
public class ProcessIndex extends EngineAction {

private static final Logger logger = LoggerFactory.getLogger(ProcessIndex.class.getName());

    public ProcessIndex() {
    }

    /**
     * The assetId parameter is required here: when it is missing or not numeric, parseInt throws
     * NumberFormatException, which is not caught by this method. Only FatalSessionException is
     * turned into the fatalError forward.
     */
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException {
        try
        {
            Session session = engine.getSession();
            Role role =  session.getUser().getDefaultRole();
            IndexFacade indexFacade = new IndexFacade(session);
            int assetId = Integer.parseInt(request.getParameter("assetId"));
            AssetCFCollectionLink assetCFColl = getAssetCFCollection(request, assetId, role);
            int res = indexFacade.updateAsset(assetId,
                                                     request.getParameterValues("titleSelection"),
                                                     request.getParameterValues("subtitleSelection"),
                                                     request.getParameter("path"),
                                                     assetCFColl);

            // The result code is stored whatever its value, and the success forward is used in
            // every case, so a page must read errorCode to detect failure.
            request.setAttribute("errorCode", res);

            return (mapping.findForward("success"));
        }
        catch(FatalSessionException fse) {
            request.setAttribute("errorMsg", RM.getString("Exceptions", fse.getCode()));
			fse.printStackTrace();
            return (mapping.findForward("fatalError"));
        }
    }
    /**
     * Fields are listed for operation 3 and the role. Each field's renderer is built from its
     * implementedBy entry, and its values are read for the same operation from the request
     * parameters. Any reflection failure becomes a RuntimeException that aborts the whole
     * collection, so no fields are indexed.
     */
    protected AssetCFCollectionLink getAssetCFCollection(HttpServletRequest req, int assetId, Role role)
    {
        ServletFacade sf = new ServletFacade(engine.getSession());
        IndexFacade indexFacade = new IndexFacade(engine.getSession());
        AssetCFCollectionLink assetCFColl = new AssetCFCollectionLink(assetId);
        Enumeration cfValues = sf.getAssetCFByOperation(assetId, 3, role);
        while(cfValues.hasMoreElements()) {
            try
            {
                CustomField custom = ((CustomFieldValue)cfValues.nextElement()).getCustomField();
                DescriptorPanelBuilder htmlCustomField = DescriptorPanelBuilderFactory.getInstance(custom.getImplementedBy());
                htmlCustomField.setCustomField(custom);
                Map<String, String[]> parameters = RequestParametersConvertor.loadAllParameters(req);
                List<String> values = htmlCustomField.getValues(3, parameters);
                indexFacade.addToAssetCustomFieldCollection(custom, values, assetCFColl);
            }
            catch(ReflectiveOperationException ex)
            {
                logger.error("", ex);
                throw new RuntimeException("Error in creating renderer for AssetCFCollection.", ex);
            }
        }
        return assetCFColl;
    }
}
