/*
 * User identity holding tenant id, language and name, filled in through the nested builder; of the
 * three, only the name is exposed, as the Principal name.
 */
package com.company.aion.security;

import java.security.Principal;

public class UserPrincipal implements Principal {
	private long tenantId;

	private String language;

	private String name;

	public static Builder newBuilder() {
		return new Builder();
	}

	@Override
	public String getName() {
		return name;
	}

	public static class Builder {
		private final UserPrincipal principal = new UserPrincipal();

		public Builder setTenantId(long tenantId) {
			principal.tenantId = tenantId;
			return this;
		}

		public Builder setLanguage(String language) {
			principal.language = language;
			return this;
		}

		public Builder setName(String name) {
			principal.name = name;
			return this;
		}

		/**
		 * Returns the very instance the setters wrote into, so one builder produces exactly one
		 * principal.
		 */
		public UserPrincipal build() {
			return principal;
		}
	}

}
