package se.c2.web.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;

public final class ServletManager {

	private static final int SECONDS_PER_MINUTE = 60;

	/**
	 * Static helpers only; no instances.
	 */
	private ServletManager() {	}
	
	/**
	 * Checks if it is a valid session.
	 * @return the result of the session query
	 */
	public static boolean sessionIsValid(Session session) {
		return AirportContext.context().getSessionManager().isValid(session);
	}
	
	/**
	 * Specifies that the response cache must be disabled.
	 */
	public static void cacheDisabled(HttpServletRequest request, HttpServletResponse response) {
		// addHeader is used so both Cache-Control values are sent; setHeader would keep only the
		// last one.
		response.addHeader("Cache-Control", "no-store");
		response.addHeader("Cache-Control", "no-cache");
		response.addHeader("Pragma", "no-cache");

		// MS IE Hook
		String headerText = request.getHeader("User-Agent");
		if (headerText != null && headerText.contains("MSIE")) {
			// Zero is the epoch, so the response is already expired.
			response.setDateHeader("Expires", 0);
			response.addHeader("User-Agent", headerText);
		}
	}
	
	/**
	 * Specifies the maximum amount of time that is considered accurate.
	 * @param res - the response.
	 * @param minutes - the maximum minutes that the response may stay in cache.
	 */
	public static void cacheMinutes(HttpServletResponse res, int minutes) {
		//max-age: is relative to the time of the request  
		res.addHeader("Cache-Control", "max-age=" + minutes * SECONDS_PER_MINUTE);
	}
}
