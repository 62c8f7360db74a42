package se.c2.business.util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.customfield.CustomFieldManager;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.resources.RM;
import se.c2.util.resources.SessionKeeper;
import se.c2.web.util.Utilities;

/**
 * What the web layer asks of a session.
 */
public class ServletFacade {

    private final Session session;
    /** The fields of the first operation asked for, until resetCFColl. */
    private CustomFieldCollection cfColl;

    public ServletFacade(Session session) {
        this.session = session;
    }

    public ServletFacade() {
        this(Session.getSession());
    }

    public Selection getActiveSelection() throws ExpiredSessionException {
        if (session == null) {
            throw new ExpiredSessionException("expiredSession");
        }
        return session.getActiveSelection();
    }

    /** The languages named in Settings/languages. */
    public static List<String> getLanguages() {
        return RM.getLanguages();
    }

    /** Registers for this thread the client of the web root, the session's language and the session. */
    public static void registerRM(Session session, String realPath) throws SQLException {
        RM.register(Utilities.getClientName(realPath), session == null ? null : session.getLanguage().getLanguage());
        RM.setSession(session);
    }

    /** Ends the session (logout): the Session row is ended and the server forgets it. */
    public void cleanSession() {
        session.end();
        SessionKeeper.removeSession(session.getSessionId());
        RM.removeSession(session.getSessionId());
    }

    /** The assets of the session's active basket. */
    public AssetSet getActiveSelectionAssetSet() {
        return getActiveSelection().getAssets();
    }

    /** The asset of the id as a set of one, or null when there is no such asset. */
    public AssetSet createAssetSet(int assetId) {
        Asset asset = AirportContext.context().getAssetManager().getAsset(assetId);
        if (asset == null) {
            return null;
        }
        AssetSet assets = new AssetSet();
        assets.addAsset(asset);
        return assets;
    }

    /** The asset id of a request parameter; NumberFormatException when it is missing or not a number. */
    public static int parseAssetIdStringToInt(String assetId) {
        return Integer.parseInt(assetId);
    }

    /** Forgets the fields read, so the next call reads those of its operation. */
    public void resetCFColl() {
        cfColl = null;
    }

    /** The fields the role edits or sees in the operation that the system does not fill (no hard facts), in order. */
    public List<CustomField> getCFCollectionFields(int operationId, Role role) {
        return fields(operationId, role, false);
    }

    /** The values of the asset in the role's fields of the operation, hard facts left out, in the fields' order. */
    public List<CustomFieldValue> getOrderedAssetCFByOperationList(int assetId, int operationId, Role role) {
        return values(assetId, fields(operationId, role, false));
    }

    public Enumeration<CustomFieldValue> getAssetCFByOperation(int assetId, int operationId, Role role) {
        return Collections.enumeration(getOrderedAssetCFByOperationList(assetId, operationId, role));
    }

    /** The values of the asset in the hard facts among the role's fields of the operation. */
    public List<CustomFieldValue> getAssetHFByOperationList(int assetId, int operationId, Role role) {
        return values(assetId, fields(operationId, role, true));
    }

    private List<CustomField> fields(int operationId, Role role, boolean hardFacts) {
        if (cfColl == null) {
            cfColl = AirportContext.context().getCustomFieldManager().getAllCustomFields(role, operationId, RM.getLanguage());
        }
        List<CustomField> fields = new ArrayList<>();
        for (CustomField field : cfColl) {
            if (CustomFieldManager.isHardFact(field.getId()) == hardFacts) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static List<CustomFieldValue> values(int assetId, List<CustomField> fields) {
        Asset asset = new Asset(assetId);
        List<CustomFieldValue> values = new ArrayList<>();
        for (CustomField field : fields) {
            values.add(new CustomFieldValue(field, asset.getCustomFieldValues(field.getId())));
        }
        return values;
    }
}
