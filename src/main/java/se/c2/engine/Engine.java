/*
 * Engine ties one logged-in user to the shared resource registry RM and to the SessionKeeper
 * store. The static login overloads pass the client and language to RM, authenticate through
 * LoginFacade, put the session into RM under "session", record the user name, and only then build
 * an Engine. Building an Engine also adds its session to SessionKeeper. Most instance methods call
 * register() first, so RM again holds this engine's client, language and stored session before any
 * selection or role lookup. The domain value chooses what the user works on: values 1 to 4 also
 * switch the session's active selection.
 */
package se.c2.engine;

import com.google.common.base.Strings;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.login.LoginFacade;
import se.c2.business.selection.Selection;
import se.c2.business.selection.SelectionFacade;
import se.c2.business.util.ServletFacade;
import se.c2.exceptions.ModuleException;
import se.c2.exceptions.login.ChangePasswordException;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.exceptions.user.InvalidPasswordException;
import se.c2.exceptions.user.SessionException;
import se.c2.monitoring.StatisticsData;
import se.c2.util.resources.RM;
import se.c2.util.resources.SessionKeeper;
import se.c2.web.login.forms.BELoginForm;
import se.c2.web.login.forms.ChangeLoginForm;

public class Engine {

    private static final Logger logger = LoggerFactory.getLogger(Engine.class);
    /**
     * SELECTION_1 and SELECTION_4 are the inclusive bounds of domain values that stand for
     * selections. For example, domain 3 switches the selection and domain 5 does not.
     */
    private static final int SELECTION_1 = 1;
    private static final int SELECTION_4 = 4;

    private final String userName;
    private final String client;
    private final Session session;
    /**
     * Holds the last value given to setDomain, and 0 before any call.
     */
    private int domain;
    private int currentSearchResultSize;
    private final ServletFacade servletFacade;
    private final SelectionFacade selectionFacade;
    /**
     * Stays null until setSortCriteria is called; the Engine only stores it.
     */
    private Integer sortCriteria;

    /**
     * Only the login overloads reach this constructor. The session is added to SessionKeeper
     * before the ServletFacade is built around the same session.
     */
    private Engine(Session session, String client, String userName) {
        this.session = session;
        this.client = client;
        this.userName = userName;
        logger.info("New Engine session created! Username: " + userName + ", Client: " + client);
        addSession(session);
        servletFacade = new ServletFacade(session);
        selectionFacade = new SelectionFacade();
    }

    /**
     * Looks up LoginFacade's default language and hands over to the four-argument overload.
     */
    public static Engine login(String client, String userName, String password) throws IncorrectLoginException {
        String language = LoginFacade.getDefaultLanguge();
        return login(client, userName, password, language);
    }

    /**
     * A null or empty language on the form falls back to LoginFacade's default language, as the
     * three-argument overload does.
     */
    public static Engine login(String client, BELoginForm loginForm) {
        return login(client, loginForm.getLogin(), loginForm.getPassword(),
                Strings.isNullOrEmpty(loginForm.getLanguage()) ? LoginFacade.getDefaultLanguge() : loginForm.getLanguage());
    }

    public static Engine login(String client, String userName, String password, String language) throws IncorrectLoginException {
        // RM is registered before LoginFacade.login runs, so the login already sees this client
        // and language. The engine's userName is then taken from the authenticated user's login,
        // not from the userName argument.
        RM.register(client, language);
        Session session = LoginFacade.login(userName, password);
        RM.put("session", session);
        registerUserName(userName);
        return new Engine(session, client, session.getUser().getLogin());
    }

    /**
     * This method and the three deprecated methods below are static pass-throughs to the shared
     * SessionKeeper store. They do not touch any Engine instance.
     */
    @Deprecated
    public static void addSession(Session s) {
        SessionKeeper.addSession(s);
    }

    @Deprecated
    public static void removeSession(String sessionId) {
        // The session id is dropped from RM first and then from SessionKeeper.
        RM.removeSession(sessionId);
        SessionKeeper.removeSession(sessionId);
    }

    @Deprecated
    public static Session getSession(String sessionId) {
        return SessionKeeper.getSession(sessionId);
    }

    @Deprecated
    public static int getNumberOfSessions() {
        return SessionKeeper.getNumberOfSessions();
    }

