package brabelio.configuration.parser;

import brabelio.configuration.parserresources.ErrorIdentifier;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The extension of the system health monitoring table (element SystemHMTable/SysHMExt).
 */
public class SystemHealthMonitoringAttributes {
	private final Boolean disableHealthMonitoring;
	private final List<SystemErrorAttributes> errorIdentifiers;

	SystemHealthMonitoringAttributes(Element element) {
		disableHealthMonitoring = Module.flag(element, "DisableHealthMonitoring");
		errorIdentifiers = Module.list(element, "ErrorIdentifier", SystemErrorAttributes::new);
	}

	public Boolean getDisableHealthMonitoring() {
		return disableHealthMonitoring;
	}

	public List<SystemErrorAttributes> getErrorIdentifiers() {
		return errorIdentifiers;
	}

	/**
	 * Gets the identifiers of the errors, in order.
	 */
	public List<ErrorIdentifier> getErrorIds() {
		return Module.keys(errorIdentifiers, SystemErrorAttributes::getErrorIdentifier);
	}

	/**
	 * Gets the entry of an error, or null.
	 * @param errorId the error identifier
	 */
	public SystemErrorAttributes getError(ErrorIdentifier errorId) {
		return Module.find(errorIdentifiers, entry -> entry.getErrorIdentifier().getValue(), errorId.getValue());
	}
}
