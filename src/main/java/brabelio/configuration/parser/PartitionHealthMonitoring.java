package brabelio.configuration.parser;

import brabelio.configuration.parserresources.ErrorIdentifier;
import brabelio.configuration.parserresources.Identifier;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The health monitoring table of a partition (element PartitionHMTable).
 */
public class PartitionHealthMonitoring {
	private final Identifier partitionIdentifier;
	private final String callbackName;
	private final List<ErrorHandlerMapping> systemStates;
	private final List<PartitionHealthMonitoringAttributes> partitionHMExtensions;

	PartitionHealthMonitoring(Element element) {
		partitionIdentifier = Module.identifier(element, "PartitionIdentifier");
		callbackName = Module.text(element, "CallbackName");
		systemStates = Module.list(element, "SystemState", ErrorHandlerMapping::new);
		partitionHMExtensions = Module.list(element, "PartHMExt", e -> new PartitionHealthMonitoringAttributes(e, this));
	}

	public Identifier getPartitionIdentifier() {
		return partitionIdentifier;
	}

	public String getCallbackName() {
		return callbackName;
	}

	public List<ErrorHandlerMapping> getSystemStates() {
		return systemStates;
	}

	public List<PartitionHealthMonitoringAttributes> getPartitionHMExtensions() {
		return partitionHMExtensions;
	}

	/**
	 * Gets the identifiers of the system states, in order.
	 */
	public List<ErrorIdentifier> getErrorIds() {
		return Module.keys(systemStates, ErrorHandlerMapping::getSystemState);
	}

	/**
	 * Gets the entry of a system state, or null.
	 * @param systemState the system state identifier
	 */
	public ErrorHandlerMapping getErrorMapping(ErrorIdentifier systemState) {
		return Module.find(systemStates, entry -> entry.getSystemState().getValue(), systemState.getValue());
	}
}
