package se.c2.business.entity.distributionlists;

/**
 * A recipient of a distribution list: given by name and e-mail (type 0) or by a user's login (type 1).
 */
public class DistributionListMember {

    private final int memberType;
    private final String memberName;
    private final String memberEmail;
    private final String memberLogin;

    public DistributionListMember(int memberType, String memberName, String memberEmail, String memberLogin) {
        this.memberType = memberType;
        this.memberName = memberName;
        this.memberEmail = memberEmail;
        this.memberLogin = memberLogin;
    }

    public int getMemberType() {
        return memberType;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberEmail() {
        return memberEmail;
    }

    public String getMemberLogin() {
        return memberLogin;
    }

    /** The member as the list pages give it: the login, or "name &lt;e-mail&gt;" (the e-mail alone without a name). */
    public String getValue() {
        return memberType == 1 ? memberLogin : memberName.isEmpty() ? memberEmail : memberName + " <" + memberEmail + ">";
    }
}
