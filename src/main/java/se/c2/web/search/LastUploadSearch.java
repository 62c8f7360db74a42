/*
 * Finds up to five assets the current role may see. getLastUploadSearch first resolves the role
 * and its root folder and collects the role's restricted child nodes. It then runs the session's
 * unfiltered asset search to get the visible asset ids. Finally it runs a fixed SQL query over the
 * root folder's subtree, minus the restricted nodes, and keeps only rows whose ids are in the
 * visible list. Ids come back as map keys with empty values, in the query's descending assetid
 * order.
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
import se.c2.business.entity.user.role.Role;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.business.search.Search;
import se.c2.business.search.SearchFacade;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.engine.Engine;
import se.c2.exceptions.user.ExpiredSessionException;

public class LastUploadSearch {
	private static final Logger logger = LoggerFactory.getLogger(LastUploadSearch.class);
	
	public Map<String, String> getLastUploadSearch(Engine engine){
		Map<String, String> resultMap = new LinkedHashMap<String, String>();
		
		Role role = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole());
		int rootFolder =AirportContext.context().getRoleManager().getFolderRoot(role.getId());
		String lockNode = "";
		
		// Joins the restricted nodes with commas, so nodes 12 and 15 give "12,15", each bound to its
		// own placeholder of the NOT IN list. With no nodes, "-1" is used so the list has a value.
		for (String node : AirportContext.context().getFolderManager().getRestrictedChildNodes(role.getId(), rootFolder)) {
			lockNode += node+",";		
		}
		// Drops the trailing comma, so "12,15," becomes "12,15".
		if (!lockNode.isEmpty())
			lockNode = lockNode.substring(0, lockNode.lastIndexOf(','));
		if (lockNode.isEmpty())
			lockNode = "-1";
		
		List<String> assetIDs = new ArrayList<String>();
		
		// If the session has expired, the exception ends this block quietly and assetIDs stays
		// empty. No row of the later query then passes the filter, so the map is empty.
		try {
			SearchFacade facade;
			facade = new SearchFacade(engine.getSession());
			Search search = facade.createSearch(new CustomFieldCriteriaCollection(), "Asset");
			StatementBundle querySearch = new StatementBundle(search.makeQuery(false));
			RowSet rs = AirportContext.context().getBroker().executeRetrieveQuery(querySearch);
			if (rs != null && rs.hasNext()) {
				while (rs.hasNext()) {
					String assetId = rs.getElement("FR_assetId").toString();
					assetIDs.add(assetId);
					rs.next();
				}
			}
		}catch (ExpiredSessionException e) {}				  
		
		// The first placeholder takes rootFolder, and the NOT IN list gets one placeholder per
		// restricted node; "12,15" gives NOT IN(?,?), and "-1" gives a single one. TOP 5 applies
		// before the visibility filter below, so fewer than five ids may come back.
		StatementBundle sqlQuery = new StatementBundle(
				"select top 5 assetid from assetdatecfvalue a,assetcfcollection c where a.collectionid=c.collectionid "+
				"and customFieldId=92 " +
				"and assetid in ( select assetid from fileReference where  format=10 and assetid in ( SELECT DISTINCT ASS.assetId AS FR_assetId "+
				"FROM Asset ASS,  AssetCFCollection ACol  WHERE ACol.assetId = ASS.assetId  AND ((( ASS.assetId IN ((select distinct AN.dataId FROM NodeTable "+
				"NT1,NodeTable NT2,AssetNode AN  WHERE (NT1.leftSet BETWEEN NT2.leftSet AND NT2.rigthSet) AND NT1.nodeId = AN.nodeId AND NT2.nodeId = 1) ) )"+
				" AND ( ASS.assetId IN ((select distinct AN.dataId FROM NodeTable NT1,NodeTable NT2,AssetNode AN  WHERE (NT1.leftSet BETWEEN NT2.leftSet AND NT2.rigthSet) AND NT1.nodeId = AN.nodeId"+
				" AND NT2.nodeId=?  AND AN.nodeID NOT IN(" + String.join(",", Collections.nCopies(lockNode.split(",").length, "?")) + ") ) "+
				") ))) " +
				" ) )  order by assetid desc");
		// Values must be added in placeholder order: root folder first, then each node in list
		// order, e.g. root, 12, 15.
		sqlQuery.addValue(rootFolder);
		for (String node : lockNode.split(",")) {
			// This parse sits outside any try, so a non-numeric node id is thrown to the caller.
			sqlQuery.addValue(Integer.parseInt(node.trim()));
		}

		logger.debug("sqlQuery = " + sqlQuery);
		try {
			RowSet rs = AirportContext.context().getBroker().executeRetrieveQuery(sqlQuery);
			if (rs != null && rs.hasNext()) {
				while (rs.hasNext()) {
					String assetId = rs.getElement("assetid").toString();
					if (assetIDs.contains(assetId))
						resultMap.put(assetId, "");
					rs.next();
				}
			}
		}catch(Exception e){
			// A failed query is printed, and whatever ids were gathered so far are returned.
			e.printStackTrace();
		}
		
		return resultMap;
	}

}
