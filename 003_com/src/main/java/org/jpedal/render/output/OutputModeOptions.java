/*
 * Base for output-mode option sets. handleJvmOptions merges every JVM system property into the
 * given option map and passes the result to the subclass. Boolean flags are parsed by
 * getBooleanValue, and unrecognised values are collected as error text that getErrors returns.
 */
package org.jpedal.render.output;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class OutputModeOptions {

	protected abstract int getValue();

	protected abstract void setValuesFromJVMProperties(Map<String, String> jvmOptions);

	/**
	 * System properties overwrite entries that have the same key. A non-null map passed in is
	 * modified in place, and null starts from an empty map.
	 */
	void handleJvmOptions(final Map<String, String> jvmOptions) {
		final Map<String, String> options = jvmOptions != null ? jvmOptions : new HashMap<>();
		final Properties properties = System.getProperties();
		for (Enumeration<String> e = (Enumeration<String>) properties.propertyNames(); e.hasMoreElements() ; ) {
			final String key = e.nextElement();
			final String value = properties.getProperty(key);

			options.put(key, value);
		}
		setValuesFromJVMProperties(options);
	}

	private String errors = "";
	private boolean outputThumbnails;
	private boolean generateSearchFile;
	private int thumbnailMaxWidth;
	private int thumbnailMaxHeight;

	/** Settings the subclasses store by name, read back with a default where unset. */
	protected final Map<String, Boolean> booleanValues = new HashMap<>();
	protected final Map<String, String> stringValues = new HashMap<>();

	public boolean getBooleanValue(final String key, final boolean defaultValue) {
		final Boolean value = booleanValues.get(key);
		return value != null ? value : defaultValue;
	}

	public String getStringValue(final String key) {
		return stringValues.get(key);
	}

	/**
	 * Errors accumulate as newline-terminated lines.
	 */
	void addError(final String error) {
		this.errors += error + '\n';
	}

	public String getErrors() {

		return errors;
	}

	/**
	 * A missing value means the flag was given on its own and counts as true. 'true' and 'false'
	 * are matched in any case; anything else gives false and records an error line.
	 */
	boolean getBooleanValue(final String key, final String value) {
		if (value == null) {
			return true;
		}
		final boolean result;
		switch (value.toLowerCase()) {
			case "true":
				result = true;
				break;
			case "false":
				result = false;
				break;
			default:
				result = false;
				addError("Value \"" + value + "\" for " + key + " was not recognised. Use true or false.");
				break;
		}
		return result;
	}

	/**
	 * Each setting accepts both a command-line style name and a property name, so
	 * '--enable-thumbnails' and org.jpedal.pdf2html.outputThumbnails set the same field. Unknown
	 * keys are ignored.
	 */
	void setValuesFromJVMProperties(final String key, final String value) {
		switch (key) {
			case "--enable-thumbnails":
			case "org.jpedal.pdf2html.outputThumbnails":
				this.outputThumbnails = getBooleanValue(key, value);
				break;
			case "--enable-search-file":
			case "org.jpedal.pdf2html.generateSearchFile":
				this.generateSearchFile = getBooleanValue(key, value);
				break;
		}
	}

	public void setOutputThumbnails(final boolean value) {
		this.outputThumbnails = value;
	}

	boolean getOutputThumbnails() {
		return outputThumbnails;
	}

	public void setThumbnailMaxWidth(final int value) {
		this.thumbnailMaxWidth = value;
	}

	public void setThumbnailMaxHeight(final int value) {
		this.thumbnailMaxHeight = value;
	}

	void setGenerateSearchFile(final boolean value) {
		this.generateSearchFile = value;
	}

	boolean getGenerateSearchFile() {
		return generateSearchFile;
	}

	/**
	 * Null by default; subclasses with form settings can override it.
	 */
	public Map<String, Object> getFormsValues() {
		return null;
	}
}
