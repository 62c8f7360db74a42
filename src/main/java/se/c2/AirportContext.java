/*
 * Holds one instance of each manager and the persistence broker, all created together when the
 * class is first initialized and never replaced. Callers reach them through context() and its
 * getters, so every part of the program shares the same manager objects and whatever state they
 * keep. The fields are final and are assigned in declaration order, broker first, and each getter
 * only returns its field without creating anything.
 */
package se.c2;

import se.c2.airport.bong.entity.UserSelectionsManager;
import se.c2.business.customfield.CustomFieldManager;
import se.c2.business.entity.distributionlists.DistributionListManager;
import se.c2.business.entity.asset.AssetManager;
import se.c2.business.entity.asset.InternalFieldManager;
import se.c2.business.entity.filerepository.FileRepositoryManager;
import se.c2.business.entity.news.NewsItemManager;
import se.c2.business.entity.property.PropertyManager;
import se.c2.business.entity.user.SessionManager;
import se.c2.business.entity.user.UserManager;
import se.c2.business.entity.user.anonymoususer.AnonymousUserManager;
import se.c2.business.entity.user.selfidentifieduser.SelfIdentifiedUserManager;
import se.c2.business.entity.user.usersession.UserSessionManager;
import se.c2.business.entity.user.role.RoleManager;
import se.c2.business.homepage.HomePageManager;
import se.c2.business.order.OrderManager;
import se.c2.business.permissionFolder.FolderManager;
import se.c2.business.permissionFolder.FolderManagerImpl;
import se.c2.business.publication.PublicationManager;
import se.c2.business.restrictions.ProcessRestrictionsManager;
import se.c2.data.implementation.PersistenceBroker;

/**
 * The application's managers, one of each.
 */
public final class AirportContext {

    /**
     * Built during class initialization, which the JVM runs once and finishes before any thread
     * can read the field, so context() needs no lock. A manager constructor that called context()
     * while this instance is being built would still see null here, because the field is assigned
     * only after every field initializer below has run.
     */
    private static final AirportContext CONTEXT = new AirportContext();

    /**
     * Created first of the fields, so it exists before any manager below is constructed.
     */
    private final PersistenceBroker broker = new PersistenceBroker();
    private final UserManager userManager = new UserManager();
    private final RoleManager roleManager = new RoleManager();
    private final SessionManager sessionManager = new SessionManager();
    private final PublicationManager publicationManager = new PublicationManager();
    private final DistributionListManager distributionListManager = new DistributionListManager();
    private final NewsItemManager newsItemManager = new NewsItemManager();
    private final CustomFieldManager customFieldManager = new CustomFieldManager();
    private final AnonymousUserManager anonymousUserManager = new AnonymousUserManager();
    private final SelfIdentifiedUserManager selfIdentifiedUserManager = new SelfIdentifiedUserManager();
    private final UserSessionManager userSessionManager = new UserSessionManager();
    private final PropertyManager propertyManager = new PropertyManager();
    /**
     * Declared as the FolderManager type with FolderManagerImpl behind it, so callers of
     * getFolderManager see only the interface's methods.
     */
    private final FolderManager folderManager = new FolderManagerImpl();
    private final AssetManager assetManager = new AssetManager();
    private final FileRepositoryManager fileRepositoryManager = new FileRepositoryManager();
    private final InternalFieldManager internalFieldManager = new InternalFieldManager();
    private final OrderManager orderManager = new OrderManager();
    private final UserSelectionsManager userSelectionsManager = new UserSelectionsManager();
    private final ProcessRestrictionsManager processRestrictionsManager = new ProcessRestrictionsManager();
    private final HomePageManager homePageManager = new HomePageManager();

    /**
     * Private, so CONTEXT stays the only instance and no other code can build a second set of
     * managers.
     */
    private AirportContext() {
    }

    /**
     * Returns the same object on every call, from any thread.
     */
    public static AirportContext context() {
        return CONTEXT;
    }

    /**
     * The getters hand out the shared instances themselves, so a change one caller makes to a
     * manager's state is seen by every other caller.
     */
    public PersistenceBroker getBroker() {
        return broker;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public RoleManager getRoleManager() {
        return roleManager;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public PublicationManager getPublicationManager() {
        return publicationManager;
    }

    public DistributionListManager getDistributionListManager() {
        return distributionListManager;
    }

    public NewsItemManager getNewsItemManager() {
        return newsItemManager;
    }

    public CustomFieldManager getCustomFieldManager() {
        return customFieldManager;
    }

    public AnonymousUserManager getAnonymousUserManager() {
        return anonymousUserManager;
    }

    public SelfIdentifiedUserManager getSelfIdentifiedUserManager() {
        return selfIdentifiedUserManager;
    }

    public UserSessionManager getUserSessionManager() {
        return userSessionManager;
    }

    public PropertyManager getPropertyManager() {
        return propertyManager;
    }

    public FolderManager getFolderManager() {
        return folderManager;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public OrderManager getOrderManager() {
        return orderManager;
    }

    public FileRepositoryManager getFileRepositoryManager() {
        return fileRepositoryManager;
    }

    public InternalFieldManager getInternalFieldManager() {
        return internalFieldManager;
    }

    public UserSelectionsManager getUserSelectionsManager() {
        return userSelectionsManager;
    }

    public ProcessRestrictionsManager getProcessRestrictionsManager() {
        return processRestrictionsManager;
    }

    public HomePageManager getHomePageManager() {
        return homePageManager;
    }
}
