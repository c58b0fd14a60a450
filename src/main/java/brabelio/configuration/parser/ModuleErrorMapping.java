package brabelio.configuration.parser;

import brabelio.configuration.parserresources.ErrorIdentifier;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The system health monitoring table (element SystemHMTable).
 */
public class ModuleErrorMapping {
	private final List<ModuleErrorConfig> systemStates;
	private final List<SystemHealthMonitoringAttributes> systemHMExtensions;

	ModuleErrorMapping(Element element) {
		systemStates = Module.list(element, "SystemState", ModuleErrorConfig::new);
		systemHMExtensions = Module.list(element, "SysHMExt", SystemHealthMonitoringAttributes::new);
	}

	public List<ModuleErrorConfig> getSystemStates() {
		return systemStates;
	}

	public List<SystemHealthMonitoringAttributes> getSystemHMExtensions() {
		return systemHMExtensions;
	}

	/**
	 * Gets the identifiers of the system states, in order.
	 */
	public List<ErrorIdentifier> getAttributesIds() {
		return Module.keys(systemStates, ModuleErrorConfig::getSystemState);
	}

	/**
	 * Gets the entry of a system state, or null.
	 * @param systemState the system state identifier
	 */
	public ModuleErrorConfig getError(ErrorIdentifier systemState) {
		return Module.find(systemStates, entry -> entry.getSystemState().getValue(), systemState.getValue());
	}
}
