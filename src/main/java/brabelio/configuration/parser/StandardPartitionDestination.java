/*
 * Reads a standard partition port named as a channel destination: partition identifier and name,
 * port name, and a physical address. Its fields match StandardPartitionSource, so a channel end is
 * identified the same way on both sides.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.Identifier;
import brabelio.configuration.parserresources.PhysicalAddress;

import org.w3c.dom.Element;

/**
 * A partition port as the destination of a channel (element Channel/Destination/StandardPartition).
 */
public class StandardPartitionDestination {
	private final Identifier partitionIdentifier;
	private final String partitionName;
	private final String portName;
	/**
	 * PhysicalAddress keeps the raw bytes; getPhysicalAddress(length) returns a copy only when the
	 * byte count matches, and null otherwise.
	 */
	private final PhysicalAddress physicalAddress;

	StandardPartitionDestination(Element element) {
		partitionIdentifier = Module.identifier(element, "PartitionIdentifier");
		partitionName = Module.text(element, "PartitionName");
		portName = Module.text(element, "PortName");
		physicalAddress = Module.address(element, "PhysicalAddress");
	}

	public Identifier getPartitionIdentifier() {
		return partitionIdentifier;
	}

	public String getPartitionName() {
		return partitionName;
	}

	public String getPortName() {
		return portName;
	}

	public PhysicalAddress getPhysicalAddress() {
		return physicalAddress;
	}
}
