package brabelio.configuration.parser;

import brabelio.configuration.parserresources.ErrorIdentifier;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A system state of the system health monitoring table (element SystemHMTable/SystemState).
 */
public class ModuleErrorConfig {
	private final ErrorIdentifier systemState;
	private final String description;
	private final List<ErrorConfig> errorIdentifiers;

	ModuleErrorConfig(Element element) {
		systemState = Module.errorIdentifier(element, "SystemState");
		description = Module.text(element, "Description");
		errorIdentifiers = Module.list(element, "ErrorIdentifier", ErrorConfig::new);
	}

	public ErrorIdentifier getSystemState() {
		return systemState;
	}

	public String getDescription() {
		return description;
	}

	public List<ErrorConfig> getErrorIdentifiers() {
		return errorIdentifiers;
	}

	/**
	 * Gets the identifiers of the errors of this system state, in order.
	 */
	public List<ErrorIdentifier> getHandlerIds() {
		return Module.keys(errorIdentifiers, ErrorConfig::getErrorIdentifier);
	}

	/**
	 * Gets the entry of an error, or null.
	 * @param errorId the error identifier
	 */
	public ErrorConfig getErrorConfig(ErrorIdentifier errorId) {
		return Module.find(errorIdentifiers, entry -> entry.getErrorIdentifier().getValue(), errorId.getValue());
	}
}
