package se.c2.business.publication;

import java.util.ArrayList;
import java.util.List;

import se.c2.business.entity.user.User;
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.results.AssetSet;

/**
 * Assets published to outside recipients, reached through a link that logs in as its user.
 */
public class Publication extends NavigableEntity {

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

    @Override
    public String getIdentification() {
        return String.valueOf(publicationId);
    }

    /** None yet: the publication jobs give publications their assets. */
    @Override
    protected List<Integer> getOrderedAssetIds(String filter) {
        return new ArrayList<>();
    }

    @Override
    protected AssetSet newAssetSet() {
        return new AssetSet();
    }
}
