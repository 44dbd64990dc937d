/*
 * Injectable wrapper that sends trace messages to java.util.logging at FINEST and info messages at
 * INFO.
 */
package com.company.aion;

import javax.enterprise.context.Dependent;

@Dependent
public class Logger {
	private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(Logger.class.getName());

	public void trace(String message) {
		logger.finest(message);
	}

	public void info(String message) {
		logger.info(message);
	}

}
