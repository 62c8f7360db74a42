/*
 * Handles the /addContext path. After the shared setup in SelectionServletAction.execute, it adds
 * the assets of the current navigation context to the chosen selection entity and returns that
 * entity for SelectionRequest to write back.
 */
package se.c2.selection;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.results.AssetSet;
import se.c2.business.selection.SelectionEntity;

public class AddContextToSelectionAction extends SelectionServletAction
{
    public AddContextToSelectionAction()
    {
        super(Pattern.compile("/addContext"));
    }

    @Override
    public SelectionEntity execute(HttpServletRequest request, HttpServletResponse response)
    {
        super.execute(request, response);

        AssetSet assetSet = getContextAssets(request);
        selectionFacade.addAssets(selectionEntity, assetSet);

        return selectionEntity;
    }
}
