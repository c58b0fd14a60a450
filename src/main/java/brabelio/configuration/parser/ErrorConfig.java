/*
 * Reads one error entry of a system health monitoring system state from its element's attributes:
 * the numeric error identifier, a description, and the level and code given as enum constant
 * names.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.ErrorIdentifier;

import org.w3c.dom.Element;

/**
 * The level of an error in a system state (element SystemHMTable/SystemState/ErrorIdentifier).
 */
public class ErrorConfig {
	private final ErrorIdentifier errorIdentifier;
	private final String description;
	private final ErrorLevel errorLevel;
	private final ErrorCode errorCode;

	ErrorConfig(Element element) {
		errorIdentifier = Module.errorIdentifier(element, "ErrorIdentifier");
		description = Module.text(element, "Description");
		// The attribute text must match a constant name exactly, e.g. "PARTITION" or
		// "DEADLINE_MISSED"; other text such as "partition" throws IllegalArgumentException.
		errorLevel = Module.choice(element, "ErrorLevel", ErrorLevel.class);
		errorCode = Module.choice(element, "ErrorCode", ErrorCode.class);
	}

	public ErrorIdentifier getErrorIdentifier() {
		return errorIdentifier;
	}

	public String getDescription() {
		return description;
	}

	public ErrorLevel getErrorLevel() {
		return errorLevel;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
