/*
 * Creates, saves, lists, deletes and packages publications. createPublication inserts a near-empty
 * row first, so a publication has its id from the start; storePublication or updatePublication
 * later fill that row, rewrite its assets and link the recipients' users, all in one statement
 * bundle. Listings leave out rows still at status New. packagePublication reads a stored
 * publication, writes its zip files, sets its status to ZipReady or Failed, and notifies the
 * recipients only on success. Every read goes through read, which also loads the asset set.
 */
package se.c2.business.publication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.User;
import se.c2.business.results.AssetSet;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.SWDate;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.data.implementation.PersistenceBroker;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.web.notifications.PublicationNotifications;

/**
 * Stores publications in the Publication table and their assets in PublicationAsset; the users made
 * for the recipients carry the publication's id. A publication gets its id, and a row with status
 * New, when it is begun; saving it fills the row.
 */
public class PublicationManager {

    private static final Logger logger = LoggerFactory.getLogger(PublicationManager.class);
    /**
     * Shared column list for every query whose rows go through read.
     */
    private static final String COLUMNS = "SELECT publicationId, login, name, companyName, projectName, message, email,"
            + " beginDate, endDate, invoice, notifyUser, anonymous, status, editor FROM Publication";
    /**
     * Only these names are written into the ORDER BY text; any other criteria falls back to
     * publicationId.
     */
    private static final List<String> SORTABLE = Arrays.asList("publicationId", "login", "name", "companyName",
            "projectName", "message", "email", "beginDate", "endDate", "status", "editor");

    /** Begins a publication for the session, from today. */
    public Publication createPublication(Integer sessionId) {
        Publication publication = new Publication(newRow(sessionId));
        // Begins at midnight today, with no end date.
        publication.setDates(new SWDate(LocalDate.now().atStartOfDay()), null);
        return publication;
    }

    /** The id of a new publication row. */
    public static int getNextPublicationId() {
        // Makes a row with a null session id and returns its generated id.
        return newRow(null);
    }

    private static int newRow(Integer sessionId) {
        StatementBundle insert = new StatementBundle("INSERT INTO Publication (sessionId) VALUES (?)");
        insert.addValue(sessionId);
        return broker().executeInsert(insert);
    }

    /** Saves a publication made in this session, with its assets and recipients. */
    public void storePublication(Publication publication) {
        // The status is set before the update, so the UPDATE writes Published.
        publication.setStatus("Published");
        updatePublication(publication);
    }

    /** Saves the publication's fields, assets and recipients. */
    public void updatePublication(Publication publication) {
        // Each recipient's user is saved first. A publication without a login takes the first
        // recipient's login, which its link then uses.
        for (User recipient : publication.getRecipients()) {
            AirportContext.context().getUserManager().updateInformation(recipient);
            if (publication.getUserName().isEmpty()) {
                publication.setUserName(recipient.getLogin());
            }
        }
        StatementBundle update = new StatementBundle("UPDATE Publication SET login=?, name=?, companyName=?, projectName=?,"
                + " message=?, email=?, beginDate=?, endDate=?, invoice=?, notifyUser=?, status=?, editor=? WHERE publicationId=?");
        update.addValue(publication.getUserName());
        update.addValue(publication.getName());
        update.addValue(publication.getCompanyName());
        update.addValue(publication.getProjectName());
        update.addValue(publication.getMessage());
        update.addValue(publication.getEmail());
        // Dates are stored as text, empty when null; read parses them back with
        // SWDate.parseString.
        update.addValue(date(publication.getDateBeginDate()));
        update.addValue(date(publication.getDateEndDate()));
        // Flags are stored as 1 or 0, and read treats only 1 as true. The anonymous flag is not
        // written here; setAnonymous sets it.
        update.addValue(publication.isInvoice() ? 1 : 0);
        update.addValue(publication.isNotifyUser() ? 1 : 0);
        update.addValue(publication.getStatus());
        update.addValue(publication.getEditor());
        update.addValue(publication.getPublicationId());
        // The asset rows are replaced and the Users rows linked in the same bundle as the
        // Publication update.
        update.merge(publication.getAssetSetPublication().save());
        for (User recipient : publication.getRecipients()) {
            update.merge(recipient(recipient.getLogin(), publication));
        }
        // The publication's own user is linked too; when that login came from the first recipient,
        // this repeats that recipient's update.
        update.merge(recipient(publication.getUserName(), publication));
        broker().executeQuery(update);
    }

