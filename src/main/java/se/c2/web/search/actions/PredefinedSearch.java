/*
 * Runs a search whose criteria arrive packed in the single request parameter "params", records it
 * in the quick-search history and sets up paging for the results page. process calls createSearch,
 * which parses "params" through loadAllParameters and has the SearchFacade build an asset search.
 * When the permission folder tree is enabled, createSearch also narrows the search to the folders
 * the user's default role may see. It then passes the outcome to saveThisSearch with 1 for hits
 * and 0 otherwise. process afterwards sizes pages, stores the navigation context and helper
 * objects in the HTTP session, and forwards to "success", "errorSearch" or "fatalError".
 */
package se.c2.web.search.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfield.DomainCustomField;
import se.c2.business.customfield.DomainValues;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.search.CriteriaOperation;
import se.c2.business.search.CustomFieldCriteria;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.business.search.FoldersCriteria;
import se.c2.business.search.Search;
import se.c2.business.search.SearchFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.exceptions.search.SearchException;
import se.c2.util.resources.RM;
import se.c2.web.actions.NavigableAction;
import se.c2.web.permissionFolder.util.FolderUtil;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.results.actions.util.AssetInformation;
import se.c2.web.results.actions.util.ButtonsVisibility;
import se.c2.web.results.util.NavigationData;

public class PredefinedSearch extends NavigableAction
{
    private static final Logger logger = LoggerFactory.getLogger(PredefinedSearch.class.getName());

