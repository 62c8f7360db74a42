/*
 * Handles the /clear path. After the base setup picks the selection entity, the entity is cleared
 * through SelectionFacade and returned for SelectionRequest to write back.
 */
package se.c2.selection;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.selection.SelectionEntity;

public class ClearSelectionAction extends SelectionServletAction
{
    public ClearSelectionAction()
    {
        super(Pattern.compile("/clear"));
    }

    @Override
    public SelectionEntity execute(HttpServletRequest request, HttpServletResponse response)
    {
        super.execute(request, response);

        selectionFacade.clearSelection(selectionEntity);

        return selectionEntity;
    }
}
