/*
 * Runs the shared search over the files uploaded for one content provider and prepares the page
 * that lists them. process first settles which provider is active and writes its folder to the
 * session under "modeContentProvider", "addTo" and "path". It then defers to BasicSearch, and the
 * overrides below supply that search's folder scope from "path", its custom-field criteria on
 * upload status and provider, and the request attributes of the result view. The "cfMode" value,
 * taken from the request or else remembered in the session, picks which upload-status filter
 * applies and which task list is shown.
 */
package se.c2.web.search.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.user.User;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.business.search.FoldersCriteria;
import se.c2.business.selection.Selection;
import se.c2.business.selection.SelectionFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.resources.RM;
import se.c2.web.contentProvider.include.ContentProviderList;
import se.c2.web.contentProvider.include.VOContentProvider;

public class ContentProviderSearch extends BasicSearch
{
    /**
     * Task list used for users who may publish, or whenever the view mode is not "0"; see how
     * "task" is chosen in setupExtendedSearchView.
     */
    private static final String PUBLISH_TASK_LIST = "searchresultmyuploadfilespublishfiles";

    public static final String TASK_LIST = "searchresultmyuploadfiles";

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        // Done before super.process so that the session "path" read by createFoldersCriteria
        // already points at the active provider's folder.
        handleContentProviderSetup(request);

        request.setAttribute("toggleAction", "showFileBasket");

