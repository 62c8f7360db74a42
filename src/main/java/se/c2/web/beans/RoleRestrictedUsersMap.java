/*
 * Tracks, for one asset, which users of each engine role are restricted. The constructor maps each
 * role name to that role's users, all flagged false. Once assetId, assetOwner and currentUser are
 * set, init, called directly or through setInitialized(true), flips to true the users whose login
 * is in the asset's restriction list, except the current user and the owner. The query and setter
 * methods then read or change those flags across the role groups.
 */
package se.c2.web.beans;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.c2.AirportContext;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserCollection;
import se.c2.business.entity.user.role.Role;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.business.restrictions.ProcessRestrictionsManager;

public class RoleRestrictedUsersMap {

	//Map that holds users and restrictions for every existing role
	private final Map<String, Map<User, Boolean>> roleRestrictedUsersMap = new HashMap<String, Map<User, Boolean>>();
	private int assetId;
	private String assetOwner;
	private String currentUser;

	public void setAssetId(int assetId) {
		this.assetId = assetId;
	}
	
	public void setAssetOwner(String assetOwner){
		this.assetOwner = assetOwner;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}
	
	/**
	 * Calls init only on true. The asset id, owner and current user must be set before this, or
	 * init runs with asset id 0 and null names.
	 */
	public void setInitialized(boolean initialize){
		if(initialize){
			this.init();
		}
	}
	
	public RoleRestrictedUsersMap(){
		RoleCollection rc = RoleCollection.getEngineRoles();
		List<Role> roles = rc.getRoles();
		for(Role role : roles){
			UserCollection uc = AirportContext.context().getUserManager().getUsersByRole(role);
			List<User> users = uc.getUsers();
			Map<User, Boolean> usernamesRestrictions = new HashMap<User, Boolean>();
			for(User user : users){
				usernamesRestrictions.put(user, false);
			}
			roleRestrictedUsersMap.put(role.getName(), usernamesRestrictions);
		}
	}
	
	public Map<String, Map<User, Boolean>> getRoleRestrictedUsersMap() {
		return roleRestrictedUsersMap;
	}

	/**
	 * Only ever sets flags to true, and a true flag stays true. Calling init again for another
	 * asset therefore adds to the earlier restrictions instead of replacing them.
	 */
	public void init(){
		//first retrieve all restrictions for given asset id
		ProcessRestrictionsManager ppm = new ProcessRestrictionsManager();
		List<String> restrictionsList = ppm.getRestrictionList(assetId);
		//loop through every role group
		for(Map<User, Boolean> roleUserRestrictions : roleRestrictedUsersMap.values()){
			//loop through every username inside given role group
			for(User user : roleUserRestrictions.keySet()){
				//if username is contained in the restriction list, set the flag to true
				if(restrictionsList.contains(user.getLogin())){
					//don't restrict the current user and the owner
					if(!isCurrentUserOrOwner(user.getLogin())){
						roleUserRestrictions.put(user, true);
					}
				}
			}
		}
	}
	
	public Set<User> getUsersForRole(String role){
		Map<User, Boolean> roleUsers = roleRestrictedUsersMap.get(role);
		return roleUsers.keySet();
	}
	
	public boolean isUserRestricted(User user){
		Collection<Map<User, Boolean>> userRoleGroups = roleRestrictedUsersMap.values();
		for(Map<User, Boolean> userRoleGroup : userRoleGroups){
			if(userRoleGroup.containsKey(user)){
				// Returns the flag from the first group found that holds the user. init and
				// setUserRestricted set the flag in every group holding that user, so the groups
				// agree.
				return Boolean.TRUE.equals(userRoleGroup.get(user));
			}
		}
		return false;
	}
	
	public void setUserRestricted(User user){
		Collection<Map<User, Boolean>> userRoleGroups = roleRestrictedUsersMap.values();
		for(Map<User, Boolean> userRoleGroup : userRoleGroups){
			if(userRoleGroup.containsKey(user)){
				userRoleGroup.put(user, true);
			}
		}
	}
	
	private boolean isCurrentUserOrOwner(String username){
		return (username.equals(currentUser) || username.equals(assetOwner));
	}
	
}
