package se.c2.business.publication;

import se.c2.business.entity.user.User;

/**
 * Assets published to outside recipients, reached through a link that logs in as its user.
 */
public class Publication {

    private final int publicationId;
    private final User infoUser;

    public Publication(int publicationId, User infoUser) {
        this.publicationId = publicationId;
        this.infoUser = infoUser;
    }

    public int getPublicationId() {
        return publicationId;
    }

    /** The user a visitor of the publication's link is logged in as. */
    public User getInfoUser() {
        return infoUser;
    }
}
