package brabelio.configuration.parser;

import brabelio.configuration.parserresources.PhysicalAddress;

import org.w3c.dom.Element;

/**
 * A pseudo partition as the destination of a channel (element Channel/Destination/PseudoPartition).
 */
public class DestinationEndpoint {
	private final PhysicalAddress address;
	private final String procedure;

	DestinationEndpoint(Element element) {
		address = Module.address(element, "Address");
		procedure = Module.text(element, "Procedure");
	}

	public PhysicalAddress getAddress() {
		return address;
	}

	public String getProcedure() {
		return procedure;
	}
}
