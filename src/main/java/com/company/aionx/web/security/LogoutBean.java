/*
 * Logs the user out of the container and then invalidates the session, which drops the "identity"
 * attribute that the filter checks.
 */
package com.company.aionx.web.security;

import com.company.aion.Logger;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

@Named
@RequestScoped
public class LogoutBean {

	@Inject
	private Logger logger;

	@Inject
	private HttpServletRequest request;

	public void logout() throws ServletException {
		logger.info("Logout.");

		// Logout user from the application.
		request.logout();

		// Invalidate session.
		final HttpSession session = request.getSession();
		// `getSession()` creates a session if none exists, so there is always one to invalidate.
		session.invalidate();
	}

}
