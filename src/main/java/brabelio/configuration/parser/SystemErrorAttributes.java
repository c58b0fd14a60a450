/*
 * Reads one error entry of the system health monitoring extension: its numeric error identifier, a
 * description and the recovery action, which is IGNORE, SHUTDOWN or RESET.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.ErrorIdentifier;

import org.w3c.dom.Element;

/**
 * An error of the system health monitoring extension (element SysHMExt/ErrorIdentifier).
 */
public class SystemErrorAttributes {
	private final ErrorIdentifier errorIdentifier;
	private final String description;
	private final SystemErrorAction action;

	SystemErrorAttributes(Element element) {
		errorIdentifier = Module.errorIdentifier(element, "ErrorIdentifier");
		description = Module.text(element, "Description");
		// Module.choice maps the Action text to a SystemErrorAction constant;
		// SystemHealthMonitoringAttributes.getError finds entries by comparing the identifier's
		// numeric value.
		action = Module.choice(element, "Action", SystemErrorAction.class);
	}

	public ErrorIdentifier getErrorIdentifier() {
		return errorIdentifier;
	}

	public String getDescription() {
		return description;
	}

	public SystemErrorAction getAction() {
		return action;
	}
}