    private static StatementBundle recipient(String login, Publication publication) {
        StatementBundle update = new StatementBundle("UPDATE Users SET publicationId=? WHERE login=?");
        update.addValue(publication.getPublicationId());
        update.addValue(login);
        return update;
    }

    private static String date(SWDate date) {
        return date == null ? "" : date.toString();
    }

    public void setAnonymous(Integer publicationId) {
        StatementBundle update = new StatementBundle("UPDATE Publication SET anonymous=1 WHERE publicationId=?");
        update.addValue(publicationId);
        broker().executeQuery(update);
    }

    public void updateEntityStatus(String status, Publication publication) {
        // The row is updated before the object, so the object only shows a status the table has
        // already taken.
        StatementBundle update = new StatementBundle("UPDATE Publication SET status=? WHERE publicationId=?");
        update.addValue(status);
        update.addValue(publication.getPublicationId());
        broker().executeQuery(update);
        publication.setStatus(status);
    }

    /** The publication with its assets still in the archive; the session id is the asking one's. */
    public Publication getPublication(Integer publicationId, Integer sessionId) throws FatalPublicationException {
        StatementBundle query = new StatementBundle(COLUMNS + " WHERE publicationId=?");
        query.addValue(publicationId);
        RowSet rows = broker().executeRetrieveQuery(query);
        // An id with no row throws FatalPublicationException with the key unknownPublication.
        if (!rows.hasNext()) {
            throw new FatalPublicationException("unknownPublication");
        }
        return read(rows);
    }

    public Publication getPublicationWithActiveAssets(Integer publicationId, Integer sessionId) throws FatalPublicationException {
        // Same as getPublication; read already drops assets no longer in the Asset table.
        return getPublication(publicationId, sessionId);
    }

    /** The saved publications, ordered by the column named or by their number of files ("assets"), else by id. */
    public PublicationCollection getAllPublications(String criteria) {
        return publications("", null, criteria);
    }

    /** The saved publications of the editors holding a role whose name begins with the prefix. */
    public PublicationCollection getAllPublicationsByRole(String criteria, String rolePrefix) {
        // The prefix is bound with % appended, so a prefix of Admin matches editors holding any
        // role whose name starts with Admin.
        return publications(" AND editor IN (SELECT ur.login FROM UserRole ur JOIN Roles r ON r.id=ur.roleId WHERE r.name LIKE ?)",
                rolePrefix + "%", criteria);
    }

    private PublicationCollection publications(String condition, String value, String criteria) {
        // The value assets orders by each publication's PublicationAsset row count, taken in a
        // subquery; publicationId is always the second sort key, so ties come out in id order.
        // With counts 3, 1 and 3 for ids 5, 6 and 7, assets gives 6, 5, 7.
        String order = "assets".equals(criteria) ? "(SELECT COUNT(*) FROM PublicationAsset a WHERE a.publicationId=Publication.publicationId)"
                : SORTABLE.contains(criteria) ? criteria : "publicationId";
        // status<>'New' leaves out publications that were begun but never saved.
        StatementBundle query = new StatementBundle(COLUMNS + " WHERE status<>'New'" + condition + " ORDER BY " + order
                + ", publicationId");
        if (value != null) {
            query.addValue(value);
        }
        PublicationCollection publications = new PublicationCollection();
        for (RowSet rows = broker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            publications.add(read(rows));
        }
        return publications;
    }

    /** Removes the publication with its assets; its users are the caller's. */
    public void deletePublicationId(Integer publicationId) {
        // The asset rows are deleted before the Publication row, in one bundle; Users rows that
        // carry this id are left as they are.
        StatementBundle delete = new StatementBundle("DELETE FROM PublicationAsset WHERE publicationId=?");
        delete.addValue(publicationId);
        StatementBundle row = new StatementBundle("DELETE FROM Publication WHERE publicationId=?");
        row.addValue(publicationId);
        delete.merge(row);
        broker().executeQuery(delete);
    }

