package se.c2.web.util;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.permissions.RoleAccess;
import se.c2.business.entity.permissions.SecurityManager;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.business.results.AssetSet;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.business.search.SearchFacade;
import se.c2.web.results.util.NavigationData;

/**
 * Rights of the user whose session the current thread serves.
 */
public final class WebRightsMap {

    private WebRightsMap() {
    }

    public static boolean hasRightTo(String action) {
        Session session = Session.getSession();
        return session != null && SecurityManager.hasPermission(action, session.getUser());
    }

    /** A super, full or BA administrator. */
    public static boolean isAdministrator(User user) {
        return SecurityManager.hasPermission("ENGINE.ROLEDETAILS.SUPERADMIN", user)
                || SecurityManager.hasPermission("ENGINE.ROLEDETAILS.ADMIN", user)
                || SecurityManager.hasPermission("ENGINE.ROLEDETAILS.BAADMIN", user);
    }

    /**
     * Whether the role reaches the asset: a search for it in the role's folders finds it, and it is
     * one of the assets given, when they are. The index and navigation place it in a paged view (-1 and
     * null where there is none) and do not change the answer.
     */
    public static boolean checkAssetAccess(Asset asset, SearchFacade searchFacade, int index, NavigationData navigation,
            Role role, AssetSet assets) {
        if (asset == null
                || assets != null && assets.getAssets().stream().noneMatch(a -> a.getAssetId() == asset.getAssetId())) {
            return false;
        }
        return searchFacade.createSearch(new CustomFieldCriteriaCollection(),
                RoleAccess.getRoleAccess(role).getFolderCriteria(), asset.getAssetIdStr(), "Asset").getSize() > 0;
    }
}
