/*
 * Handles /remove/ followed by digits. The base setup chooses the selection entity, and then the
 * captured id is parsed and that single asset is removed.
 */
package se.c2.selection;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.selection.SelectionEntity;

public class RemoveFromSelectionAction extends SelectionServletAction
{
    public RemoveFromSelectionAction()
    {
        super(Pattern.compile("/remove/([0-9]*)"));
    }

    @Override
    public SelectionEntity execute(HttpServletRequest request, HttpServletResponse response)
    {
        super.execute(request, response);

        // An empty capture from /remove/ does nothing. Digits too large for an int throw
        // NumberFormatException.
        if (!id.isEmpty())
        {
            int assetId = Integer.parseInt(id);

            selectionFacade.removeFromSelection(selectionEntity, assetId);
        }

        return selectionEntity;
    }
}
