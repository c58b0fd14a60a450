package brabelio.configuration.parser;

import brabelio.configuration.parserresources.ErrorIdentifier;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A system state of a partition health monitoring table (element PartitionHMTable/SystemState).
 */
public class ErrorHandlerMapping {
	private final ErrorIdentifier systemState;
	private final String description;
	private final List<PartitionErrorAction> errorActions;

	ErrorHandlerMapping(Element element) {
		systemState = Module.errorIdentifier(element, "SystemState");
		description = Module.text(element, "Description");
		errorActions = Module.list(element, "ErrorAction", PartitionErrorAction::new);
	}

	public ErrorIdentifier getSystemState() {
		return systemState;
	}

	public String getDescription() {
		return description;
	}

	public List<PartitionErrorAction> getErrorActions() {
		return errorActions;
	}

	/**
	 * Gets the identifiers of the errors of this system state, in order.
	 */
	public List<ErrorIdentifier> getIds() {
		return Module.keys(errorActions, PartitionErrorAction::getErrorIdentifier);
	}

	/**
	 * Gets the action entry of an error, or null.
	 * @param errorId the error identifier
	 */
	public PartitionErrorAction getErrorHandler(ErrorIdentifier errorId) {
		return Module.find(errorActions, entry -> entry.getErrorIdentifier().getValue(), errorId.getValue());
	}
}
