/*
 * Maps a servlet path to one selection action and runs it. The constructor tests each action's
 * pattern against the path and keeps the match, storing group 1 as the action's id. execute() then
 * runs that action and writes its result back through update(), or throws when nothing matched.
 */
package se.c2.selection;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.selection.SelectionEntity;

class SelectionRequest
{
    /**
     * Built fresh for each SelectionRequest, which Selections creates per request, so the id and
     * state held in action fields are not shared between requests.
     */
    private final List<SelectionServletAction> selectionActions = Arrays.asList(
            new AddToSelectionAction(),
            new RemoveFromSelectionAction(),
            new ClearSelectionAction(),
            new AddContextToSelectionAction(),
            new RemoveContextFromSelectionAction()
    );

    private SelectionServletAction action = null;

    public SelectionRequest(String pathInfo)
    {
        for (SelectionServletAction servletAction : selectionActions)
        {
            Matcher matcher = servletAction.getPattern().matcher(pathInfo);
            // find() matches anywhere in the path, and the loop never stops early, so the last
            // matching pattern wins. /addContext does not match /add/ because it lacks the slash
            // after add.
            if (matcher.find())
            {
                action = servletAction;

                // groupCount() counts the pattern's groups rather than what matched, so the add
                // and remove actions always receive an id, possibly empty.
                if (matcher.groupCount() > 0)
                {
                    action.setId(matcher.group(1));
                }
            }
        }
    }

    public void execute(HttpServletRequest request, HttpServletResponse response) throws RuntimeException
    {
        if (action != null)
        {
            SelectionEntity selectionEntity = action.execute(request, response);
            action.update(request, selectionEntity);
        }
        else
        {
            // Selections.doPost catches this and answers 500.
            throw new RuntimeException("Invalid action.");
        }
    }
}
