package brabelio.configuration.parser;

import brabelio.configuration.parserresources.ErrorIdentifier;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A system state of the module health monitoring table (element ModuleHMTable/SystemState).
 */
public class ErrorHandler {
	private final ErrorIdentifier systemState;
	private final String description;
	private final List<ModuleErrorHandler> errorActions;

	ErrorHandler(Element element) {
		systemState = Module.errorIdentifier(element, "SystemState");
		description = Module.text(element, "Description");
		errorActions = Module.list(element, "ErrorAction", ModuleErrorHandler::new);
	}

	public ErrorIdentifier getSystemState() {
		return systemState;
	}

	public String getDescription() {
		return description;
	}

	public List<ModuleErrorHandler> getErrorActions() {
		return errorActions;
	}

	/**
	 * Gets the identifiers of the errors of this system state, in order.
	 */
	public List<ErrorIdentifier> getHandlerIds() {
		return Module.keys(errorActions, ModuleErrorHandler::getErrorIdentifier);
	}

	/**
	 * Gets the action entry of an error, or null.
	 * @param errorId the error identifier
	 */
	public ModuleErrorHandler getErrorHandler(ErrorIdentifier errorId) {
		return Module.find(errorActions, entry -> entry.getErrorIdentifier().getValue(), errorId.getValue());
	}
}
