package brabelio.configuration.parser;

import brabelio.configuration.parserresources.SizedValue;

import org.w3c.dom.Element;

/**
 * A memory requirement of a partition (element PartitionMemory/MemoryRequirements).
 */
public class MemoryRequirement {
	private final String type;
	private final SizedValue size;
	private final String access;
	private final SizedValue physicalAddress;

	MemoryRequirement(Element element) {
		type = Module.text(element, "Type");
		size = Module.size(element, "Size");
		access = Module.text(element, "Access");
		physicalAddress = Module.size(element, "PhysicalAddress");
	}

	/**
	 * Gets the name of the memory type: CODE, DATA or HEAP.
	 */
	public String getType() {
		return type;
	}

	public SizedValue getSize() {
		return size;
	}

	/**
	 * Gets the name of the memory access: READ_ONLY or READ_WRITE.
	 */
	public String getAccess() {
		return access;
	}

	public SizedValue getPhysicalAddress() {
		return physicalAddress;
	}
}
