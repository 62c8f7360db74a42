/*
 * Base of the selection actions: it holds the per-request state they share and the two steps
 * around each action. Each subclass shown calls execute() through super first; it takes the engine
 * from the session, reads the useContextSelection flag, registers the client resources, creates
 * the SelectionFacade and picks the selection entity. update() runs after the subclass and stores
 * the changed entity back where it came from. The fields are refilled on each execute and only
 * describe the current request.
 */
package se.c2.selection;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.entity.user.User;
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.publication.Publication;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.business.selection.SelectionEntity;
import se.c2.business.selection.SelectionFacade;
import se.c2.engine.Engine;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.util.ServletAction;
import se.c2.util.resources.RM;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.util.Utilities;

public abstract class SelectionServletAction extends ServletAction<SelectionEntity>
{
    protected Engine engine;
    protected User user;
    protected SelectionEntity selectionEntity;

    /**
     * Set by SelectionRequest from the path capture before execute. It stays empty when the
     * pattern has no group or captured nothing.
     */
    protected String id = "";

    protected SelectionFacade selectionFacade;

    /**
     * Read from a request parameter. An absent parameter, or any value other than true in any
     * letter case, gives false.
     */
    protected boolean useContextSelection;

    public SelectionServletAction(Pattern pattern)
    {
        super(pattern);
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    @Override
    public SelectionEntity execute(HttpServletRequest request, HttpServletResponse response) throws RuntimeException
    {
        // Selections.doPost refuses requests whose session lacks this attribute before any action
        // is built, so the engine is present here.
        engine = (Engine) request.getSession().getAttribute("engine");
        useContextSelection = Boolean.valueOf(request.getParameter("useContextSelection"));

        register(request);

        selectionFacade = new SelectionFacade();
        user = engine.getSession().getUser();

        selectionEntity = setSelectionEntity(request);

        return selectionEntity;
    }

    private SelectionEntity setSelectionEntity(HttpServletRequest request) throws ExpiredSessionException, FatalSessionException
    {
        // With the flag set, a navigation context that holds a Publication is edited directly. Any
        // other context falls back to the active selection, just as without the flag.
        if (useContextSelection)
        {
            NavigableEntity navigableEntity = new NavigationContext(request).getNavigableEntity(request);
            if (navigableEntity instanceof Publication)
            {
                return (SelectionEntity) navigableEntity;
            }

            return engine.getActiveSelection();
        }
        else
        {
            return engine.getActiveSelection();
        }
    }

    protected AssetSet getContextAssets(HttpServletRequest request) throws RuntimeException
    {
        NavigationContext navigationContext = new NavigationContext(request);
        NavigableEntity navEntity = navigationContext.getNavigableEntityInstance(null);

        return navEntity.getAssets();
    }

    protected void register(HttpServletRequest request)
    {
        // The client name is derived from the web application's real root path.
        RM.register(Utilities.getClientName(request.getSession().getServletContext().getRealPath("")));
    }

    protected void update(HttpServletRequest request, SelectionEntity selectionEntity)
    {
        // Writes the entity back to where setSelectionEntity took it from. A Publication goes into
        // the navigation context, and a Selection replaces the engine's active selection.
        if (useContextSelection)
        {
            NavigationContext navigationContext = new NavigationContext(request);
            NavigableEntity navigableEntity = navigationContext.getNavigableEntity(request);

            // Checks the navigation context again rather than the entity's type, which matches the
            // choice in setSelectionEntity as long as the context has not changed in between.
            if (navigableEntity instanceof Publication)
            {
                navigationContext.setNavigableEntity(request, (NavigableEntity) selectionEntity);
            }
            else if (selectionEntity instanceof Selection)
            {
                engine.replaceActiveSelection((Selection) selectionEntity);
                request.getSession().setAttribute("engine", engine);
            }
        }
        else
        {
            // Without the flag, the entity came from engine.getActiveSelection(), which
            // Selections.doGet also reads as a Selection, so this cast holds.
            engine.replaceActiveSelection((Selection) selectionEntity);
            request.getSession().setAttribute("engine", engine);
        }
    }
}
