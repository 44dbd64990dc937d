/*
 * Reports the runtime mode named by the aion.runtime system property, defaulting to PRODUCTION.
 */
package com.company.aion;

import com.company.aion.kernel.RuntimeType;

public class Framework {

	public static RuntimeType getRuntimeType() {
		return RuntimeType.valueOf(System.getProperty("aion.runtime", RuntimeType.PRODUCTION.name()));
	}

}
