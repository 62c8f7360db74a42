/*
 * Builds a per-request menu repository from a folder tree and puts it on the request as
 * "nodeList". Top-level nodes become menus, and every descendant is attached to its parent menu
 * through processNode, recursively. Each level is sorted by NodeFolder's natural order. A menu
 * gets role "1" when the constructor's access list contains its node id, otherwise "0". Displayers
 * are taken from the repository stored in the servlet context.
 */
package se.c2.web.permissionFolder;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.navigator.menu.MenuComponent;
import net.sf.navigator.menu.MenuRepository;

public class FolderRender {
	
	/**
	 * True only when a non-null access list was given; setMenuTitle checks it before reading
	 * accessList.
	 */
	private boolean update = false;
	private List<Integer> accessList = null;
	
	public FolderRender(List<Integer> accessList){
		if(accessList != null) {
			this.accessList = accessList;
			this.update = true;
		}
	}
	
	public void databind(HttpServletRequest request, long selected, List<NodeFolder> folderTree) {
		MenuRepository repository = new MenuRepository();
		// Reads the application-wide repository under the navigator library's context key. Its
		// displayers are reused so the new per-request repository renders the same way.
		MenuRepository defaultRepository = (MenuRepository) request.getSession().getServletContext().getAttribute
				("net.sf.navigator.menu.MENU_REPOSITORY");
		repository.setDisplayers(defaultRepository.getDisplayers());
		// Sorts the caller's list in place; each node's children list is sorted in place as well.
		Collections.sort(folderTree);
		
		for (NodeFolder node : folderTree) {
			MenuComponent mc = new MenuComponent();
			mc.setName("c_" + node.getNodeid());
			setMenuTitle(mc, node, selected);
			// Only top-level menus are added to the repository; deeper menus are reached through
			// setParent.
			repository.addMenu(mc);
			List<NodeFolder> list = node.getChildren();
			Collections.sort(list);
			for (NodeFolder child : list) {
				if (child == null) {
					continue;
				}
				MenuComponent mc2 = new MenuComponent();
				mc2.setName("c_" + child.getNodeid());
				setMenuTitle(mc2, child, selected);
				mc2.setParent(mc);
				processNode(mc2, child, request, selected);
			}
		}
		request.setAttribute("nodeList", repository);
	}
	
	/**
	 * Name and location both use "c_" plus the node id, so a menu's location matches its name.
	 */
	private void setMenuTitle(MenuComponent mc,NodeFolder n,long selected) {
		mc.setTitle(n.getName());
		mc.setLocation("c_" + n.getNodeid());
		mc.setRoles("0");
		// Example: with access list [4, 9], node 9 gets role "1" and node 5 keeps "0".
		if (update && accessList.contains(n.getNodeid())) {
			mc.setRoles("1");
		}
	}
	
	/**
	 * Recursively adds the children of a folder node as menu components below the given menu.
	 */
	private void processNode(MenuComponent mc, NodeFolder n, HttpServletRequest request, long selected) {
		// The recursion stops at a node whose children list is null or empty.
		if ((n.getChildren() != null) && (n.getChildren().size() > 0)) {
			List<NodeFolder> list = n.getChildren();
			Collections.sort(list);
			for (NodeFolder node : list) {
				if (node == null) {
					continue;
				}
				MenuComponent menu = new MenuComponent();
				menu.setName("c_" + node.getNodeid());
				setMenuTitle(menu, node, selected);
				menu.setParent(mc);
				// Only nodes two or more levels below the top get an image.
				menu.setImage(node.getImage());
				processNode(menu, node, request, selected);
			}
		}
	}
}
