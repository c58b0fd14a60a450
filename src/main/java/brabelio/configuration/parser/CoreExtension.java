package brabelio.configuration.parser;

import brabelio.configuration.parserresources.SizedValue;

import org.w3c.dom.Element;

/**
 * The extension of the module health monitoring table (element ModuleHMTable/ModHMExt).
 */
public class CoreExtension {
	private final ModuleExtension moduleHMTable;
	private final SizedValue stackSize;

	CoreExtension(Element element, ModuleExtension moduleHMTable) {
		this.moduleHMTable = moduleHMTable;
		stackSize = Module.size(element, "StackSize");
	}

	public ModuleExtension getModuleHMTable() {
		return moduleHMTable;
	}

	/**
	 * Gets the stack size of the module health monitoring callback.
	 */
	public SizedValue getStackSize() {
		return stackSize;
	}
}
