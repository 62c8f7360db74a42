package se.c2.business.entity.user.anonymoususer;

/**
 * A user who may log in by name alone from the addresses ipaddressFrom to ipaddressTo (both ""
 * for any address).
 */
public class AnonymousUser {

    private final String login;
    private String ipaddressFrom = "";
    private String ipaddressTo = "";

    public AnonymousUser(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public String getIpaddressFrom() {
        return ipaddressFrom;
    }

    public void setIpaddressFrom(String ipaddressFrom) {
        this.ipaddressFrom = ipaddressFrom;
    }

    public String getIpaddressTo() {
        return ipaddressTo;
    }

    public void setIpaddressTo(String ipaddressTo) {
        this.ipaddressTo = ipaddressTo;
    }
}
