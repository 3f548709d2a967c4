/*
 * Extends MonitorException by keeping the method's upper-case name, read once at construction, and
 * the error level passed in. Both are exposed through getters.
 */
package com.ta.android.business.monitor;

import com.alremex.bfi.wta.protocol.codeError.CodeErrorHighLevel;
import com.ta.android.monitoring.Monitor;

/**
 * <p>
 * Exception with Method and code error provided.
 * </p>
 * 
 */
public final class MonitorMethodException extends MonitorException {

	private String upperName;

	private CodeErrorHighLevel level;

	public MonitorMethodException(final String message,
			final Monitor.Method method, CodeErrorHighLevel level) {
		super(message, method);
		// Throws NullPointerException if method is null, after the superclass has already built
		// the message.
		this.upperName = method.getUpperCaseName();
		this.level = level;
	}

	public final String getUpperName() {
		return upperName;
	}

	public final CodeErrorHighLevel getLevel() {
		return level;
	}

}
