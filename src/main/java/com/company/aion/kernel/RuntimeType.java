/*
 * Runtime modes chosen by the aion.runtime system property, matched by exact, case-sensitive name.
 */
package com.company.aion.kernel;

public enum RuntimeType {
	PRODUCTION, PROTOTYPE
}
