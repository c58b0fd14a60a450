/*
 * Reads a standard partition port named as a channel source: the partition identifier and name,
 * the port name and a physical address.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.Identifier;
import brabelio.configuration.parserresources.PhysicalAddress;

import org.w3c.dom.Element;

/**
 * A partition port as the source of a channel (element Channel/Source/StandardPartition).
 */
public class StandardPartitionSource {
	private final Identifier partitionIdentifier;
	private final String partitionName;
	private final String portName;
	private final PhysicalAddress physicalAddress;

	StandardPartitionSource(Element element) {
		// Identifier compares by value, so this can be matched against a partition's identifier
		// with equals or used as a map key.
		partitionIdentifier = Module.identifier(element, "PartitionIdentifier");
		partitionName = Module.text(element, "PartitionName");
		portName = Module.text(element, "PortName");
		// The address text is 0x followed by two hex digits per byte, so for 0x1111 the
		// constructor yields (6 - 2) / 2 = 2 bytes.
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
