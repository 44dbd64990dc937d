/*
 * Drives the authentication filter and logout bean with mocked servlet objects. The tests check
 * token sign-in, which paths pass without a token and which get no-cache headers, the
 * prototype-mode user, cookie lookup and logout. Mockito injects the mocks and the spied logger
 * into both beans by field type, and each test stubs only what its own calls read.
 */
package com.company.aionx.web.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.company.aion.Logger;
import com.company.aion.security.UserContext;
import com.company.aion.security.UserPrincipal;

import java.lang.reflect.Field;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.Spy;
import org.mockito.junit.jupiter.MockitoExtension;

@ExtendWith(MockitoExtension.class)
class SecurityTest {
	@Spy
	private Logger logger;

	@Mock
	private HttpSession session;

	@Mock
	private HttpServletRequest request;

	@Mock
	private HttpServletResponse response;

	@Mock
	private FilterChain chain;

	@InjectMocks
	private AuthenticationFilter filter;

	@InjectMocks
	private LogoutBean logoutBean;

	/**
	 * Stubs the context path as "/security" so that the filter sees the given path, for example
	 * "/home", relative to that context.
	 */
	private void doFilter(String path, String token) throws Exception {
		when(request.getContextPath()).thenReturn("/security");
		when(request.getRequestURI()).thenReturn("/security" + path);
		when(request.getParameter("token")).thenReturn(token);
		filter.doFilter(request, response, chain);
	}

	/**
	 * Builds a token for subject alice with tenant 7 and language en, signed with the given
	 * secret.
	 */
	private static String token(String secret) {
		return JWT.create().withSubject("alice").withClaim("tenant", 7).withClaim("lang", "en").sign(Algorithm.HMAC256(secret));
	}

	@Test
	void signsInOnlyWithValidToken() throws Exception {
		System.setProperty("aion.token.secret", "secret");
		// Signed with "forged" while the property holds "secret", so verification fails and the
		// filter must redirect to the login page.
		doFilter("/home", token("forged"));
		verify(response).sendRedirect("/app/login");

		// With the matching key, the filter must store the principal under "identity" and change
		// the session id.
		doFilter("/home", token("secret"));
		verify(session).setAttribute(eq("identity"), argThat(up -> "alice".equals(((UserPrincipal) up).getName())));
		verify(request).changeSessionId();
	}

	@ParameterizedTest
	@CsvSource({ "/login,1,1", "/login/,1,1", "/bootstrap/x.js,1,1", "/resources/x.css,0,1", "/home,0,0" })
	void keepsPublicPagesOutOfCaches(String path, int noCache, int passes) throws Exception {
		doFilter(path, null);
		verify(chain, times(passes)).doFilter(request, response);
		verify(response, times(noCache)).setHeader(eq("Cache-Control"), startsWith("no-cache"));
	}

	@Test
	void runsAsPrototypeUser() throws Exception {
		System.setProperty("aion.runtime", "PROTOTYPE");
		doFilter("/home", null);
		// Cleared right after the call so that later tests fall back to PRODUCTION.
		System.clearProperty("aion.runtime");
		verify(chain).doFilter(request, response);

		// CURRENT is private with no getter, so reflection reads the thread's principal directly.
		Field current = UserContext.class.getDeclaredField("CURRENT");
		current.setAccessible(true);
		assertEquals("prototype", ((ThreadLocal<UserPrincipal>) current.get(null)).get().getName());
	}

	@Test
	void readsCookieByName() {
		when(request.getCookies()).thenReturn(new Cookie[] { new Cookie("a", "1"), new Cookie("b", "2") });
		assertEquals(Optional.of("2"), filter.readCookie(request, "b"));

		// A request without cookies must yield an empty Optional, not an exception.
		when(request.getCookies()).thenReturn(null);
		assertEquals(Optional.empty(), filter.readCookie(request, "b"));
	}

	@Test
	void logsOutAndInvalidatesSession() throws Exception {
		when(request.getSession()).thenReturn(session);
		logoutBean.logout();
		verify(request).logout();
		verify(session).invalidate();
	}

}
