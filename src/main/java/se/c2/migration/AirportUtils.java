/*
 * Static helpers used by the migration and export tools. They reach the application through
 * AirportContext, the search facade and the tree factory. They keep no state of their own; the one
 * global side effect is changing logback logger levels.
 */
package se.c2.migration;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.entity.permissions.Action;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.tree.dbimp.XMDBTreeNode;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserCollection;
import se.c2.business.entity.user.role.Role;
import se.c2.business.results.AssetSet;
import se.c2.business.search.Search;
import se.c2.business.search.SearchFacade;
import se.c2.util.resources.RM;

public class AirportUtils {


    public static AssetSet getAllAssets(final Role searchRole) {
            SearchFacade searchFacade = new SearchFacade();
            // The search runs with the given role and the pattern "%", and the whole result set is
            // returned as one AssetSet.
            Search search = searchFacade.createQSearch("%", searchRole);
            search.setIsServiceCall(true);
            search.getSize();
            final AssetSet assets = search.getAssets();
            return assets;
    }

  @Deprecated
  public static CustomFieldCollection getAllCustomFields() {
    return AirportContext.context().getCustomFieldManager().getAllCustomFields(RM.getLanguage());
  }

  static void displayUsersInformation(final UserCollection users) {
    for (final User user : users) {
      System.out.println(user.toString());
      for (final Role role : user.getRoles()) {
        System.out.println(role.save());
        for (final Action action : role) {
          System.out.println("\t" + action);
        }
      }
    }
  }

  public static void setDefaultLogLevelToWarn() {
    setDefaultLogLevel(Level.WARN);
  }

  public static void setDefaultLogLevel(final Level level) {
    // The cast requires logback to be the bound SLF4J implementation; any other binding fails with
    // ClassCastException.
    final LoggerContext lc = (LoggerContext)LoggerFactory.getILoggerFactory();
    final List<Logger> loggerList = lc.getLoggerList();
    // Only loggers that already exist are in the list. The root logger is one of them, so loggers
    // created later inherit the level unless an ancestor sets another.
    for (final Logger logger : loggerList) {
      logger.setLevel(level);
    }
  }

  public static String createAssetNodeQuery(final int assetId, final int destinationFolderId) {
    // Both ids are written as quoted literals. For example, asset 12 and folder 7 give INSERT INTO
    // AssetNode (DataId, NodeId) VALUES ('12', '7');
    return "INSERT INTO AssetNode (DataId, NodeId) VALUES ('" + assetId + "', '" + destinationFolderId + "');";
  }


  /**
   * The map holds a single "nodeId" entry and is what AirportMigration passes to XMTreeNode.save.
   */
  static Map getFolderParameters(final int nodeId) {
    Map<String, Object> parameters = new HashMap<>();
    parameters.put("nodeId", nodeId);
    return parameters;
  }

  public static void displayTreeStructure(final XMTreeNode node) {
    final List<XMTreeNode> children = node.getChildren();
    for (final XMTreeNode child : children) {
      if (child.getChildCount() > 0) {
        displayTreeStructure(child);
      }
      // Indentation is one tab per unit of getTreeSize; padStart("", 3, '\t') gives three tabs.
      // Deeper nodes print before their parent.
      System.out.println(Strings.padStart("", child.getTreeSize(), '\t') + child.getName());
    }
  }

  public static XMDBTreeNode getRootNode() {
    // The root of the "Asset" tree must be database-backed, or this cast fails.
    return (XMDBTreeNode) TreeModelFactory.getRoot("Asset");
  }
}
