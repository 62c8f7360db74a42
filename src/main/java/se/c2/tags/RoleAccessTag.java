/*
 * Shows the tag body only when the session user's role name exactly matches one of the
 * comma-separated names given in the action attribute.
 */
package se.c2.tags;

import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.engine.Engine;

/**
 * Used to add sections to a page that only certain user Roles should be able to access. 
 */
public class RoleAccessTag extends TagSupport
{

    private static final Logger logger = LoggerFactory.getLogger(RoleAccessTag.class);
	private String roles;
	
	public int doStartTag()
	{
		// Requires an Engine under the session attribute "engine"; if it is absent,
		// engine.getRole() throws NullPointerException.
		Engine engine = (Engine)(pageContext.getSession()).getAttribute("engine");
		Role userRole = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole());
		
		// The split is on bare commas with no trimming, so "admin, user" yields " user", which
		// never matches a role name.
		String[] result = roles.split(",");
		
		if (logger.isDebugEnabled())
		{
		    logger.debug("RoleAccessTag: " + roles);
		}
		
		for (String role : result )
		{ 
			if(userRole.getName().equals(role))
			{
				return EVAL_BODY_INCLUDE;
			}
		}
		
		return SKIP_BODY;
	} // end doStartTag()
	
	
	public String getAction() {
		return roles;
	}

	public void setAction(String action) 
	{
		this.roles = action;
	}

	
}
