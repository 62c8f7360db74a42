/*
 * Generates JavaScript that keeps the browser's folder tree menus in step with the file library
 * hierarchy. writeJavascript dispatches on the ActionName parameter to load a node's children,
 * send the right frame to a search, rebuild the move-folder menu or add nodes after an upload.
 * Before dispatching, it stores any requested path's folder in the session as folderNode. Session
 * state links the parts: storeFolderInfo writes folderPath, folderNode and path, while addNewNodes
 * consumes the uploadReady and uploadTo lists and raises an onLoadSet flag that
 * writeJavascriptBeforeBody clears on the next page.
 */
package se.c2.web.folder;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.role.Role;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.hierarchy.PathHierarchyException;
import se.c2.engine.Engine;
import se.c2.util.resources.RM;
import se.c2.web.bucket.Bucket;
import se.c2.web.htmlbuilder.htmlpagebuilder.htmlformbuilder.PR;
import se.c2.web.permissionFolder.util.FolderUtil;

public class FolderBucketBuilder extends Bucket {
    private static final Logger logger = LoggerFactory.getLogger(FolderBucketBuilder.class.getName());
	public static final String ADD_NEW_NODES = "addNewNodes";
	public static final String CREATE_NEW_CHILD = "newChild";
	public static final String DELETE_CHILD = "deleteChild";
	public static final String INSTANCE_NAME = "instanceName";
	public static final String FILTER = "filter";

	/**
	 * JavaScript expression for the main folder menu object, read from the Folders resources.
	 * Generated statements call methods on it, so it must name a script object on the page.
	 */
	public String menuPath = RM.getString("Folders", "menuPath");

	/**
	 * JavaScript reference to the frame that owns the menu functions and the left and right
	 * frames. Every redirect and reload script starts from it.
	 */
	public String topFrame = RM.getString("Settings", "topFrame");

	/**
	 * Prefix used instead of topFrame when the target menu is the pop-up menu.
	 */
	public String topFramePopUp = "top";

