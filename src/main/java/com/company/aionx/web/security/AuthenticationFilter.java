/*
 * Guards every request by deciding whether it may reach the application or must be sent to the
 * login page. A `token` request parameter, when present, is resolved through `TokenService` into a
 * principal that is installed in `UserContext` and stored as the session attribute "identity". The
 * path is then checked: static resources, bootstrap files and the login page pass straight
 * through. Outside the prototype runtime, any other request without an "identity" session
 * attribute is redirected to "/app/login". Token handling runs first, so a valid token lets the
 * same request through.
 */
package com.company.aionx.web.security;

import com.company.aion.Framework;
import com.company.aion.Logger;
import com.company.aion.kernel.RuntimeType;
import com.company.aion.security.TokenService;
import com.company.aion.security.UserContext;
import com.company.aion.security.UserPrincipal;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.security.enterprise.authentication.mechanism.http.HttpMessageContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.omnifaces.util.Servlets;

@WebFilter("/*")
public class AuthenticationFilter implements Filter {
	private static final String LOGIN_PATH = "/login";

	/**
	 * Context-relative paths, with trailing slashes removed, that bypass the login check.
	 */
	private final static Set<String> ALLOWED_PATHS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(LOGIN_PATH)));

	@Inject
	private Logger logger;

	/**
	 * Shared with `validateToken`, which writes "identity", and with `doFilter`, which reads it to
	 * decide the redirect.
	 */
	@Inject
	private HttpSession session;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		// Set the user principal explicitly if a valid token is passed with the request.
		String token = extractToken(httpRequest);
		if (Objects.nonNull(token)) {
			// The result is ignored: a rejected token stores nothing, so the session check below
			// still decides.
			validateToken(token, httpRequest, httpResponse);
		}

		if (validateUrl(httpRequest, httpResponse)) {
			chain.doFilter(request, response);
			return;
		}

		// The prototype runtime installs a fixed principal (tenant 1, English, "prototype") and
		// skips the session check.
		if (Framework.getRuntimeType() == RuntimeType.PROTOTYPE) {
			UserPrincipal up = UserPrincipal.newBuilder().setTenantId(1L).setLanguage(Locale.ENGLISH.getLanguage())
					.setName("prototype").build();
			UserContext.init(up);

			Set<String> authorities = new HashSet<String>();
			authorities.add("admin");
		}

		String loginUrl = "/app/login";
		if (Framework.getRuntimeType() != RuntimeType.PROTOTYPE && Objects.isNull(session.getAttribute("identity"))) {
			httpResponse.sendRedirect(loginUrl);
			return;
		}

		chain.doFilter(request, response);
	}

	private boolean validateUrl(HttpServletRequest request, HttpServletResponse response) {
		// With context "/app" and URI "/app/login//", this yields "/login", which matches
		// `ALLOWED_PATHS`.
		String path = request.getRequestURI().substring(request.getContextPath().length()).replaceAll("[/]+$", "");
		boolean isResource = request.getRequestURI().startsWith(request.getContextPath() + "/resources/");
		boolean isBootstrap = request.getRequestURI().startsWith(request.getContextPath() + "/bootstrap/");
		boolean isAllowed = ALLOWED_PATHS.contains(path);

		if (isResource || isBootstrap || isAllowed) {
			// Resources keep their caching, while the login and bootstrap responses get no-cache
			// headers.
			if (!isResource) {
				Servlets.setNoCacheHeaders(response);
			}
			return true;
		}

		return false;
	}

	private boolean validateToken(String token, HttpServletRequest request, HttpServletResponse response) {
		// A null principal means the token was not accepted, and the session is left unchanged.
		UserPrincipal up = TokenService.extract(token);
		if (Objects.isNull(up)) {
			return false;
		}

		UserContext.init(up);
		session.setAttribute("identity", up);
		// The session id is rotated after the identity is stored, so the logged-in state carries a
		// new id.
		request.changeSessionId();
		return true;
	}

	public Boolean isRememberMe(HttpMessageContext context) {
		return true;
	}

	/**
	 * Returns the value of any cookie with this name, or empty when the request carries no
	 * cookies.
	 */
	public Optional<String> readCookie(HttpServletRequest request, final String key) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return Optional.empty();
		}
		return Arrays.stream(cookies).filter(c -> key.equals(c.getName())).map(Cookie::getValue)
				.findAny();
	}

	private String extractToken(HttpServletRequest request) {
		String token = request.getParameter("token");

		logger.trace("Token present: " + (token != null));

		return token;
	}

}
