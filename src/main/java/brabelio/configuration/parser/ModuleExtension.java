package brabelio.configuration.parser;

import brabelio.configuration.parserresources.ErrorIdentifier;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The module health monitoring table (element ModuleHMTable).
 */
public class ModuleExtension {
	private final Module module;
	private final String callbackName;
	private final List<ErrorHandler> systemStates;
	private final List<CoreExtension> moduleHMExtensions;

	ModuleExtension(Element element, Module module) {
		this.module = module;
		callbackName = Module.text(element, "CallbackName");
		systemStates = Module.list(element, "SystemState", ErrorHandler::new);
		moduleHMExtensions = Module.list(element, "ModHMExt", e -> new CoreExtension(e, this));
	}

	public Module getModule() {
		return module;
	}

	public String getCallbackName() {
		return callbackName;
	}

	public List<ErrorHandler> getSystemStates() {
		return systemStates;
	}

	public List<CoreExtension> getModuleHMExtensions() {
		return moduleHMExtensions;
	}

	/**
	 * Gets the identifiers of the system states, in order.
	 */
	public List<ErrorIdentifier> getErrorIds() {
		return Module.keys(systemStates, ErrorHandler::getSystemState);
	}

	/**
	 * Gets the entry of a system state, or null.
	 * @param systemState the system state identifier
	 */
	public ErrorHandler getErrorHandler(ErrorIdentifier systemState) {
		return Module.find(systemStates, entry -> entry.getSystemState().getValue(), systemState.getValue());
	}
}
