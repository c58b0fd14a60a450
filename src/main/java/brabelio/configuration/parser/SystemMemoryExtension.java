/*
 * Reads the RAM base and size plus the address and size of the boot, code and data regions. Each
 * is a SizedValue, so it may be written in decimal or 0x hex. The AM335X tests place the boot
 * region at the RAM base 0x80000000 with size 0x1000 and the system code just after it; a region
 * address must lie inside the RAM range, and the whole layout must fit in RamSize.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.SizedValue;

import org.w3c.dom.Element;

/**
 * The ARMV7A system memory of the first module (element Module/SystemMemoryExtension): the RAM
 * and the system boot, code and data regions. The addresses are optional.
 */
public class SystemMemoryExtension {
	/**
	 * SizedValue reads text starting with 0x as hex, so 0x80000000 gives 2147483648; any other
	 * text is read as decimal.
	 */
	private final SizedValue ramBase;
	private final SizedValue ramSize;
	private final SizedValue bootAddress;
	private final SizedValue bootSize;
	private final SizedValue codeAddress;
	private final SizedValue codeSize;
	private final SizedValue dataAddress;
	private final SizedValue dataSize;

	SystemMemoryExtension(Element element) {
		ramBase = Module.size(element, "RamBase");
		ramSize = Module.size(element, "RamSize");
		bootAddress = Module.size(element, "BootAddress");
		bootSize = Module.size(element, "BootSize");
		codeAddress = Module.size(element, "CodeAddress");
		codeSize = Module.size(element, "CodeSize");
		dataAddress = Module.size(element, "DataAddress");
		dataSize = Module.size(element, "DataSize");
	}

	public SizedValue getRamBase() {
		return ramBase;
	}

	public SizedValue getRamSize() {
		return ramSize;
	}

	public SizedValue getBootAddress() {
		return bootAddress;
	}

	public SizedValue getBootSize() {
		return bootSize;
	}

	public SizedValue getCodeAddress() {
		return codeAddress;
	}

	public SizedValue getCodeSize() {
		return codeSize;
	}

	public SizedValue getDataAddress() {
		return dataAddress;
	}

	public SizedValue getDataSize() {
		return dataSize;
	}
}
