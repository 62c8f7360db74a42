/*
 * Handles /add/ followed by digits. The base setup picks the selection entity, and then the id
 * captured by SelectionRequest is parsed and added to it.
 */
package se.c2.selection;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.selection.SelectionEntity;

public class AddToSelectionAction extends SelectionServletAction
{
    public AddToSelectionAction()
    {
        super(Pattern.compile("/add/([0-9]*)"));
    }

    @Override
    public SelectionEntity execute(HttpServletRequest request, HttpServletResponse response)
    {
        super.execute(request, response);

        // An empty capture, as for /add/, changes nothing. Digits too large for an int throw
        // NumberFormatException.
        if (!id.isEmpty())
        {
            int assetId = Integer.parseInt(id);

            selectionFacade.addToSelection(selectionEntity, assetId);
        }

        return selectionEntity;
    }
}