    public String getClient() {
        return client;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns the name of the user's default role, after re-registering RM.
     */
    public String getRole() {
        register();
        return session.getUser().getDefaultRole().getName();
    }

    /**
     * Copies the role names into an array in the list's order. A user with no roles gets an empty
     * array.
     */
    public String[] getRoles() {
        register();
        List<Role> roles = session.getUser().getRoles().getRoles();
        String[] out = new String[roles.size()];
        for (int i = 0; i < roles.size(); i++) {
            out[i] = roles.get(i).getName();
        }
        return out;
    }

    public String getLanguage() {
        return RM.getLocale().getLanguage();
    }

    public String getSessionId() {
        register();
        return session.getSessionId();
    }

    public Session getSession() throws ExpiredSessionException {
        register();
        // A session id of "-1" is treated as expired, and the session is not returned.
        if (session.getSessionId().equals("-1")) {
            throw new ExpiredSessionException("Session expired.");
        }
        return session;
    }

    public Selection getActiveSelection() throws ExpiredSessionException, FatalSessionException {
        register();
        return servletFacade.getActiveSelection();
    }

    /**
     * Replaces the selection directly on the session, without calling register() first.
     */
    public void replaceActiveSelection(Selection selection) {
        session.replaceActiveSelection(selection);
    }

    /**
     * The password is changed only after isAValidUser has run on the login and password from the
     * form. An exception from that check stops the change.
     */
    public static void changeLogin(ChangeLoginForm changeLoginForm) throws ChangePasswordException, InvalidPasswordException, IncorrectLoginException {
        LoginFacade.isAValidUser(changeLoginForm.getLoginChange(), changeLoginForm.getPasswordChange());
        LoginFacade.changePassword(changeLoginForm);
    }

    public StatisticsData getStatistics() throws ModuleException {
        // A new StatisticsData is built on every call; nothing is cached.
        return new StatisticsData();
    }

    public void setSortCriteria(Integer sortCriteria) {
        this.sortCriteria = sortCriteria;
    }

    public Integer getSortCriteria() {
        return sortCriteria;
    }

    /**
     * The domain is always stored. The session's selection is switched only when the domain is in
     * the range 1 to 4.
     */
    public void setDomain(int domain) {
        register();
        this.domain = domain;
        logger.info("Switching to Domain: " + domain);
        if (domainIsASelection()) {
            selectionFacade.switchSelection(session, domain);
        }
    }

    public int getDomain() {
        return domain;
    }

    public int getSearchResultSetSize() {
        return currentSearchResultSize;
    }

    /**
     * Checks the permission against the session's user without calling register() first.
     */
    public boolean hasRightTo(String action) {
        return se.c2.business.entity.permissions.SecurityManager.hasPermission(action, session.getUser());
    }

    private boolean domainIsASelection() {
        return domain >= SELECTION_1 && domain <= SELECTION_4;
    }

    /**
     * Re-registers the client with the session's own language, then puts the copy held in
     * SessionKeeper back under "session". If SessionKeeper no longer has this session id, RM's
     * "session" entry is left as it was.
     */
    public void register() {
        RM.register(client, session.getLanguage().getLanguage());
        Session s = SessionKeeper.getSession(session.getSessionId());
        if (s != null) {
            RM.put("session", s);
        }
    }

    /**
     * A SessionException while storing the user name is logged and swallowed, so login still goes
     * on.
     */
    private static void registerUserName(String userName) {
        try {
            Session.put("user", userName);
        } catch (SessionException e) {
            logger.error("login", e);
        }
    }

    /**
     * Looks up the active selection through SelectionFacade's static lookup on the session and
     * clears it.
     */
    public void removeActiveSelection() throws ExpiredSessionException {
        register();
        SelectionFacade facade = new SelectionFacade();
        Selection selection = SelectionFacade.getActiveSelection(session);
        facade.clearSelection(selection);
    }

    /**
     * Adds the asset id to the active selection that the ServletFacade returns.
     */
    public void addToSelection(int assetId) throws ExpiredSessionException {
        register();
        SelectionFacade facade = new SelectionFacade();
        Selection selection = servletFacade.getActiveSelection();
        facade.addToSelection(selection, assetId);
    }

    /**
     * Works like addToSelection but does not call register() first.
     */
    public void removeFromSelection(int assetId) throws ExpiredSessionException {
        SelectionFacade facade = new SelectionFacade();
        Selection selection = servletFacade.getActiveSelection();
        facade.removeFromSelection(selection, assetId);
    }
}
