/*
 * Turns a signed token into a user principal after checking its HMAC-SHA256 signature against the
 * aion.token.secret system property.
 */
package com.company.aion.security;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;

public class TokenService {

	public static UserPrincipal extract(String token) {
		try {
			DecodedJWT jwt = JWT.require(Algorithm.HMAC256(System.getProperty("aion.token.secret"))).build().verify(token);
			return UserPrincipal.newBuilder().setTenantId(jwt.getClaim("tenant").asLong())
					.setLanguage(jwt.getClaim("lang").asString()).setName(jwt.getSubject()).build();
		} catch (JWTVerificationException e) {
			// A token that fails verification, for example one signed with another key, yields
			// null rather than an exception.
			return null;
		}
	}

}
