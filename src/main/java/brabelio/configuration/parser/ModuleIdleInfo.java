package brabelio.configuration.parser;

import brabelio.configuration.parserresources.SizedValue;

import org.w3c.dom.Element;

/**
 * The extension of a module (element Module/ModExt).
 */
public class ModuleIdleInfo {
	private final SizedValue idleTimeout;
	private final Boolean suppressIdlePartitionMainLoop;

	ModuleIdleInfo(Element element) {
		idleTimeout = Module.size(element, "IdleTimeout");
		suppressIdlePartitionMainLoop = Module.flag(element, "SuppressIdlePartitionMainLoop");
	}

	public SizedValue getIdleTimeout() {
		return idleTimeout;
	}

	public Boolean getSuppressIdlePartitionMainLoop() {
		return suppressIdlePartitionMainLoop;
	}
}
