/*
 * Keeps each thread's user principal, which init sets for that thread.
 */
package com.company.aion.security;

public class UserContext {
	private static final ThreadLocal<UserPrincipal> CURRENT = new ThreadLocal<>();

	public static void init(UserPrincipal principal) {
		CURRENT.set(principal);
	}

}
