/*
 * Produces migration statements for one client environment by calling save on its business objects
 * and concatenating the returned statements as text. The constructor registers the source
 * environment and loads all custom field ids. main then sets the data source and logs in before
 * any migrate method runs. main runs the steps as custom fields, roles, users, folders and assets,
 * and prints each method's text to standard output. Two instance lists record assets and folder
 * nodes already handled, so within one instance each is saved only once.
 */
package se.c2.migration;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.customfield.WebCustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.tree.XMTreePath;
import se.c2.business.entity.user.UserCollection;
import se.c2.business.entity.user.role.Role;
import se.c2.business.entity.user.role.RoleManager;
import se.c2.business.operation.Operation;
import se.c2.business.operation.OperationManager;
import se.c2.business.results.AssetSet;
import se.c2.data.access.DatabaseContext;
import se.c2.data.access.StatementBundle;
import se.c2.data.implementation.ConnectionManager;
import se.c2.data.implementation.ServiceConnectionManager;
import se.c2.engine.Engine;
import se.c2.util.Environments;
import se.c2.util.resources.RM;

public class AirportMigration {
  private final Environments source;
  private final boolean verbose = false;
  /**
   * Deduplication relies on List.contains, so it depends on Asset.equals and costs a linear scan
   * per lookup.
   */
  private final List<Asset> migratedAssets = new ArrayList<>();
  private final List<XMTreeNode> migratedNodes = new ArrayList<>();
  private final List<Integer> customFieldIds;
  private static final String SEARCH_ROLE = "CM_ADMIN";

  public AirportMigration(final Environments source) {
    this.source = source;
    this.source.register();
    // The ids are fetched once here and reused when custom field values are loaded for the whole
    // asset set.
    customFieldIds = AirportUtils.getAllCustomFields().getCustomFieldIds();
  }

  public static void main(String[] args) {
    try {
      AirportMigration am = new AirportMigration(Environments.WalleniusProd);

      // out is System.out itself, so the close in the finally block closes standard output for the
      // rest of the process.
      PrintStream out = System.out;
      try {
        // The data source and the engine login must be in place before any migrate method queries
        // the application.
        ConnectionManager.setDataSource(ServiceConnectionManager.getConnectionPool(am.source.getClient(),
            DatabaseContext.getApplicationDatabaseContext()));
        Engine.login(am.source.getClient(), "migration_user", "PASSWORD");
        // Lowering every logger to WARN keeps log output from mixing with the printed statements.
        AirportUtils.setDefaultLogLevelToWarn();
        out.println("-- Migrating customfields");
        out.println(am.migrateCustomfields());

        out.println("-- Migrating roles");
        out.println(am.migrateRoles());

        out.println("-- Migrating users");
        out.println(am.migrateUsers(false));

        out.println("-- Migrating folders");
        out.println(am.migrateFolders(AirportUtils.getRootNode()));

        out.println("-- Migrating assets");
        out.println(am.migrateAssets());

      } finally {
        if (out != null) {
          out.close();
        }
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public String migrateCustomfields() throws SQLException {
    StringBuilder queries = new StringBuilder();

    CustomFieldCollection customFields = (AirportContext.context().getCustomFieldManager()
        .getAllCustomFields(RM.getLanguage()));
    for (final CustomField customField : customFields) {
      // The field's own save result is printed directly; only the web custom field statements go
      // into the returned text.
      System.out.println(customField.save());
      // One WebCustomField is saved per operation, and null or empty bundles add nothing. For
      // example, three operations of which two yield statements add two lines.
      for (final Operation operation : OperationManager.getOperations()) {
        final WebCustomField webCustomField = customField.getWebCustomField(operation.getOperationId());
        final StatementBundle query = webCustomField.save();
        queries.append(query != null && !query.isEmpty() ? query + "\n" : "");
      }
    }
    return queries.toString();
  }

  public String migrateFolders(final XMTreeNode node) {
    StringBuilder queries = new StringBuilder();
    // The loop runs over a copy of the children, so changes to the node's own child list during
    // save do not affect it.
    for (final XMTreeNode child : new ArrayList<>(node.getChildren())) {
      if (migratedNodes.contains(child)) {
        continue;
      }

      // Descendants are emitted before their parent. For example, folder A with child B yields B's
      // statement, then A's.
      if (child.getChildCount() > 0) {
        queries.append(migrateFolders(child)).append("\n");
      }
      migratedNodes.add(child);
      queries.append(child.save(AirportUtils.getFolderParameters(child.getId()))).append("\n");

    }
    return queries.toString();
  }

  private String migrateAsset(final Asset asset, final List<XMTreePath> children) {
    StringBuilder queries = new StringBuilder();
    // The asset row is emitted only the first time this instance sees the asset, while its folder
    // links are emitted on every call.
    if (!migratedAssets.contains(asset)) {
      queries.append(asset.save()).append("\n");
      migratedAssets.add(asset);

    }

    if (assetExistsInFolder(asset, children)) {
      for (final XMTreePath child : children) {
        // Each path's last component is cast to int, so it must be an Integer node id, and it
        // becomes the destination folder of the link.
        queries.append(AirportUtils.createAssetNodeQuery(asset.getAssetId(), (int)child.getLastPathComponent())).append("\n");
      }
    }
    return queries.toString();
  }

  private static boolean assetExistsInFolder(final Asset asset, final List<XMTreePath> children) {
    return asset != null && children != null && !children.isEmpty();
  }

  private String migrateCustomFieldValues(final Asset asset) {
    StringBuilder queries = new StringBuilder();
    for (final CustomFieldValue value : asset.getCustomFields().getAllCustomFieldValues()) {
      final StatementBundle query = value.save();
      queries.append(query.isEmpty() ? "" : query + "\n");
    }
    return queries.toString();
  }

  private String migrateUsers(final boolean includePublicationUsers) throws SQLException {
    StringBuilder queries = new StringBuilder();
    for (final Role role : RoleManager.getAllRoles()) {
      // The guest role is matched case-insensitively and skipped unless publication users are
      // requested; main passes false.
      if (role.getName().equalsIgnoreCase("guest")) {
        if (!includePublicationUsers) {
          continue;
        }

      }

      final UserCollection users = AirportContext.context().getUserManager()
          .getUsersByRoles(new ArrayList<>(Arrays.asList(role)));

      queries.append(users.save()).append("\n");
    }

    return queries.toString();
  }

  private String migrateRoles() {
    StringBuilder queries = new StringBuilder();
    for (final Role role : RoleManager.getAllRoles()) {
      queries.append(role.save()).append("\n");
    }
    return queries.toString();
  }

  private String migrateAssets() {
    StringBuilder queries = new StringBuilder();
    // For each asset, its row and folder links come first, followed by its custom field values.
    for (final Asset asset : getAllAssetsWithCustomFieldValuesLoaded()) {

      queries.append(migrateAsset(asset, asset.getFolders()));
      queries.append(migrateCustomFieldValues(asset));
    }
    return queries.toString();
  }

  private AssetSet getAllAssetsWithCustomFieldValuesLoaded() {
    // Assets are searched as the CM_ADMIN role instance, and their custom field values are loaded
    // in bulk with the ids gathered by the constructor.
    final AssetSet allAssets = AirportUtils.getAllAssets(AirportContext.context().getRoleManager().getRoleInstance(SEARCH_ROLE));
    allAssets.loadCustomFieldValues(customFieldIds);

    return allAssets;
  }
}
