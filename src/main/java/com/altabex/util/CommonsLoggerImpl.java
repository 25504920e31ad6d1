/*
 * Adapts the commons-logging Log interface onto an SDCategory obtained from SDLogger for the given
 * name. Each method checks the level on that SDCategory first and then passes message.toString(),
 * so a null message throws NullPointerException only when its level is enabled.
 */
package com.altabex.util;

import org.apache.commons.logging.Log;

public class CommonsLoggerImpl implements Log {
	protected SDCategory log = null;

	/**
	 * The SDCategory is looked up once here and reused by every later call.
	 */
	public CommonsLoggerImpl(String name) {
		log = SDLogger.getInstanceForCommons(name);
	}
	public SDCategory getLogger() {
		return log;
	}
	public void debug(Object message, Throwable t) {
		if (isDebugEnabled()) {
			log.debug(message.toString(), t);
		}
	}
	public void debug(Object message) {
		if (isDebugEnabled()) {
			log.debug(message.toString());
		}
	}
	public void error(Object message, Throwable t) {
		if (isErrorEnabled()) {
			// error, fatal, info and warn pass null as the first argument of the SDCategory call,
			// while debug and trace do not.
			log.error(null, message.toString(), t);
		}
	}
	public void error(Object message) {
		if (isErrorEnabled()) {
			log.error(null, message.toString());
		}
	}
	public void fatal(Object message, Throwable t) {
		if (isFatalEnabled()) {
			log.fatal(null, message.toString(), t);
		}
	}
	public void fatal(Object message) {
		if (isFatalEnabled()) {
			log.fatal(null, message.toString());
		}
	}
	public void info(Object message, Throwable t) {
		if (isInfoEnabled()) {
			log.info(null, message.toString(), t);
		}
	}
	public void info(Object message) {
		if (isInfoEnabled()) {
			log.info(null, message.toString());
		}
	}
	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}
	public boolean isErrorEnabled() {
		return log.isErrorEnabled();
	}
	public boolean isFatalEnabled() {
		return log.isFatalEnabled();
	}
	public boolean isInfoEnabled() {
		return log.isInfoEnabled();
	}
	public boolean isTraceEnabled() {
		return log.isTraceEnabled();
	}
	public boolean isWarnEnabled() {
		return log.isWarnEnabled();
	}
	public void trace(Object message) {
		if (isTraceEnabled()) {
			log.trace(message.toString());
		}
	}
	public void trace(Object message, Throwable t) {
		if (isTraceEnabled()) {
			// The throwable itself is not passed on: only its message is appended to the text, so
			// t must be non-null and its stack trace is dropped.
			log.trace(message.toString() + ": " + t.getMessage());
		}
	}
	public void warn(Object message, Throwable t) {
		if (isWarnEnabled()) {
			log.warn(null, message.toString(), t);
		}
	}
	public void warn(Object message) {
		if (isWarnEnabled()) {
			log.warn(null, message.toString());
		}
	}
}
