/*
 * Lists up to five of the most downloaded assets the current role may see, with their download
 * counts. getMostDownloadedAssets resolves the role and root folder, then joins the role's
 * restricted nodes with getRestrictedNodes. It gathers the visible asset ids with getAssetIds,
 * builds the counting query, and hands both to getAssetDownloadCountMap. That last step drops ids
 * not in the visible list and loads each remaining Asset, keeping the query's order, highest count
 * first.
 */
package se.c2.web.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.role.Role;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.business.search.Search;
import se.c2.business.search.SearchFacade;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.engine.Engine;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.resources.RM;

public class MostDownloadedSearch {
	private static final Logger logger = LoggerFactory.getLogger(MostDownloadedSearch.class);

	public Map<Asset, String> getMostDownloadedAssets(Engine engine) {
		Role role = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole());
		int rootFolder =   AirportContext.context().getRoleManager().getFolderRoot(role.getId());
		String lockNode = getRestrictedNodes(role, rootFolder);
		List<String> assetIDs = getAssetIds(engine);
		String app = RM.getClientName();
		StatementBundle sqlQuery = getFiveMostDownloadedAssetsQuery(app, role, rootFolder, lockNode);
		logger.debug("sqlQuery = " + sqlQuery);
		return getAssetDownloadCountMap(sqlQuery, assetIDs);
	}

	private StatementBundle getFiveMostDownloadedAssetsQuery(String app, Role role, int rootFolder, String lockNode) {
		StatementBundle res = null;
		res = getStandardQuery(rootFolder, lockNode);
		return res;
	}

	/**
	 * Counts downloadInformation rows per asset for assets in rootFolder's subtree whose node is
	 * not in lockNode, keeping the five highest counts. The first ? binds rootFolder, then one ?
	 * per node; "12,15" gives NOT IN(?,?) bound to root, 12, 15.
	 */
	private StatementBundle getStandardQuery(int rootFolder, String lockNode) {
		StatementBundle sqlQuery;
		
		sqlQuery = new StatementBundle("select top 5 assetid,count(assetid) as counter from downloadInformation "+
					"where assetid in (  SELECT DISTINCT ASS.assetId AS FR_assetId FROM Asset ASS,  AssetCFCollection ACol  "+
				"WHERE ACol.assetId = ASS.assetId  AND ((( ASS.assetId IN ((select distinct AN.dataId FROM NodeTable "+
				"NT1,NodeTable NT2,AssetNode AN  WHERE (NT1.leftSet BETWEEN NT2.leftSet AND NT2.rigthSet) AND NT1.nodeId"+
				" = AN.nodeId AND NT2.nodeId = 1) ) ) AND ( ASS.assetId IN ((select distinct AN.dataId FROM NodeTable "+
				"NT1,NodeTable NT2,AssetNode AN  WHERE (NT1.leftSet BETWEEN NT2.leftSet AND NT2.rigthSet) AND NT1.nodeId"+
				" = AN.nodeId AND NT2.nodeId =? AND AN.nodeID NOT IN(" + String.join(",", Collections.nCopies(lockNode.split(",").length, "?")) + ") ) ) ))) group by ASS.assetId ) "+
				"group by assetid order by counter desc ");
		
		sqlQuery.addValue(rootFolder);
		for (String node : lockNode.split(",")) {
			sqlQuery.addValue(Integer.parseInt(node.trim()));
		}
		return sqlQuery;
	}

	/**
	 * Joins the nodes with commas, so nodes 12 and 15 give "12,15", each then bound to its own
	 * placeholder. With no nodes it returns "-1" so the NOT IN list is never empty.
	 */
	private String getRestrictedNodes(Role role, int rootFolder) {
		String lockNode = "";
		for (String node : AirportContext.context().getFolderManager().getRestrictedChildNodes(role.getId(), rootFolder)) {
			lockNode += node+",";		
		}
		// Cuts the trailing comma the loop leaves, turning "12,15," into "12,15".
		if (!lockNode.isEmpty())
			lockNode = lockNode.substring(0, lockNode.lastIndexOf(','));
		if (lockNode.isEmpty())
			lockNode = "-1";
		return lockNode;
	}

	/**
	 * Runs the session's asset search with no criteria and collects each row's FR_assetId. An
	 * expired session is caught, and the ids gathered up to that point are returned, possibly
	 * none.
	 */
	private List<String> getAssetIds(Engine engine) {
		List<String> assetIDs = new ArrayList<String>();
		
		try {
			SearchFacade facade = new SearchFacade(engine.getSession());
			Search search = facade.createSearch(new CustomFieldCriteriaCollection(), "Asset");
			StatementBundle querySearch = new StatementBundle(search.makeQuery());
			RowSet rs = AirportContext.context().getBroker().executeRetrieveQuery(querySearch);
			if (rs != null && rs.hasNext()) {
				while (rs.hasNext()) {
					String assetId = rs.getElement("FR_assetId").toString();
					assetIDs.add(assetId);
					rs.next();
				}
			}
		}catch (ExpiredSessionException e) {}		
		return assetIDs;
	}

	/**
	 * Map keys are Asset objects loaded by id, and values are the count as text; LinkedHashMap
	 * keeps the query's highest-first order. TOP 5 runs before this visibility filter, so fewer
	 * than five entries may result. Only NumberFormatException is caught here; other failures
	 * reach the caller.
	 */
	private Map<Asset, String> getAssetDownloadCountMap(StatementBundle sqlQuery, List<String> assetIDs) {
			Map<Asset, String> resultMap = new LinkedHashMap<Asset, String>();
		try {
			RowSet rs = AirportContext.context().getBroker().executeRetrieveQuery(sqlQuery);
			if (rs != null && rs.hasNext()) {
				while (rs.hasNext()) {
					String assetId = rs.getElement("assetid").toString(); 
					String counter = rs.getElement("counter").toString();
					// The list lookup is a linear scan, so each row costs a pass over all visible
					// ids.
					if (assetIDs.contains(assetId))
						resultMap.put(AirportContext.context().getAssetManager().getAsset(Integer.parseInt(assetId)), counter);
					rs.next();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return resultMap;
	}
	
}
