/*
 * Reads per-name stack-trace counts from stacktrace.properties, loaded once when the class
 * initializes. getNumStackTraces maps an error key to a dotted name and looks that name up. It
 * falls back to Integer.MAX_VALUE whenever nothing applies or anything fails.
 */
package com.altabex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StackTraceConfigurator {
	protected final static SDCategory log = SDLogger.getInstance(StackTraceConfigurator.class
			.getName());

	/**
	 * Filled by init; after class initialization it is empty, not null, if the file is missing or
	 * unreadable.
	 */
	static Properties PROPS = null;

	static {
		init();
	}

	private static void init() {

		final InputStream is = StackTraceConfigurator.class.getClassLoader()
				.getResourceAsStream("stacktrace.properties");

		StackTraceConfigurator.PROPS = new Properties();
		try {
			if (is != null) {
				StackTraceConfigurator.PROPS.load(is);
			} else {
				if (StackTraceConfigurator.log.isErrorEnabled()) {
					StackTraceConfigurator.log.error(
							"SD_ERROR_StackTraceConfigurator.PropertiesFileNotFound",
							"stacktrace.properties file not found in classpath.");
				}
			}
		} catch (final IOException e) {
			StackTraceConfigurator.log.error(e);
		} finally {
			FileUtil.safeClose(is);
		}
	}

	public static int getNumStackTraces(final String key) {
		boolean sent = false;
		try {
			if (key == null) {
				sent = true;
				return Integer.MAX_VALUE;
			}
			String name = null;
			// Only the first "SD_EX_" counts, and it may sit anywhere in the key; text before it
			// is ignored.
			final Pattern p = Pattern.compile("SD_EX_");
			final Matcher matcher = p.matcher(key);
			if (matcher.find()) {
				name = key.substring(matcher.end());
			}
			if (name != null) {
				// look up the name, then each shorter dot-separated prefix
				for (int index = name.length(); index != -1; index = name.lastIndexOf('.')) {
					name = name.substring(0, index);
					final String val = StackTraceConfigurator.PROPS.getProperty(name);
					if (val != null) {
						sent = true;
						// A non-numeric value makes parseInt throw; the catch below logs it and
						// returns Integer.MAX_VALUE.
						return Integer.parseInt(val);
					}
				}
			}

			sent = true;
			return Integer.MAX_VALUE;

		} catch (final Throwable t) {
			StackTraceConfigurator.log.error(t);
			return Integer.MAX_VALUE;
		} finally {
			if (!sent) {
				return Integer.MAX_VALUE;
			}
		}
	}
}
