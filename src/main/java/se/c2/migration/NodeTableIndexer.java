/*
 * Rebuilds the nested-set left and right values of the asset folder tree and writes each node back
 * to the database. The constructor lowers logging, installs the connection pool and logs in for a
 * fixed environment, which reindex needs. reindex numbers the tree from node 1 starting at 0, then
 * prints every node with its father id and new set values.
 */
package se.c2.migration;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.sql.SQLException;

import se.c2.AirportContext;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.tree.dbimp.XMDBTreeNode;
import se.c2.data.access.DatabaseContext;
import se.c2.data.access.StatementBundle;
import se.c2.data.implementation.ConnectionManager;
import se.c2.data.implementation.ServiceConnectionManager;
import se.c2.engine.Engine;
import se.c2.util.Environments;

public class NodeTableIndexer {
  public NodeTableIndexer() throws SQLException {
    AirportUtils.setDefaultLogLevelToWarn();
    final Environments environment = Environments.BongDemo;
    environment.register();
    final String username = "export_user";
    final String password = "PASSWORD";
    ConnectionManager.setDataSource(ServiceConnectionManager.getConnectionPool(environment.getClient(),
        DatabaseContext.getApplicationDatabaseContext()));
    Engine.login(environment.getClient(), username, password);
  }

  public static void main(String[] args) throws Exception {

    final NodeTableIndexer nodeTable = new NodeTableIndexer();
    nodeTable.reindex();


  }

  public void reindex() {
    // Node 1 of the "Asset" tree is taken as the root and gets left value 0.
    XMDBTreeNode xmRoot = XMDBTreeNode.getInstance(1, "Asset");
    index(xmRoot, 0);
    display(xmRoot, 0);
  }

  private void display(XMTreeNode root, int level) {
    System.out.println(Strings.repeat("\t", level) + root + " " + root.getName() +
        " ( " + root.getFatherId() + " ) "
        + root.getLeftSet() + ","
        + root.getRightSet());
    for (final XMTreeNode node : root.getChildren()) {
      display(node, level + 1);
    }
  }

  // Assigns nested-set left/right values depth-first and returns the next free value
  private int index(XMTreeNode node, int left) {

    // For example, a leaf indexed at 0 gets (0,1) and returns 2. A root with one leaf child gets
    // child (1,2), then root (0,3), and returns 4.
    int right = left + 1;
    for (final XMTreeNode child : node.getChildren()) {
      int newRight = index(child, right);
      right = newRight;
    }
    // The node's values are set only after all its children are numbered, so updates are written
    // in post-order.
    node.setLeftSet(left);
    node.setRightSet(right);
    update((XMDBTreeNode) node);
    right++;
    return right;
  }

  private void update(XMDBTreeNode node) {
    // node.update only builds the statement, and the broker executes it on the next line.
    final StatementBundle query = node.update(ImmutableMap.of("ReIndex", "ReIndex"));
    AirportContext.context().getBroker().executeQuery(query);
  }

  private void debug(XMDBTreeNode node, int left, int right) {
    if (node.getLeftSet() != left) {
      System.out.println("updating left from " + node.getLeftSet() + " to " + left);
    }
    if (node.getRightSet() != right) {
      System.out.println("updating right from " + node.getRightSet() + " to " + right);
    }
  }
}
