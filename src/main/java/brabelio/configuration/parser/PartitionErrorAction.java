/*
 * Holds one partition-level error action entry read from its element's attributes: the error
 * identifier, a description and an ErrorAction; each is null when its attribute is absent.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.ErrorIdentifier;

import org.w3c.dom.Element;

/**
 * The partition-level action of an error (element PartitionHMTable/SystemState/ErrorAction).
 */
public class PartitionErrorAction {
	private final ErrorIdentifier errorIdentifier;
	private final String description;
	private final ErrorAction action;

	PartitionErrorAction(Element element) {
		errorIdentifier = Module.errorIdentifier(element, "ErrorIdentifier");
		description = Module.text(element, "Description");
		// Accepts only IGNORE, IDLE, WARM_START or COLD_START exactly; other text throws.
		action = Module.choice(element, "Action", ErrorAction.class);
	}

	public ErrorIdentifier getErrorIdentifier() {
		return errorIdentifier;
	}

	public String getDescription() {
		return description;
	}

	public ErrorAction getAction() {
		return action;
	}
}
