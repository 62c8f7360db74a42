/*
 * Handles /removeContext, the mirror of /addContext. After the base setup, the assets of the
 * current navigation context are removed from the chosen selection entity, which is returned for
 * SelectionRequest to store back.
 */
package se.c2.selection;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.results.AssetSet;
import se.c2.business.selection.SelectionEntity;

public class RemoveContextFromSelectionAction extends SelectionServletAction
{
    public RemoveContextFromSelectionAction()
    {
        super(Pattern.compile("/removeContext"));
    }

    @Override
    public SelectionEntity execute(HttpServletRequest request, HttpServletResponse response)
    {
        super.execute(request, response);

        AssetSet assetSet = getContextAssets(request);
        selectionFacade.removeFromSelection(selectionEntity, assetSet);

        return selectionEntity;
    }
}