        return super.process(mapping, form, request, response);
    }

    @Override
    protected void setupExtendedSearchView(HttpServletRequest request)
    {
        boolean hasPublishAccess = engine.hasRightTo("ENGINE.FOLDER.PUBLISH_FILES");
        boolean hasRejectAccess = engine.hasRightTo("ENGINE.FOLDER.REJECT_FILES");

        String contentViewMode = getContentViewMode(hasPublishAccess, request);

        String username = "";

        // Publishers see files under their own name. Other users see them under their parent
        // user's login, and the name stays empty when there is no parent user.
        if(hasPublishAccess)
        {
            username = engine.getUserName();
        }
        else
        {
            User user = engine.getSession().getUser();

            if(user.getParentUser() != null)
            {
                username = user.getParentUser().getLogin();
            }
        }

        String pageName = "ContentProviderSearch";

        // A page size already chosen in this session is kept. Otherwise it is 20.
        if(request.getSession().getAttribute("assetsXPage") == null)
        {
            request.getSession().setAttribute("assetsXPage", "20");
        }

        request.getSession().setAttribute("whoToCall", "ContentProviderSearch");
        request.setAttribute("noResultsText", RM.getString("GUI_Rightframe", "ContentProviderPublishNoSearchresult"));
        request.setAttribute("pageName", pageName);
        request.setAttribute("headerInfo", RM.getString("GUI_Search", "searchResultHeaderInfo"));
        request.setAttribute("displayTask", "true");
        request.setAttribute("hasPublishAccess", hasPublishAccess);
        request.setAttribute("hasRejectAccess", hasRejectAccess);
        request.setAttribute("listName", "searchResult");
        request.setAttribute("return", "contentProviderSearch.do");
        // Only a user without the publish right in mode "0" gets TASK_LIST. For example, a
        // publisher in mode "0", or anyone in mode "1", gets PUBLISH_TASK_LIST.
        request.setAttribute("task", (!hasPublishAccess) && (contentViewMode.equals("0")) ? TASK_LIST : PUBLISH_TASK_LIST);
        request.setAttribute("username", username);
        request.setAttribute("cfMode", contentViewMode);

        request.removeAttribute("whoIam");
    }

    @Override
    public CustomFieldCriteriaCollection createCustomFieldsCriteria(HttpServletRequest req) throws ExpiredSessionException
    {
        // Unlike getContentViewMode, the fallback here is "0" whatever the user's rights.
        String cfMode = "0";

        if(req.getParameter("cfMode") != null)
        {
            cfMode = req.getParameter("cfMode");
            // Storing the request value makes it the mode for later requests that omit the
            // parameter.
            req.getSession().setAttribute("cfMode", cfMode);
        }
        else if(req.getSession().getAttribute("cfMode") != null)
        {
            cfMode = req.getSession().getAttribute("cfMode").toString();
        }

        String modeContentProvider = (String) req.getSession().getAttribute("modeContentProvider");

        CustomFieldCriteriaCollection criterias = new CustomFieldCriteriaCollection();

        // Mode "0" adds no status criterion but an extra "AND NOT" filter on UPLOAD_STATUS. Any
        // other mode, such as "1", requires UPLOAD_STATUS to equal that mode and drops the extra
        // filter, so the two never apply together.
        if(cfMode.equals("0"))
        {
            setExtraFilterCriteria("AND NOT", "AssetFreeCfValue", BusinessConstants.UPLOAD_STATUS);
        }
        else
        {
            criterias.addSearchCustomFieldsCriteria(BusinessConstants.UPLOAD_STATUS.intValue(), cfMode, "Equals");
            removeExtraFilterCriteria();
        }

        // Set by handleContentProviderSetup; when present, only files whose INSERTION_BY value
        // equals that provider match.
        if(modeContentProvider != null)
        {
            criterias.addSearchCustomFieldsCriteria(BusinessConstants.INSERTION_BY.intValue(), modeContentProvider, "Equals");
        }

        return criterias;
    }

    @Override
    protected FoldersCriteria createFoldersCriteria(HttpServletRequest req) throws Exception
    {
        FoldersCriteria folders = new FoldersCriteria();
        HttpSession session = req.getSession();

        // Written by handleContentProviderSetup during process; the search covers this folder and
        // everything below it.
        String contentProviderFolder = (String) session.getAttribute("path");

        folders.setSubFolders(true);
        folders.addFolders(contentProviderFolder);

        return folders;
    }

    private String getContentViewMode(boolean hasPublishAccess, HttpServletRequest request)
    {
        // Computed up front but returned only when neither the request nor the session carries
        // "cfMode": "0" for publishers, "1" otherwise.
        String contentViewMode = hasPublishAccess ? "0" : "1";

        if(request.getParameter("cfMode") != null)
        {
            return request.getParameter("cfMode");
        }
        else if (request.getSession().getAttribute("cfMode") != null)
        {
            return (String) request.getSession().getAttribute("cfMode");
        }

        return contentViewMode;
    }

    private boolean isOwnContentProvider(String name)
    {
        if(name == null)
        {
            return false;
        }

        if(name.equals(engine.getUserName()))
        {
            return true;
        }

        User user = engine.getSession().getUser();

        // Besides the user's own login, the parent user's login also counts as the user's own
        // provider.
        return user.getParentUser() != null && name.equals(user.getParentUser().getLogin());
    }

    private void handleContentProviderSetup(HttpServletRequest request)
    {
        HttpSession session = request.getSession();

        // A provider already in the session wins, and a requested one is taken only if
        // isOwnContentProvider accepts it. The user's own name is the last fallback: with nothing
        // in the session and a requested name that is neither the user's nor the parent's, the
        // user's own name is used.
        if(engine.hasRightTo("ENGINE.ROLEDETAILS.CONTENTPROVIDER"))
        {
            String requestedContentProvider = request.getParameter("modeContentProvider");

            String modeContentProvider = session.getAttribute("modeContentProvider") != null
            ? (String) session.getAttribute("modeContentProvider")
            : (isOwnContentProvider(requestedContentProvider) ? requestedContentProvider : null);

            modeContentProvider = modeContentProvider != null ? modeContentProvider : engine.getUserName();

            VOContentProvider vo = ContentProviderList.createContentProviders(modeContentProvider);

            String folderPath = vo.getFolderPath();

            session.setAttribute("modeContentProvider", modeContentProvider);
            session.setAttribute("addTo", folderPath);
            session.setAttribute("path", folderPath);
        }
        else
        {
            // Without the right, whatever provider the session holds is passed on unchanged, and
            // only "path" is refreshed.
            String modeContentProvider = (String) session.getAttribute("modeContentProvider");

            VOContentProvider vo = ContentProviderList.createContentProviders(modeContentProvider);
            session.setAttribute("path", vo.getFolderPath());
        }

        // When selection index 2 is active, the action switches to selection 1 and empties that
        // selection.
        if(engine.getSession().getActiveSelectionIndex() == 2)
        {
            SelectionFacade selectionFacade = new SelectionFacade();
            selectionFacade.switchSelection(engine.getSession(), 1);

            Selection activeSelection = SelectionFacade.getActiveSelection(engine.getSession());

            selectionFacade.clearSelection(activeSelection);
        }
    }
}
