/*
 * Reads a module extension element: a default stack size and the idle partition main loop
 * suppression flag, each null when its attribute is absent.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.SizedValue;

import org.w3c.dom.Element;

/**
 * The extension of a module (element Module/ModExt).
 */
public class ModuleIdleInfo {
	private final SizedValue defaultStackSize;
	private final Boolean suppressIdlePartitionMainLoop;

	ModuleIdleInfo(Element element) {
		defaultStackSize = Module.size(element, "DefaultStackSize");
		// Only "true" or "1" give TRUE; "0", "false" or "TRUE" give FALSE.
		suppressIdlePartitionMainLoop = Module.flag(element, "SuppressIdlePartitionMainLoop");
	}

	public SizedValue getDefaultStackSize() {
		return defaultStackSize;
	}

	public Boolean getSuppressIdlePartitionMainLoop() {
		return suppressIdlePartitionMainLoop;
	}
}
