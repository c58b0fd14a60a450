package brabelio.configuration.parser;

import brabelio.configuration.parserresources.PhysicalAddress;

import org.w3c.dom.Element;

/**
 * The ARMV7A AM335X extension of a module (element Module/PortBinding).
 */
public class PortBinding {
	private final PhysicalAddress physicalAddress;

	PortBinding(Element element) {
		physicalAddress = Module.address(element, "PhysicalAddress");
	}

	/**
	 * Gets the module network physical address: 6 bytes of MAC address, then 4 of IP address.
	 */
	public PhysicalAddress getPhysicalAddress() {
		return physicalAddress;
	}
}