    /**
     * Writes the zip of the publication's originals (and its copy for Mac), marks it ZipReady and
     * tells the recipients that the publication, new (status InQueue) or changed, is ready.
     */
    public void packagePublication(int publicationId) {
        // A missing publication throws from here, before the try, so no status is written.
        Publication publication = getPublication(publicationId, null);
        // Whether the publication was new is read before its status changes, to choose the
        // notification.
        boolean created = "InQueue".equals(publication.getStatus());
        File zipFile = new File(publication.getOrderPath(BusinessConstants.PLATFORM_PC));
        try {
            // FileOutputStream replaces an existing zip; if the folder still cannot be made, it
            // throws IOException and the publication is marked Failed.
            zipFile.getParentFile().mkdirs();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
                Set<String> names = new HashSet<>();
                for (Asset asset : publication.getAssetSet()) {
                    String path = asset.getRealPath("5");
                    // Assets whose getRealPath returns null are left out of the zip.
                    if (path != null) {
                        String name = asset.getCorrectName("5");
                        // A repeated file name gets the asset id in front: a second logo.jpg, from
                        // asset 42, is stored as 42_logo.jpg.
                        zip.putNextEntry(new ZipEntry(names.add(name) ? name : asset.getAssetId() + "_" + name));
                        Files.copy(Paths.get(path), zip);
                        zip.closeEntry();
                    }
                }
            }
            File macFile = new File(publication.getOrderPath(BusinessConstants.PLATFORM_MAC));
            macFile.getParentFile().mkdirs();
            // The Mac file is a byte copy of the PC zip and overwrites any earlier one.
            Files.copy(zipFile.toPath(), macFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            updateEntityStatus("ZipReady", publication);
        } catch (IOException | RuntimeException e) {
            logger.error("Publication " + publicationId + " not packed", e);
            updateEntityStatus("Failed", publication);
            return;
        }
        PublicationNotifications notifications = new PublicationNotifications();
        if (created) {
            notifications.notifyCreation(publication, "ended");
        } else {
            notifications.notifyModification(publication, "ended");
        }
    }

    private static Publication read(RowSet rows) {
        // Numeric columns are read as Number, so any integer type the driver returns works.
        Publication publication = new Publication(((Number) rows.getElement("publicationId")).intValue());
        publication.setUserName((String) rows.getElement("login"));
        publication.setName((String) rows.getElement("name"));
        publication.setCompanyName((String) rows.getElement("companyName"));
        publication.setProjectName((String) rows.getElement("projectName"));
        publication.setMessage((String) rows.getElement("message"));
        publication.setEmail((String) rows.getElement("email"));
        publication.setDates(SWDate.parseString((String) rows.getElement("beginDate")),
                SWDate.parseString((String) rows.getElement("endDate")));
        publication.setInvoice(((Number) rows.getElement("invoice")).intValue() == 1);
        publication.setNotifyUser(((Number) rows.getElement("notifyUser")).intValue() == 1);
        publication.setAnonymous(((Number) rows.getElement("anonymous")).intValue() == 1);
        publication.setStatus((String) rows.getElement("status"));
        publication.setEditor((String) rows.getElement("editor"));
        // The join with Asset drops ids whose asset row is gone, and each remaining asset is then
        // loaded one by one through the asset manager.
        StatementBundle assets = new StatementBundle("SELECT p.assetId FROM PublicationAsset p JOIN Asset a ON a.assetId=p.assetId"
                + " WHERE p.publicationId=? ORDER BY p.assetId");
        assets.addValue(publication.getPublicationId());
        AssetSet assetSet = new AssetSet();
        for (RowSet ids = broker().executeRetrieveQuery(assets); ids.hasNext(); ids.next()) {
            assetSet.addAsset(AirportContext.context().getAssetManager().getAsset(((Number) ids.getElement("assetId")).intValue()));
        }
        publication.setAssetSet(assetSet);
        return publication;
    }

    /**
     * The broker is fetched from the context on each call, not held in a field.
     */
    private static PersistenceBroker broker() {
        return AirportContext.context().getBroker();
    }
}
