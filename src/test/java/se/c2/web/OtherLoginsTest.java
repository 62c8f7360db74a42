/*
 * Covers the login pages other than the main form, each time from a new Browser. A login counts as
 * successful when the page holds FRAMES and as refused when the page shows the expected message or
 * form. Users come from user, which sets password pw. Some tests then edit Users, AnonymousUser or
 * NodeTable rows directly to get expired, self-identified, address-limited or external users.
 * lastSession reads a login's newest session, so a logout can be shown to open a new one.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import se.c2.web.WebApp.Browser;

/** The login pages besides the main one, the anonymous and address logins, self-identified and external users. */
class OtherLoginsTest {

    /**
     * The frame name appears only once a login has opened the frameset.
     */
    private static final String FRAMES = "name=\"topFrame\"";

    private static void user(String login, String role) {
        WebApp.user(login, "pw", role, System.currentTimeMillis(), 0);
    }

    private static int lastSession(String login) {
        // The highest sessionId for the login is its latest session; the value is read as Number
        // and narrowed to int.
        return ((Number) WebApp.value("SELECT sessionId FROM Session WHERE login=? ORDER BY sessionId DESC", login)).intValue();
    }

    @Test
    void brandEngineLoginRefusesWrongPasswordAndExpiredUser() {
        Browser browser = new Browser();
        assertTrue(browser.get("brandEngineLogin.do").contains("action=\"brandEngineLogin.do\""));
        assertTrue(browser.post("brandEngineLogin.do", "login", "admin", "password", "nope").contains("Wrong login or password."));
        user("gone", "COMMON");
        // An expiry date in the past makes a correct password fail with the expired message.
        WebApp.sql("UPDATE Users SET expireDate='2000-01-31' WHERE login=?", "gone");
        assertTrue(browser.post("brandEngineLogin.do", "login", "gone", "password", "pw").contains("account has expired."));
        assertTrue(browser.post("brandEngineLogin.do", "login", "admin", "password", "admin").contains(FRAMES));
    }

    @Test
    void usaLoginOpensFrames() {
        Browser browser = new Browser();
        String wrong = browser.post("usaLogin.do", "login", "admin", "password", "nope");
        assertTrue(wrong.contains("Wrong login or password.") && wrong.contains("action=\"usaLogin.do\""), wrong);
        assertTrue(browser.post("usaLogin.do", "login", "admin", "password", "admin").contains(FRAMES));
    }

    @Test
    void brandEnginePasswordIsKeptOnceOrChanged() {
        // Made with 0 in place of the current time, this user is asked on login to change the
        // password or skip the change.
        WebApp.user("beold", "first", "COMMON", 0, 0);
        Browser browser = new Browser();
        String ask = browser.post("brandEngineLogin.do", "login", "beold", "password", "first");
        assertTrue(ask.contains("action=\"beChangeLogin.do\"") && ask.contains("href=\"beSkipChangePassword.do\""), ask);
        // Skipping opens the frames and sets skipTimes to 1.
        assertTrue(browser.get("beSkipChangePassword.do").contains(FRAMES));
        assertEquals(1, ((Number) WebApp.value("SELECT skipTimes FROM Users WHERE login=?", "beold")).intValue());

        // A new Browser changes the password in one post; the new password is then what is stored.
        String frames = new Browser().post("beChangeLogin.do", "loginChange", "beold", "passwordChange", "first",
                "newPassword", "second", "confirmPassword", "second");
        assertTrue(frames.contains(FRAMES), frames);
        assertEquals("second", WebApp.value("SELECT password FROM Users WHERE login=?", "beold"));
    }

    @Test
    void bongLoginAsksSelfIdentifiedUsersWhoTheyAre() {
        user("shared", "COMMON");
        // A self-identified login asks who the person is. Empty name and e-mail return the same
        // form, while full details open the frames.
        WebApp.sql("UPDATE Users SET selfIdentifiedUser=1 WHERE login=?", "shared");
        Browser browser = new Browser();
        assertTrue(browser.post("bongLogin.do", "login", "shared", "password", "pw").contains("name=\"selfIdentifiedUserForm\""));
        assertTrue(browser.post("selfIdentifiedUserAction.do", "login", "shared", "name", "", "email", "")
                .contains("name=\"selfIdentifiedUserForm\""));
        assertTrue(browser.post("selfIdentifiedUserAction.do", "login", "shared", "name", "Eva Ek", "company", "Ek AB",
                "phone", "123", "email", "eva@ek.example").contains(FRAMES));
        Object id = WebApp.value("SELECT id FROM SelfIdentifiedUser WHERE email=?", "eva@ek.example");
        assertEquals("shared", WebApp.value("SELECT login FROM SelfIdentifiedUser WHERE email=?", "eva@ek.example"));
        // A self-identified session has an empty regularUser, whereas an ordinary bong login
        // records the login in regularUser.
        assertEquals("", WebApp.value("SELECT regularUser FROM UserSession WHERE selfIdentifiedUser=?", id.toString()));

        assertTrue(new Browser().post("bongLogin.do", "login", "admin", "password", "admin").contains(FRAMES));
        assertEquals("admin", WebApp.value("SELECT regularUser FROM UserSession WHERE regularUser=?", "admin"));
    }

