/*
 * Struts action that moves every asset in the engine's active selection into one destination
 * folder, without the per-asset folder-count check in PopUpBucketBuilder.moveFilesTo. It forwards
 * to "success" with the moved file names in the request, or to "error" when any step fails.
 */
package se.c2.web.folder;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.TreePath;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.Assets;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.util.BusinessConstants;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.web.actions.EngineAction;

public class PopUpBucketBuilderMultiMove extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(PopUpBucketBuilderMultiMove.class.getName());

    /**
     * destinationPath is copied into the request for the forwarded page. Each asset's folders are
     * set to the single-element destination list in selection order; a failure part-way forwards
     * to "error" after the earlier assets have already been moved.
     */
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {

        String destinationPath = req.getParameter("destinationPath");
        req.setAttribute("destinationPath", destinationPath);
        logger.debug("PopUpBucketBuilderMultiMove [DESTINATIONPATH]=" + destinationPath);

        try {
            FileLibraryAdmin fla = new FileLibraryAdmin();
            logger.debug("Move file action detected.");

            try {
                Collection<Asset> assets = engine.getActiveSelection().getAssets().getAssets();
                TreePath destination = fla.getTreePath(destinationPath);
                List<TreePath> destinations = Arrays.asList(destination);
                logger.info("Destination path is " + destination.toString());

                for (Asset asset : assets) {
                    logger.debug("Found asset in selection"+asset+" belongs to a single folder");
                    
                    AirportContext.context().getAssetManager().setFoldersWithoutACL(destinations, asset);
                    logger.info("Moved"+asset);
                }
                // The names are a transformed view over a copy of the selection, each asset mapped
                // to its file-name custom field.
                req.setAttribute("validFileNames", Lists.transform(new ArrayList<>(assets), Assets.assetToCustomFieldValue(BusinessConstants.FILE_NAME)));

            } catch (ExpiredSessionException | FatalSessionException | HierarchyException | SQLException ex) {
                logger.error("", ex);
                return mapping.findForward("error");

            }

        } catch (HierarchyException hierarchyException) {
            logger.error("", hierarchyException);
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }

}
