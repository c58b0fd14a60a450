/*
 * Holds the callback stack size from a partition health monitoring table's extension. It also
 * keeps a link back to the owning table, so code given only the extension can reach that table.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.SizedValue;

import org.w3c.dom.Element;

/**
 * The extension of a partition health monitoring table (element PartitionHMTable/PartHMExt).
 */
public class PartitionHealthMonitoringAttributes {
	/**
	 * Back-reference passed in by the caller rather than read from the element; it is the table
	 * this extension belongs to.
	 */
	private final PartitionHealthMonitoring partitionHMTable;
	private final SizedValue callbackStackSize;

	PartitionHealthMonitoringAttributes(Element element, PartitionHealthMonitoring partitionHMTable) {
		this.partitionHMTable = partitionHMTable;
		callbackStackSize = Module.size(element, "CallbackStackSize");
	}

	public PartitionHealthMonitoring getPartitionHMTable() {
		return partitionHMTable;
	}

	public SizedValue getCallbackStackSize() {
		return callbackStackSize;
	}
}
