/*
 * Tests logging in, the main frames, the home page, password change, logging out and the address
 * check, each through its own Browser session. Users come from WebApp.user: with the current time
 * as the fourth argument they get straight in, and with 0 they are asked for a new password. The
 * fifth argument is read together with the skipTimes column. Blocked addresses are tested with
 * Browser.from.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import se.c2.web.WebApp.Browser;

/** Log in, the main frames and home page, password change, log out and the address check. */
class LoginJobsTest {

    @Test
    void loginOpensFramesetOnlyWithRightCredentials() {
        Browser browser = new Browser();
        // The root address shows the login form.
        assertTrue(browser.get("").contains("name=\"loginForm\""));

        // A wrong password and an empty one each give their own message.
        String wrong = browser.post("login.do", "login", "admin", "password", "nope", "errorMsg", "missingLoginData");
        assertTrue(wrong.contains("Wrong login or password."), wrong);
        String empty = browser.post("login.do", "login", "admin", "password", "", "errorMsg", "missingLoginData");
        assertTrue(empty.contains("Please enter your login and password."), empty);

        WebApp.user("locked", "pw", "COMMON", System.currentTimeMillis(), 0);
        // Setting locked=1 turns a correct password into the locked message.
        WebApp.sql("UPDATE Users SET locked=1 WHERE login=?", "locked");
        assertTrue(browser.post("login.do", "login", "locked", "password", "pw").contains("This user is locked."));

        // The language chosen at login is kept in the session, so the top frame is in Swedish.
        String frames = browser.post("login.do", "login", "admin", "password", "admin", "language", "sv");
        assertTrue(frames.contains("name=\"topFrame\"") && frames.contains("name=\"rightFrame\""), frames);
        assertTrue(browser.get("topFrame.do").contains("Digitalt bildarkiv"), "the chosen language is used");
    }

    @Test
    void homeThroughFramesShowsMenuAndTheUsersRights() {
        Browser admin = new Browser();
        admin.post("login.do", "login", "admin", "password", "admin");
        assertTrue(admin.get("topFrame.do").contains("admin (ADMIN)"));
        assertTrue(admin.get("leftFrame.do").contains("href=\"processLogout.do\""));
        String home = admin.get("rightFrame.do");
        assertTrue(home.contains("id=\"pageTitle\">Home<") && home.contains("id=\"userAdmin\"")
                && home.contains("id=\"adminRole\"") && home.contains("<TD class=\"\">\nadmin\n</TD>"), home);

        WebApp.user("carl", "pw", "COMMON", System.currentTimeMillis(), 0);
        Browser common = new Browser();
        common.post("login.do", "login", "carl", "password", "pw");
        String commonHome = common.get("home.do");
        assertTrue(commonHome.contains("id=\"noUserAdmin\"") && commonHome.contains("id=\"searchAccess\""), commonHome);
        // A COMMON user gets search access but no user admin, role admin or news links.
        assertFalse(commonHome.contains("id=\"adminRole\"") || commonHome.contains("id=\"newsAccess\""), commonHome);
    }

    @Test
    void expiredPasswordIsChangedAndTheNewOneWorks() {
        // With 0 as the fourth argument, login shows the change form with a skip link instead of
        // the frames.
        WebApp.user("old", "first", "COMMON", 0, 0);
        Browser browser = new Browser();
        String ask = browser.post("login.do", "login", "old", "password", "first");
        assertTrue(ask.contains("name=\"changeLoginForm\"") && ask.contains("id=\"skip\""), ask);

        String mismatch = browser.post("changeLogin.do", "loginChange", "old", "passwordChange", "first",
                "newPassword", "second", "confirmPassword", "other");
        // A confirmation that differs from the new password shows the form again.
        assertTrue(mismatch.contains("name=\"changeLoginForm\""), mismatch);

        String frames = browser.post("changeLogin.do", "loginChange", "old", "passwordChange", "first",
                "newPassword", "second", "confirmPassword", "second");
        assertTrue(frames.contains("name=\"topFrame\""), frames);
        // The new password is stored as given.
        assertEquals("second", WebApp.value("SELECT password FROM Users WHERE login=?", "old"));

        Browser again = new Browser();
        assertTrue(again.post("login.do", "login", "old", "password", "second").contains("name=\"topFrame\""));
        // After the change only the new password logs in.
        assertTrue(again.post("login.do", "login", "old", "password", "first").contains("Wrong login or password."));
    }

    @Test
    void expiredPasswordMayBeKeptOnlyAFewTimes() {
        WebApp.user("skipper", "pw", "COMMON", 0, 2);
        Browser browser = new Browser();
        assertTrue(browser.post("login.do", "login", "skipper", "password", "pw").contains("id=\"skip\""));
        assertTrue(browser.get("skipChangePassword.do").contains("name=\"topFrame\""));
        // Starting from 2, one skip raises skipTimes to 3.
        assertEquals(3, ((Number) WebApp.value("SELECT skipTimes FROM Users WHERE login=?", "skipper")).intValue());

        String ask = new Browser().post("login.do", "login", "skipper", "password", "pw");
        // At 3 skips the change form no longer offers skip.
        assertTrue(ask.contains("name=\"changeLoginForm\"") && !ask.contains("id=\"skip\""), ask);
    }

    @Test
    void logoutEndsTheSession() {
        Browser browser = new Browser();
        browser.post("login.do", "login", "admin", "password", "admin");
        assertTrue(browser.get("home.do").contains("id=\"pageTitle\""));
        assertTrue(browser.get("processLogout.do").contains("name=\"loginForm\""));
        // After logout, the session is gone and a page shows the expired message.
        assertTrue(browser.get("home.do").contains("id=\"sessionExpired\""));
    }

    @Test
    void blockedAddressGetsNoAccessPage() {
        // from sets the client address; 10.66.x is refused at the home page after login, while
        // 10.67.x reaches the frames.
        Browser browser = new Browser().from("10.66.1.2");
        browser.post("login.do", "login", "admin", "password", "admin");
        String refused = browser.get("home.do");
        assertTrue(refused.contains("id=\"noAccess\"") && refused.contains("not be used from your address"), refused);
        assertTrue(new Browser().from("10.67.1.2").post("login.do", "login", "admin", "password", "admin")
                .contains("name=\"topFrame\""));
    }
}