	/**
	 * Reads all request parameters up front and dispatches on ActionName; an unknown action writes
	 * nothing. The role is looked up from the session engine first, because both folder resolution
	 * and restricted-node filtering depend on its id.
	 */
	@Override
	public void writeJavascript(HttpServletRequest req, PrintWriter out) {
        String actionName = PR.getParameter(req, "ActionName");
        HttpSession httpSession = req.getSession();
        Engine engine = (Engine) httpSession.getAttribute("engine");
        String childId = PR.getParameter(req, "childId");
        String addTo = PR.getParameter(req, "addTo");
        String instanceName = PR.getParameter(req, "instanceName");
        String filter = PR.getParameter(req, "filter");
        String path = PR.getParameter(req, "path");
        try {
        	Role role = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole()); 
            int roleId = role.getId();
            // When a path is given, the folder is resolved under the role's view and cached as
            // folderNode before the action runs. A bad path therefore stops the request here with
            // a PathHierarchyException.
            if (path != null) {
            	XMTreeNode node = getTreeNode(path, role);
				httpSession.setAttribute("folderNode", node);				
			}
        	if (actionName.equals("getNodes")) {
        		out.print(getMoreNodes(out, childId, addTo, instanceName, roleId));
            } else if (actionName.equals("doSearch")) {
        		doSearch(path, httpSession, out, filter);
        	} else if (actionName.equals("reloadMoveFolder")) {
                out.print(this.refreshMoveFolder(out, engine));
            } else if (actionName.equals(FolderBucketBuilder.ADD_NEW_NODES)) {
            	out.print(addNewNodes(req, out, roleId));
            }
        } catch (PathHierarchyException ex) {
        	out.print(illegalPath(out, RM.getString("Exceptions", ex.getCode())));
        	out.print(reloadFolderTree(out));
        	ex.printStackTrace();
        } catch (HierarchyException he) {
        	he.printStackTrace();
        }
	}
	
	/**
	 * Returns a script that sends the whole window to /SessionExpired; the search path uses it
	 * when the folder hierarchy cannot be read.
	 */
	public String expiredSession(PrintWriter out) {
        StringBuilder builder = new StringBuilder();
        builder.append("<script language=\"JavaScript\">");
        builder.append("   top.location = \"/SessionExpired\";");
        builder.append("</script>");
        return builder.toString();
	}
	
	/**
	 * Returns a script that points topFrame's right frame at illegalPath.do, with msg appended to
	 * the query string as given.
	 */
	public String illegalPath(PrintWriter out, String msg) {
		StringBuilder builder = new StringBuilder();
        builder.append("<script language=\"JavaScript\">");
        builder.append(topFrame).append(".rightFrame.location = \"../illegalPath.do?errorMsg=").append(msg).append("\";");
        builder.append("</script>");
        return builder.toString();
	}
	
	/**
	 * Rebuilds the top level of the left folder menu. It clears the children of the root entry
	 * (-1), then adds one entry per root child of the full library tree with its id, type name and
	 * escaped name, and wires the toggle and click handlers. Entries whose node has children get
	 * FirstChild = -2. If the tree cannot be read, the whole script is dropped and an empty string
	 * returned, so the caller prints nothing for it.
	 */
	public String reloadFolderTree(PrintWriter out) {
		StringBuilder builder = new StringBuilder();
        builder.append(" <script language=\"JavaScript\">");
        builder.append(menuPath).append(".rmvChildren(-1);");
        try { 
        	FileLibraryAdmin fla = new FileLibraryAdmin();
        	javax.swing.tree.TreeModel tree = fla.getTreeModel();
            TreeNode tn = (TreeNode) tree.getRoot();
            XMTreeNode xmTree = (XMTreeNode) tn;
            Enumeration<XMTreeNode> children = xmTree.children();
            while (children.hasMoreElements()) {            
                XMTreeNode childTree = children.nextElement();
                builder.append("var child").append(childTree.getId()).append(" = ").append(menuPath).append(".addChild (-1,'").append(childTree.getType().getName()).append("','").append(StringEscapeUtils.escapeJavaScript(childTree.getName())).append("','','").append(StringEscapeUtils.escapeJavaScript(childTree.getName())).append("');");   
                builder.append(menuPath).append(".entry[child").append(childTree.getId()).append("].indice = ").append(childTree.getId()).append(";");
                builder.append(menuPath).append(".entry[child").append(childTree.getId()).append("].onToggle='myOnToggleFunction(me,name)';");
                builder.append(menuPath).append(".entry[child").append(childTree.getId()).append("].onClick='myOnClickFunction(me,name)';");
            
                if (childTree.getChildCount() != 0) {
                     builder.append(menuPath).append(".entry[child").append(childTree.getId()).append("].FirstChild = -2;");
                }               
            }
        } catch (HierarchyException he) {
        	he.printStackTrace();
        	return "";
        }
        builder.append(topFrame).append(".frames['leftFrame'].document['folderTree'].location.reload(true);");
        builder.append(" </script>"); 

        return builder.toString();
	}
	
	/**
	 * Rebuilds the move-folder menu, which lives in top.moveFolderMenu; the local menuPath shadows
	 * the field. The first loop removes entries 0 to n-1, where n is the number of visible root
	 * children, and the second loop adds those same children back. For example, with 3 children of
	 * which 1 is restricted, it emits rmvEntry('0') and rmvEntry('1') and then adds two entries.
	 * On a hierarchy error the script still closes with the right frame reload.
	 */
	public String refreshMoveFolder(PrintWriter out, Engine engine) {
		StringBuilder builder = new StringBuilder();
		builder.append(" <script language=\"JavaScript\">");
		
		try { 
			FileLibraryAdmin fla = new FileLibraryAdmin();
			javax.swing.tree.TreeModel tree = fla.getTreeModel();
			TreeNode tn = (TreeNode) tree.getRoot();
			XMTreeNode xmTree = (XMTreeNode) tn;	    	
	    	String menuPath = "top.moveFolderMenu";   	
	    	
	    	List<Integer> accessList = null;
			// The restricted list is fetched only when the permission folder tree is on and an
			// engine is given. The filter in both loops tests the same flag.
			if (FolderUtil.enablePermissionFolderTree() && engine != null) {
				Role role = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole());
				accessList = AirportContext.context().getFolderManager().getRestrictedNodes(role.getId());
			}
			int y = 0;
			for (XMTreeNode childTree : xmTree.getChildren()) {
				if (FolderUtil.enablePermissionFolderTree() && accessList.contains(childTree.getId())) {
					continue;
				}
				builder.append(menuPath + ".rmvEntry('" + y++ + "');");
			}
			for (XMTreeNode childTree : xmTree.getChildren()) {
				if (FolderUtil.enablePermissionFolderTree() && accessList.contains(childTree.getId())) {
					continue;
				}
				builder.append("top.moveFolderMenu.name='moveFolderMenu';");
				builder.append("var child").append(childTree.getId()).append(" = ").append(menuPath).append(".addChild (-1,'").append(childTree.getType().getName()).append("','").append(StringEscapeUtils.escapeJavaScript(childTree.getName())).append("','','").append(StringEscapeUtils.escapeJavaScript(childTree.getName())).append("');");
				builder.append(menuPath).append(".entry[child").append(childTree.getId()).append("].indice = ").append(childTree.getId()).append(";");
				builder.append(menuPath).append(".entry[child").append(childTree.getId()).append("].onToggle='myOnToggleFunction(me,name)';");
				builder.append(menuPath).append(".entry[child").append(childTree.getId()).append("].onClick='myOnClickFunction(me,name)';");
				if (childTree.getChildCount() != 0) {
					builder.append(menuPath).append(".entry[child").append(childTree.getId()).append("].FirstChild = -2;");
				}               
			}
		} catch (HierarchyException he) {
			he.printStackTrace();
		}
		builder.append(topFrame).append(".frames['rightFrame'].document['folderTreeMoveFolder'].location.reload(true);");
		builder.append(" </script>");
		
		return builder.toString();
	}	
	
	/**
	 * Resolves path in the role's view of the library and returns the deepest node. A path that
	 * resolves to three components returns component 2.
	 */
	public XMTreeNode getTreeNode(String path, Role role) throws HierarchyException, PathHierarchyException {
		FileLibraryAdmin fla = new FileLibraryAdmin(role);
        TreePath tp = fla.getTreePath(path);
        int count = tp.getPathCount();
        return (XMTreeNode) tp.getPathComponent(count -1);
	}
	
	/**
	 * Resolves path in the unrestricted library view. When it resolves, the display path and node
	 * are stored in the session, plus the raw path if updatePath is set. A null TreePath leaves
	 * the session unchanged.
	 */
	public void storeFolderInfo(String path, HttpSession httpSession, boolean updatePath) throws HierarchyException, PathHierarchyException {
		FileLibraryAdmin fla = new FileLibraryAdmin();
        TreePath tp = fla.getTreePath(path);
        if (tp != null) {
            int count = tp.getPathCount();
            XMTreeNode node = (XMTreeNode) tp.getPathComponent(count -1);
            String folderPath = FolderPaths.getPathToDisplay(tp);
            httpSession.setAttribute("folderPath", folderPath);
            httpSession.setAttribute("folderNode", node);
            if (updatePath) {
                httpSession.setAttribute("path", path);
            }
        }
	}
	
	/**
	 * Builds script statements, without surrounding script tags, that add each child of node
	 * childId to the client menu named instanceName under entry addTo, followed by a menu reload.
	 * Callers either wrap the result or embed it in their own script. When the guard fails it
	 * returns an empty string.
	 */
	public String getMoreNodes(String childId, String addTo, String instanceName, PrintWriter p_out, boolean inWindow, int roleId) {
	    logger.debug ("FBucket.GetMoreNodes: [ChildId]" + childId);
	    logger.debug ("FBucket.GetMoreNodes: [AddTo]" + addTo);
	    logger.debug ("FBucket.GetMoreNodes: [InstanceName]" + instanceName);
	    logger.debug ("FBucket.GetMoreNodes: [InWindow]" + inWindow);
	    logger.debug ("FBucket.GetMoreNodes: [TopFrame]" + topFrame);
	    int nodeId;
        StringBuilder builder = new StringBuilder();

        // addTo and instanceName are written into the script as code, not as quoted strings, so
        // both must pass isScriptName. childId must be non-empty and numeric, because parseInt
        // throws on anything else.
        if ( StringUtils.isNotEmpty(childId) && isScriptName(addTo) && isScriptName(instanceName) ) {
            nodeId = Integer.parseInt(childId);                    
            javax.swing.tree.TreeModel tree = TreeModelFactory.getTreeModel(nodeId, FileLibraryAdmin.FILE_LIBRARY);
            XMTreeNode root = (XMTreeNode) tree.getRoot();
            Enumeration<XMTreeNode> children = root.children();
             
            List<Integer> accessList = null;
            if (FolderUtil.enablePermissionFolderTree()) {
            	accessList = AirportContext.context().getFolderManager().getRestrictedNodes(roleId);
            }
	        if (children != null) { 
	            while (children.hasMoreElements()) {
	                XMTreeNode childTree = children.nextElement();
	                String name = childTree.getName();
	                // Backslashes and apostrophes become HTML entities so the name fits inside the
	                // single-quoted script literal.
	                if (name != null && name.indexOf('\\') != -1) {
	                    name = name.replaceAll("\\\\", "&#92;");
	                }
	                if (name != null && name.indexOf('\'') != -1) {
	                    name = name.replaceAll("'", "&#39;");
	                }
					// Children restricted for the role are skipped after their name is prepared.
					// accessList is loaded only when this same flag is on.
					if (FolderUtil.enablePermissionFolderTree() && accessList.contains(childTree.getId())) {
						continue;
					}
	                // Three targets share one call shape: the pop-up menu through topFramePopUp, a
	                // child window through top.opener plus topFrame, and otherwise topFrame
	                // itself. For child 12 named Docs with 3 children, addTo 5 and the pop-up
	                // menu, it emits top.addNodesPopUp(12,'child12','Docs',5,3,'top.popUpMenu');
	                if (instanceName.equals("top.popUpMenu")) {
	                    builder.append(" ").append(topFramePopUp).append(".addNodesPopUp(").append(childTree.getId()).append(",'child").append(childTree.getId()).append("','").append(name).append("',").append(addTo).append(",").append(childTree.getChildCount()).append(",'").append(instanceName).append("');");
	                } else if(inWindow) {
	                    builder.append(" top.opener.").append(topFrame).append(".addNodes(").append(childTree.getId()).append(",'child").append(childTree.getId()).append("','").append(name).append("',").append(addTo).append(",").append(childTree.getChildCount()).append(",'").append(instanceName).append("');");
	                } else {
	                    builder.append(" ").append(topFrame).append(".addNodes(").append(childTree.getId()).append(",'child").append(childTree.getId()).append("','").append(name).append("',").append(addTo).append(",").append(childTree.getChildCount()).append(",'").append(instanceName).append("');");
	                }                
	            }
	            
	            // The reload calls go to the same target chosen per child above. They are emitted
	            // whenever the tree gives a child enumeration, even if every child was filtered
	            // out.
	            if (instanceName.equals("top.popUpMenu")) {
	                builder.append(topFramePopUp).append(".relodWithDelayedReTry();");
	                builder.append(topFramePopUp).append(".").append(instanceName).append(".reload();");
	            }  else if (inWindow) {
	                builder.append("top.opener.").append(topFrame).append(".relodWithDelayedReTry();");
	                builder.append("top.opener.").append(topFrame).append(".").append(instanceName).append(".reload();");
	            }  else {
	                builder.append(topFrame).append(".relodWithDelayedReTry();");
	                builder.append(topFrame).append(".").append(instanceName).append(".reload();");
	            }
	        } 

		}
        return builder.toString();
	}
	
	
	/**
	 * Returns a script that points topFrame's right frame at basicSearch.do. A non-empty filter is
	 * escaped for JavaScript and passed as ?filter=; a null or empty one adds no query.
	 */
	private String doSearch(PrintWriter out, String filter) {
		StringBuilder builder = new StringBuilder();
		String filterParam = "";
		if (filter != null && filter.length() > 0) {
			filterParam = "?filter=" + StringEscapeUtils.escapeJavaScript(filter);
		}
		builder.append(" <script language=\"JavaScript\">");
		builder.append(topFrame).append(".rightFrame.location = \"../basicSearch.do").append(filterParam).append("\";");
		builder.append(" </script>");
		return builder.toString();
	}
	
	/**
	 * Handles one finished upload per call. It takes the first folder id from the session list
	 * uploadReady, writes a script that loads new nodes under that menu entry, then removes the id
	 * from both uploadReady and uploadTo. The children loaded are those of the last folder id in
	 * the session path. With no pending upload it returns an empty string.
	 */
	private String addNewNodes(HttpServletRequest request, PrintWriter out, int roleId) {
		HttpSession httpSession = request.getSession();
		List uploadReady = (List) httpSession.getAttribute("uploadReady");
		List uploadIds = (List) httpSession.getAttribute("uploadTo");
		StringBuilder builder = new StringBuilder();
		if (uploadReady != null && !uploadReady.isEmpty()) {
			String uploadTo = (String) uploadReady.get(0);
			String path = (String) httpSession.getAttribute("path");
			String newNode = FolderPaths.getLastFolderId(path);
			
			builder.append("<script language=\"JavaScript\">");
            builder.append("     ").append(menuPath).append(".stop = true;");         
            
            // uploadTo is mapped to the menu's own entry index. The name uploadTo is then passed
            // to getMoreNodes as addTo, so the generated calls refer to this script variable, and
            // the name passes isScriptName.
            builder.append("    var uploadTo = ").append(menuPath).append(".getIdMapping(").append(uploadTo).append(");");
        
            // If the entry exists and its FirstChild is 0 or less, its children are not shown yet.
            // In that case they are added, the entry is closed if FirstChild is still -1, and
            // FirstChild is set to -2. Otherwise the current children are removed first, so the
            // new list replaces them.
            builder.append("      if ((uploadTo!=-1)&&(").append(menuPath).append(".entry[uploadTo]!=null)&&(").append(menuPath).append(".entry[uploadTo].FirstChild!=null)&&(").append(menuPath).append(".entry[uploadTo].FirstChild<=0)){");
            
            builder.append(getMoreNodes(newNode, "uploadTo", "theMenu", out, false, roleId));
            builder.append("         if (").append(menuPath).append(".entry[uploadTo].FirstChild==-1){");
            builder.append("              ").append(menuPath).append(".entry[uploadTo].isopen=false;");
            builder.append("         }");
            builder.append("          ").append(menuPath).append(".entry[uploadTo].FirstChild = -2");
            builder.append("      }else{");
            builder.append("          ").append(menuPath).append(".rmvChildren(uploadTo);");
            builder.append(getMoreNodes(newNode, "uploadTo", "theMenu", out, false, roleId));
            builder.append("      }");
         
            builder.append(menuPath).append(".reload();");
            builder.append(" </script>");
            

            // remove receives the id as an object, so it drops the matching value from each list
            // rather than an index.
            uploadReady.remove(uploadTo);
            uploadIds.remove(uploadTo);
            
            // While more uploads are pending, onLoadSet tells writeJavascriptBeforeBody to queue
            // the next reload. Setting uploadReady again stores the shortened list back in the
            // session.
            if (!uploadReady.isEmpty()){
                httpSession.setAttribute("onLoadSet", "true");
            }
            httpSession.setAttribute("uploadReady", uploadReady);
            
		}
		return builder.toString();
	}
	
	/**
	 * Runs only while the session flag onLoadSet is "true". It points the menu at the first
	 * pending upload folder and registers reloadChildren for that id as the page's onLoad. It then
	 * sets the flag to "false", so later pages skip this until addNewNodes raises it again.
	 */
	@Override
	public void writeJavascriptBeforeBody(HttpServletRequest req, PrintWriter out) {
		HttpSession httpSession = req.getSession();
		String onLoadSet = (String) httpSession.getAttribute("onLoadSet");
		if (onLoadSet != null && onLoadSet.equals("true")) {
			List uploadIds = (List) httpSession.getAttribute("uploadTo");
			String addTo = (String) uploadIds.get(0);
			out.println(" <script language=\"JavaScript\">");
            out.print(menuPath + ".setAddTo(" + addTo + ");");
            out.println(" </script>");
            this.setOnLoad(menuPath + ".reloadChildren(" + addTo + ")");
            httpSession.setAttribute("onLoadSet", "false");
		}
	}
	
	
    /** True for a number, a node path such as 1.3.5 or a script name such as top.theMenu: values written into the scripts as code. */
    static boolean isScriptName(String value) {
        // The pattern needs at least one character: an optional leading minus, then only letters,
        // digits, underscores and dots. -1 and top.theMenu pass, while an empty string, top.menu()
        // or a value with a quote fail.
        return value != null && value.matches("-?[\\w.]+");
    }

    /**
     * Wraps the node statements in a script element for a direct request. inWindow is false, so
     * the calls target topFrame or the pop-up menu.
     */
    private String getMoreNodes(PrintWriter out, String childId, String addTo, String instanceName, int roleId) {
        StringBuilder builder = new StringBuilder();
        builder.append(" <script language=\"JavaScript\">");
        builder.append(getMoreNodes(childId, addTo, instanceName, out, false, roleId));
        builder.append(" </script>");
        return builder.toString();
    }
    
    /**
     * Does nothing without a path. Otherwise it stores the folder in the session, replacing the
     * saved path, and sends the right frame to the search page. An illegal path shows its message
     * and rebuilds the tree; any other hierarchy error sends the window to the session-expired
     * page.
     */
    private void doSearch(String path, HttpSession httpSession, PrintWriter out, String filter) {
        if (path != null) {  
        	try { 
	            storeFolderInfo(path, httpSession, true);
	            out.print(doSearch(out, filter));
        	} catch (PathHierarchyException pe) {
            	String errorMsg = RM.getString("Exceptions", pe.getCode());
            	out.print(illegalPath(out, errorMsg));
            	out.print(reloadFolderTree(out));
            	pe.printStackTrace();
            } catch (HierarchyException he) {
            	out.print(expiredSession(out));
            	he.printStackTrace();
            }
        }     
    }
}
