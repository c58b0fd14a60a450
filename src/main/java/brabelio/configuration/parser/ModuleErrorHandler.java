/*
 * Holds one module-level error action entry read from its element's attributes: the error
 * identifier, a description and a ModuleErrorAction; each is null when its attribute is absent.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.ErrorIdentifier;

import org.w3c.dom.Element;

/**
 * The module-level action of an error (element ModuleHMTable/SystemState/ErrorAction).
 */
public class ModuleErrorHandler {
	private final ErrorIdentifier errorIdentifier;
	private final String description;
	private final ModuleErrorAction action;

	ModuleErrorHandler(Element element) {
		errorIdentifier = Module.errorIdentifier(element, "ErrorIdentifier");
		description = Module.text(element, "Description");
		// Accepts only IGNORE, SHUTDOWN or RESET, case-sensitive; other text throws.
		action = Module.choice(element, "Action", ModuleErrorAction.class);
	}

	public ErrorIdentifier getErrorIdentifier() {
		return errorIdentifier;
	}

	public String getDescription() {
		return description;
	}

	public ModuleErrorAction getAction() {
		return action;
	}
}
