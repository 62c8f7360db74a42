package se.c2.business.publication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.User;
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.SelectionEntity;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.SWDate;
import se.c2.web.util.DateFormat;
import se.c2.web.util.DateUtils;

/**
 * Assets published to outside recipients for a period, with a message. Each recipient gets a user of
 * its own; the publication's link logs in as its user (login). Changes are kept here until the
 * PublicationManager stores them.
 */
public class Publication extends NavigableEntity implements SelectionEntity {

    private int publicationId;
    private final AssetSetPublication assetSetPublication = new AssetSetPublication(this);
    private String login = "";
    private String password;
    private String name = "";
    private String companyName = "";
    private String projectName = "";
    private String message = "";
    private String email = "";
    private SWDate beginDate;
    private SWDate endDate;
    private boolean invoice;
    private boolean notifyUser;
    private boolean anonymous;
    private String status = "New";
    private String editor = "";
    private List<User> recipients = new ArrayList<>();

    public Publication(int publicationId) {
        this.publicationId = publicationId;
    }

    public Integer getPublicationId() {
        return publicationId;
    }

    /** Gives the publication a new id, so that storing it makes a new publication. */
    public void setNewPublicationId(int publicationId) {
        this.publicationId = publicationId;
    }

    @Override
    public String getIdentification() {
        return String.valueOf(publicationId);
    }

    @Override
    protected List<Integer> getOrderedAssetIds(String filter) {
        return sort(getAssetSet().getAssets().stream().map(Asset::getAssetId).collect(Collectors.toList()));
    }

    @Override
    protected AssetSet newAssetSet() {
        return new AssetSet();
    }

    public AssetSetPublication getAssetSetPublication() {
        return assetSetPublication;
    }

    public AssetSet getAssetSet() {
        return assetSetPublication.getAssetSet();
    }

    public void setAssetSet(AssetSet assets) {
        assetSetPublication.setAssetSet(assets);
    }

    /** The assets still in the archive. */
    public int getTotalActiveAssets() {
        return getSize();
    }

    @Override
    public void addAsset(Integer assetId) {
        if (getAssetSet().getAssets().stream().noneMatch(asset -> asset.getAssetId() == assetId)) {
            getAssetSet().addAsset(AirportContext.context().getAssetManager().getAsset(assetId));
        }
    }

    /** Adds the assets not in the publication yet. */
    @Override
    public void addAssets(AssetSet assets) {
        for (Asset asset : assets) {
            addAsset(asset.getAssetId());
        }
    }

    @Override
    public void removeAsset(Integer assetId) {
        getAssetSet().remove(assetId);
    }

    @Override
    public void clearAssets() {
        getAssetSet().getAssets().clear();
    }

    /** The zip of the publication's assets for the platform (BusinessConstants.PLATFORM_PC or PLATFORM_MAC). */
    public String getOrderPath(int platform) {
        return AirportContext.context().getFileRepositoryManager().getFileRepository(21).getAbsoluteUNC() + File.separator
                + "publications" + File.separator + (platform == BusinessConstants.PLATFORM_MAC ? "MAC" : "PC")
                + File.separator + "publication" + publicationId + ".zip";
    }

    /** Marks the stored publication as anonymous. */
    public void saveAnonymousPublication(Integer publicationId) {
        AirportContext.context().getPublicationManager().setAnonymous(publicationId);
    }

    /** The user the publication's link logs in as, or null. */
    public User getInfoUser() {
        return AirportContext.context().getUserManager().getUser(login);
    }

    public String getUserName() {
        return login;
    }

    public void setUserName(String login) {
        this.login = login;
    }

    /** The password given for the publication's user, else the stored one. */
    public String getPassword() {
        User user = password == null ? getInfoUser() : null;
        return password != null ? password : user == null ? "" : user.getPassword();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public SWDate getDateBeginDate() {
        return beginDate;
    }

    public SWDate getDateEndDate() {
        return endDate;
    }

    /** The first day, typed in the format (yyyy-MM-dd style); a text that is no such date leaves none. */
    public void setBeginDate(String date, String format) {
        beginDate = date == null ? null : DateUtils.parseDate(date, format == null ? DateFormat.YMD_ALT : format);
    }

    public void setEndDate(String date, String format) {
        endDate = date == null ? null : DateUtils.parseDate(date, format == null ? DateFormat.YMD_ALT : format);
    }

    void setDates(SWDate beginDate, SWDate endDate) {
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    /** The first day as the pages show it, or "". */
    public String getBeginDate() {
        return DateUtils.formatDate(beginDate, DateFormat.YMD_ALT);
    }

    public String getEndDate() {
        return DateUtils.formatDate(endDate, DateFormat.YMD_ALT);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName == null ? "" : companyName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName == null ? "" : projectName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    /** The recipient's e-mail address, or the id of the distribution list it went to. */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    public boolean isInvoice() {
        return invoice;
    }

    public void setInvoice(boolean invoice) {
        this.invoice = invoice;
    }

    public boolean isNotifyUser() {
        return notifyUser;
    }

    public void setNotifyUser(boolean notifyUser) {
        this.notifyUser = notifyUser;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    /** New (not saved yet), Published, InQueue or InQueue_Update (zip being made), ZipReady or Failed. */
    public String getStatus() {
        return status;
    }

    void setStatus(String status) {
        this.status = status;
    }

    /** The login of the user who published it. */
    public String getEditor() {
        return editor;
    }

    void setEditor(String editor) {
        this.editor = editor;
    }

    public void setEditorUser(User user) {
        this.editor = user.getLogin();
    }

    /** The users made for the recipients of a distribution list. */
    public List<User> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<User> recipients) {
        this.recipients = recipients;
    }
}