    @Override
    public ActionForward process(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    throws ServletException, IOException
    {
        Search search = null;
        Session session = null;
        Role role = null;
        HttpSession httpSession = request.getSession();

        String operation = request.getParameter("operation");
        // Kept in the session as well; loadAllParameters reads it from the request to treat
        // "cfdate" values differently.
        httpSession.setAttribute("operation", operation);

        String pageName = "PredefinedSearch";
        String page = request.getParameter("page");

        page = (page == null)?pageName:page;

        session = engine.getSession();

        // The default role is the one whose folder permissions restrict the search.
        role = session.getUser().getDefaultRole();

        SearchFacade searchFacade = new SearchFacade(session);

        search = createSearch(request, role, searchFacade);

        if (search != null)
        {
            Integer defaultSize = BusinessConstants.DEFAULT_ASSETS_PER_PAGE;
            String actualView = (String) httpSession.getAttribute("assetsXPage");

            // An absent or empty "assetsXPage" keeps the business default. A value that is not a
            // number makes new Integer throw NumberFormatException, which is not caught here.
            if((actualView != null) && (!actualView.isEmpty()))
            {
                defaultSize = new Integer(actualView);
            }

            try
            {
                int qtty = search.getSize();

                NavigationData navigation = new NavigationData(defaultSize.intValue(),qtty);

                ButtonsVisibility bv = new ButtonsVisibility();
                httpSession.setAttribute("buttonsVisibility", bv);
                AssetInformation ai = new AssetInformation();
                httpSession.setAttribute("aseetInfo", ai);

                // Records which page and which search the results belong to, together with the
                // paging data, before it is copied to the session.
                NavigationContext navigationContext = new NavigationContext(page, Search.class.getName(), search.getSearchId(), navigation);

                navigationContext.setSessionAttributes(request);

                if (qtty != 0)
                {
                    // Navigation is handled only when there are hits; with zero hits the "error0"
                    // message is shown instead.
                    handleNavigation(request, search);

                    logger.debug("Success");

                    return mapping.findForward("success");
                }
                else
                {
                    // no results found
                    String errorMsg = RM.getString("Error","error0");

                    request.setAttribute("errorMsg", errorMsg);

                    return mapping.findForward("errorSearch");
                }
            }
            catch(SearchException se1)
            {
                // The exception's code selects the message from the "Exceptions" resources.
                request.setAttribute("errorMsg", RM.getString("Exceptions", se1.getCode()));
                return mapping.findForward("fatalError");
            }
        }
        else // error in search
        {
            request.setAttribute("errorMsg", "0");
            return mapping.findForward("errorSearch");
        }
    }

    /**
     * Writes one quick-search entry for each non-empty value of each criterion, tagged with the
     * user's name, the field id as text and the success flag. Values "Any" for fields 107 and 116
     * and "#" for field 115 are skipped. For domain fields the stored text is the element for that
     * code in the current language, not the code itself. Any exception is printed and swallowed,
     * so a failed save never changes the search outcome.
     */
    private void saveThisSearch(int success, HttpServletRequest req)
    {
        try
        {
            // "params" is parsed again here, independently of the collection used to build the
            // search.
            CustomFieldCriteriaCollection searchParams = loadAllParameters(req);
            List<CustomFieldCriteria> criterias = searchParams.getCFCriterias();

            for(CustomFieldCriteria cfc : criterias)
            {
                List<String> values = cfc.getCfValueST();

                for(String value : values)
                {
                    String tmpValue = value;

                    if (!tmpValue.isEmpty()
                        && !((cfc.getCustomFieldId() == 107) && (tmpValue.equals("Any")))
                        && !((cfc.getCustomFieldId() == 116) && (tmpValue.equals("Any")))
                        && !((cfc.getCustomFieldId() == 115) && (tmpValue.equals("#"))))
                    {
                        if (cfc.getCustomField() instanceof DomainCustomField)
                        {
                            DomainCustomField dCF = (DomainCustomField) cfc.getCustomField();

                            DomainValues dv = dCF.getDomainValues();

                            tmpValue = dv.getElementFromCode(tmpValue, RM.getLanguage()).getElement();
                        }

                        QuickSearch.saveThisSearch(tmpValue, engine.getUserName(), cfc.getCustomFieldId()+"", success);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private Search createSearch(HttpServletRequest  req, Role role, SearchFacade searchFacade)
    {
        Search search = null;

        CustomFieldCriteriaCollection searchParams = loadAllParameters(req);

        search = searchFacade.createSearch(searchParams, "Asset");

        /*Restrict the search to the folder nodes the role may see.*/
        if (FolderUtil.enablePermissionFolderTree())
        {
            FoldersCriteria folders = new FoldersCriteria();

            // The role's folder root and the child nodes the role is restricted to become the look
            // nodes; the root folder with subfolders is then searched within them.
            int rootFolder = AirportContext.context().getRoleManager().getFolderRoot(role.getId());
            String[] lookNodes = AirportContext.context().getFolderManager().getRestrictedChildNodes(role.getId(), rootFolder);

            folders.setLookNode(lookNodes);
            folders.setSubFolders(true);
            folders.addFolders(FoldersCriteria.getRootFolder());
            // ANDed, so hits must match both the custom-field criteria and the permitted folders.
            search.addCriteria(CriteriaOperation.AND, folders);
        }

        // Both outcomes are recorded and only the flag differs; getSize is called here and again
        // in process.
        if (search != null && search.getSize() > 0)
        {
            //Search was successful, save it to quicksearches:
            saveThisSearch(1, req);
        }
        else
        {
            //Search was unsuccessful, save it in quicksearches as well:
            saveThisSearch(0, req);
        }
        return search;
    }

    /**
     * "params" holds entries separated by ";", each "fieldId,values", and values are split on "-".
     * For example, "12,a-b;13,x" gives field 12 with [a, b] and field 13 with [x], and since
     * StringTokenizer drops empty pieces, "a--b" also gives [a, b]. When the request's "operation"
     * is "cfdate", "-" is replaced by "@" and the text stays one value, so "20,x-y" gives [x@y].
     * Entries without a comma, or with id "undefined" or a non-numeric id, are skipped. A missing
     * "params" makes the StringTokenizer constructor throw NullPointerException.
     */
    private CustomFieldCriteriaCollection loadAllParameters(HttpServletRequest req)
    {
        CustomFieldCriteriaCollection searchParams = new CustomFieldCriteriaCollection();
        String parameters = req.getParameter("params");
        StringTokenizer params= new StringTokenizer(parameters, ";");
        while (params.hasMoreTokens()) {
            String searchParam = params.nextToken();
            int separator = searchParam.indexOf(',');
            if (separator != -1){
                String cfId = searchParam.substring(0, separator);
                if(!cfId.equals("undefined") && StringUtils.isNumeric(cfId))
                {
                    // Only this object's id reaches the criteria; the type and domain name set on
                    // it go no further here.
                    DomainCustomField cf = new DomainCustomField();
                    cf.setId(new Integer(cfId));
                    cf.setType("Domain");
                    cf.setDomainName("se.c2.business.customfield.ElementCollection");
                    String cfv = searchParam.substring(separator + 1);
                    List<String> values = new ArrayList<String>();
                    if(req.getParameter("operation") != null && req.getParameter("operation").equalsIgnoreCase("cfdate"))
                    {
                        cfv = cfv.replaceAll("-", "@");
                        values.add(cfv);
                    }
                    else
                    {
                        StringTokenizer customFieldValues = new StringTokenizer(cfv, "-");
                        while (customFieldValues.hasMoreTokens()) {
                            String cfValue = customFieldValues.nextToken();
                            values.add(cfValue);
                        }
                    }
                    searchParams.addSearchCustomFieldsCriteria(cf.getId().intValue(), values);
                }

            }
        }
        return searchParams;
    }
}