    @Test
    void anonymousLoginNeedsAKnownLanguageAndForgetsTheAnonymousOptions() {
        Browser browser = new Browser();
        // An unknown language code shows a page linking to the sv login.
        assertTrue(browser.get("anonymousLogin.do?lang=xx").contains("href=\"anonymousLogin.do?lang=sv\""));
        // MERGE inserts or updates an option for the anonymous user, so the test can show that
        // anonymous login removes it.
        WebApp.sql("MERGE INTO UserOption (userLogin, optionKey, optionValue) KEY (userLogin, optionKey) VALUES (?, ?, ?)",
                "anonymous", "sortMode", "1");
        assertTrue(browser.get("anonymousLogin.do?anonym=1&lang=sv").contains(FRAMES));
        assertTrue(browser.get("topFrame.do").contains("anonymous (GUEST)"));
        assertNull(WebApp.value("SELECT optionValue FROM UserOption WHERE userLogin=?", "anonymous"));

        // The same page also accepts a real login; after a failure it keeps the chosen language in
        // a hidden lang field.
        String wrong = browser.post("anonymousLogin.do", "lang", "en", "login", "admin", "password", "nope");
        assertTrue(wrong.contains("Wrong login or password.") && wrong.contains("name=\"lang\" value=\"en\""), wrong);
        assertTrue(browser.post("anonymousLogin.do", "lang", "en", "login", "admin", "password", "admin").contains(FRAMES));
        assertTrue(browser.get("topFrame.do").contains("admin (ADMIN)"));
    }

    @Test
    void anonymousLogoutStartsANewAnonymousSession() {
        Browser browser = new Browser();
        assertTrue(browser.get("anonymousLogin.do?lang=en").contains(FRAMES));
        // Logging out ends the first session, setting ended to 1, and opens a new anonymous
        // session with a different id.
        int first = lastSession("anonymous");
        assertTrue(browser.get("anonymousLogout.do").contains(FRAMES));
        assertNotEquals(first, lastSession("anonymous"));
        assertEquals(1, ((Number) WebApp.value("SELECT ended FROM Session WHERE sessionId=?", String.valueOf(first))).intValue());
    }

    @Test
    void addressLoginAcceptsOnlyListedAddresses() {
        Browser browser = new Browser();
        assertTrue(browser.get("anonymousRestrictedLogin.do").contains(FRAMES));
        assertTrue(browser.get("topFrame.do").contains("anonymous (GUEST)"));
        assertTrue(new Browser().from("10.5.5.5").get("anonymousRestrictedLogin.do").contains("id=\"noAccess\""));
    }

    @Test
    void bongAnonymousLoginChecksTheUsersAddressRange() {
        user("kiosk", "COMMON");
        WebApp.sql("DELETE FROM AnonymousUser WHERE login=?", "kiosk");
        WebApp.sql("INSERT INTO AnonymousUser (login, ipaddressFrom, ipaddressTo) VALUES (?, ?, ?)", "kiosk", "10.1.0.0", "10.1.255.255");
        Browser inside = new Browser().from("10.1.2.3");
        assertTrue(inside.get("bongAnonymousLogin.do?username=kiosk").contains(FRAMES));
        assertTrue(inside.get("topFrame.do").contains("kiosk (COMMON)"));
        assertTrue(new Browser().from("10.2.0.1").get("bongAnonymousLogin.do?username=kiosk")
                .contains("You may not log in as this user from this address."));
        // admin has no AnonymousUser row, so it may not log in this way.
        assertTrue(inside.get("bongAnonymousLogin.do?username=admin").contains("This user may not log in anonymously."));
    }

    @Test
    void bongAnonymousLoginWithoutAUserNameIsAWrongLogin() {
        assertTrue(new Browser().get("bongAnonymousLogin.do").contains("Wrong login or password."));
    }

    @Test
    void externalUserLogsInByNameAndGetsOneFolder() {
        Browser browser = new Browser();
        assertTrue(browser.get("selfRegLogin.do").contains("id=\"SelfRegLogin\""));
        // An unknown name or e-mail leads to self-registration.
        assertTrue(browser.post("selfRegLogin.do", "userNameOrEmail", "nobody@ext.example").contains("id=\"selfRegistration\""));

        user("extern", "COMMON");
        // Removes any folder named extern first, so the count below sees only folders made by
        // these logins.
        WebApp.sql("DELETE FROM NodeTable WHERE name=?", "extern");
        assertTrue(browser.post("selfRegLogin.do", "userNameOrEmail", "extern").contains(FRAMES));
        assertTrue(new Browser().post("selfRegLogin.do", "userNameOrEmail", "extern").contains(FRAMES));
        String admin = new Browser().post("selfRegLogin.do", "userNameOrEmail", "admin");
        assertTrue(admin.contains("Wrong login or password.") && !admin.contains(FRAMES), admin);
        // Two logins by extern make one folder, placed under father 1; admin is refused at this
        // page.
        assertEquals(1L, ((Number) WebApp.value("SELECT total FROM (SELECT COUNT(*) AS total FROM NodeTable WHERE name=?) t",
                "extern")).longValue());
        assertEquals(1, ((Number) WebApp.value("SELECT fatherId FROM NodeTable WHERE name=?", "extern")).intValue());
    }

    @Test
    void helpPdfIsServedToLoggedInUsers() {
        Browser browser = new Browser();
        browser.post("login.do", "login", "admin", "password", "admin");
        assertTrue(browser.get("leftFrame.do").contains("href=\"OpenPDFFile/help\""));
        // The help link in the left frame serves a PDF, whose bytes start with %PDF-.
        assertTrue(browser.get("OpenPDFFile/help").startsWith("%PDF-"));
    }

    @Test
    void aMissingHelpPdfIsNotFound() {
        // An unknown PDF name gives 404.
        assertEquals(404, WebApp.loggedIn("admin", "admin").download("OpenPDFFile/manual").statusCode());
    }
}
