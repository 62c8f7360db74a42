/*
 * Drives the self-registration pages end to end through a cookie-keeping browser and checks three
 * things: the returned HTML, the mails in the test mail server and the database rows. In the first
 * test an ordinary registration mails a password, and a fresh session then logs in with it. In the
 * second an external user name gets the form with the name filled in, registers, and is logged in
 * at once. A second registration under that name is then turned down.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import se.c2.web.WebApp.Browser;

/** New users register themselves and can then log in. */
class SelfRegistrationTest {

    @Test
    void registeredUserGetsThePasswordByMailAndLogsIn() {
        Browser browser = new Browser();
        assertTrue(browser.get("selfRegistration.do").contains("name=\"selfRegistrationForm\""));
        // Posting every field empty brings the registration form back instead of a confirmation.
        assertTrue(browser.post("selfRegistration.do", "selfName", "", "selfCompany", "", "selfEmail", "")
                .contains("name=\"selfRegistrationForm\""));
        String done = browser.post("selfRegistration.do", "selfName", "Nils Nilsson", "selfCompany", "Nils AB",
                "selfEmail", "nils@reg.example", "selfTelephone", "", "selfAddress", "", "userType", "COMMON");
        assertTrue(done.contains("Your account has been made"), done);

        // Only the newest mail to the address is read, so any earlier mail to it is passed over.
        // The password is the first run of non-space characters after the label.
        List<String> mails = WebApp.mails("nils@reg.example");
        Matcher password = Pattern.compile("Password: (\\S+)").matcher(mails.get(mails.size() - 1));
        assertTrue(password.find() && mails.get(mails.size() - 1).contains("Login: nils@reg.example"), mails.toString());
        assertEquals("Nils AB", WebApp.value("SELECT company FROM Users WHERE login=?", "nils@reg.example"));
        // A new Browser has no session cookie, so reaching the frame page shows that the mailed
        // password itself works.
        assertTrue(new Browser().post("login.do", "login", "nils@reg.example", "password", password.group(1))
                .contains("name=\"topFrame\""));
    }

    @Test
    void externalUserRegistersOnceAndIsLoggedIn() {
        // Deleting the login first makes the test start from a user that doesn't exist, whatever
        // ran before in the same database.
        WebApp.sql("DELETE FROM Users WHERE login=?", "newext");
        Browser browser = new Browser();
        String form = browser.post("selfRegLogin.do", "userNameOrEmail", "newext");
        assertTrue(form.contains("name=\"selfRegistrationForm\"") && form.contains("value=\"newext\""), form);
        assertTrue(browser.post("bongSelfRegistration.do", "postingPage", "SelfRegistration", "userNameOrEmail", "newext",
                "email", "newext@reg.example", "name", "New Ext", "company", "Ext AB").contains("name=\"topFrame\""));
        assertTrue(browser.get("topFrame.do").contains("newext (COMMON)"));
        // The new user's node is expected to sit directly under the node with id 1.
        assertEquals(1, ((Number) WebApp.value("SELECT fatherId FROM NodeTable WHERE name=?", "newext")).intValue());

        // This comes from a new session with other details but the same name, and the page must
        // refuse it.
        String again = new Browser().post("bongSelfRegistration.do", "postingPage", "SelfRegistration",
                "userNameOrEmail", "newext", "email", "x@reg.example", "name", "X", "company", "X");
        assertTrue(again.contains("A user with this name already exists."), again);
    }
}
