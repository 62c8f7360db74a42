/*
 * Records which caller, context and context id a navigation belongs to, and builds the session
 * keys for that navigation's data, entity and filter. The request constructor prefers the request
 * parameters "destination", "contxt" and "conId". When a parameter is absent, it falls back to the
 * session attributes "whoToCall", "context" and "contextId". setSessionAttributes writes these
 * back, so a later request without parameters resolves to the same context. Equality and hash code
 * use only the three strings, never the navigation data.
 */
package se.c2.web.preview.actions;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import se.c2.business.entity.user.Session;
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.publication.Publication;
import se.c2.business.selection.SelectionEntity;
import se.c2.web.results.util.NavigationData;

public class NavigationContext {
    
    private final String whoToCall;
    private final String context;
    private final String contextId;
    private final NavigationData navigationData;
    
    private final static String NAVIGATION_DATA = "Navigation";
    private final static String NAVIGATION_FILTER = "navigationFilter";
    private final static String NAVIGATION_ENTITY = "NavigationEntity";
    
    public NavigationContext(HttpServletRequest req) {
        HttpSession httpSession = req.getSession();
        
        // Only a missing parameter falls back to the session; a present but empty parameter still
        // wins.
        whoToCall = req.getParameter("destination") != null ?
            req.getParameter("destination") : (String) httpSession.getAttribute("whoToCall");
        
        context = req.getParameter("contxt") != null ?
            req.getParameter("contxt") : (String) httpSession.getAttribute("context");
        
        contextId = req.getParameter("conId") != null ?
            req.getParameter("conId") : (String) httpSession.getAttribute("contextId");
        
        // The key is plain concatenation, so a null part shows as "null". Example: whoToCall
        // "search" with contextId null gives "searchnullNavigation". It matches
        // getNavigationDataKey.
        navigationData = (NavigationData) httpSession.getAttribute(whoToCall + contextId + NAVIGATION_DATA);
    }
    
    public NavigationContext(String whoToCall, String context, String contextId, NavigationData navigationData) {
        this.whoToCall = whoToCall;
        this.context = context;
        this.contextId = contextId;
        this.navigationData = navigationData;
    }
    
    /**
     * Besides the session keys, the navigation data is exposed on the request as "navigation" for
     * the view.
     */
    public void setSessionAttributes(HttpServletRequest req) {
        req.getSession().setAttribute("whoToCall", whoToCall);
        req.getSession().setAttribute("context", context);
        req.getSession().setAttribute("contextId", contextId);
        req.getSession().setAttribute(whoToCall + contextId + NAVIGATION_DATA, navigationData);
        req.setAttribute("navigation", navigationData);
    }
    
    public String getWhoToCall() {
        return whoToCall;
    }
    
    public String getContext() {
        return context;
    }
    
    public String getContextId() {
        return contextId;
    }
    
    public NavigationData getNavigationData() {
        return navigationData;
    }
    
    /**
     * The custom-field order argument is passed through unchanged.
     */
    public NavigableEntity getNavigableEntityInstance(Integer cfOrder) {
        return NavigableEntity.getInstance(context, contextId, cfOrder);
    }
    
    /**
     * Returns the session's entity for this caller and id, or builds a fresh one with no
     * custom-field order. The fresh entity is not stored back; use setNavigableEntity for that.
     */
    public NavigableEntity getNavigableEntity(HttpServletRequest request) {
        NavigableEntity navigableEntity = 
                (NavigableEntity) request.getSession().getAttribute(getWhoToCall() + getContextId() +  NAVIGATION_ENTITY);
        if (navigableEntity == null) {
            navigableEntity = getNavigableEntityInstance(null);
        }

        return navigableEntity;
    }
    
    public void setNavigableEntity(HttpServletRequest request,  NavigableEntity navigableEntity) {
        request.getSession().setAttribute(getWhoToCall() + getContextId() + NAVIGATION_ENTITY, navigableEntity);
    }
    
    /**
     * A Publication entity is returned as the selection entity itself; any other entity yields the
     * current session's active selection.
     */
    public SelectionEntity getSelectionEntity() {
        NavigableEntity navEntity = getNavigableEntityInstance(null);
        if (navEntity instanceof Publication) {
            return (SelectionEntity)navEntity;
        } 
        return Session.getSession().getActiveSelection();
    }
    
    public String getNavigationDataKey() {
        return getWhoToCall() + getContextId() + NAVIGATION_DATA;    
    }
    
    /**
     * Unlike the other keys, this one starts with the context rather than whoToCall and adds a
     * dot. Example: context "folder" with id "12" gives "folder12.navigationFilter".
     */
    public String getNavigationFilterKey() {
        return getContext() + getContextId() + "." + NAVIGATION_FILTER;
    }

    @Override
    public int hashCode() {
        // Seed 7 and multiplier 79 over the same three fields that equals compares keep the two
        // consistent.
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.whoToCall);
        hash = 79 * hash + Objects.hashCode(this.context);
        hash = 79 * hash + Objects.hashCode(this.contextId);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The exact class is compared, so an instance of a subclass never equals a
        // NavigationContext.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NavigationContext other = (NavigationContext) obj;
        if (!Objects.equals(this.whoToCall, other.whoToCall)) {
            return false;
        }
        if (!Objects.equals(this.context, other.context)) {
            return false;
        }
        return Objects.equals(this.contextId, other.contextId);
    }
    
}
