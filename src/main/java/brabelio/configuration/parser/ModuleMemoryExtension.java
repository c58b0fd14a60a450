/*
 * Collects the memory layout of one module from the attributes of its element as six address and
 * size pairs: stack, code, data, heap and the two translation tables. Each value passes through
 * Module.size, so each is a SizedValue built from the attribute text, and the text's own format is
 * left to SizedValue. No pair is checked against another here: an address may be present without
 * its size or the other way round.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.SizedValue;

import org.w3c.dom.Element;

/**
 * The ARMV7A memory of a module (element Module/ModuleMemoryExtension): the module stack, code,
 * data and heap regions and the translation tables. The addresses are optional.
 */
public class ModuleMemoryExtension {
	/**
	 * Absent attributes leave fields null, so callers must test each address before use, as the
	 * class comment makes addresses optional; sizes are null when absent as well.
	 */
	private final SizedValue stackAddress;
	private final SizedValue stackSize;
	private final SizedValue codeAddress;
	private final SizedValue codeSize;
	private final SizedValue dataAddress;
	private final SizedValue dataSize;
	private final SizedValue heapAddress;
	private final SizedValue heapSize;
	private final SizedValue flTranslationTableAddress;
	private final SizedValue flTranslationTableSize;
	private final SizedValue slTranslationTableAddress;
	private final SizedValue slTranslationTableSize;

	ModuleMemoryExtension(Element element) {
		stackAddress = Module.size(element, "StackAddress");
		stackSize = Module.size(element, "StackSize");
		codeAddress = Module.size(element, "CodeAddress");
		codeSize = Module.size(element, "CodeSize");
		dataAddress = Module.size(element, "DataAddress");
		dataSize = Module.size(element, "DataSize");
		heapAddress = Module.size(element, "HeapAddress");
		heapSize = Module.size(element, "HeapSize");
		// The Fl and Sl pairs are read exactly like the region pairs above.
		flTranslationTableAddress = Module.size(element, "FlTranslationTableAddress");
		flTranslationTableSize = Module.size(element, "FlTranslationTableSize");
		slTranslationTableAddress = Module.size(element, "SlTranslationTableAddress");
		slTranslationTableSize = Module.size(element, "SlTranslationTableSize");
	}

	public SizedValue getStackAddress() {
		return stackAddress;
	}

	public SizedValue getStackSize() {
		return stackSize;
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

	public SizedValue getHeapAddress() {
		return heapAddress;
	}

	public SizedValue getHeapSize() {
		return heapSize;
	}

	public SizedValue getFlTranslationTableAddress() {
		return flTranslationTableAddress;
	}

	public SizedValue getFlTranslationTableSize() {
		return flTranslationTableSize;
	}

	public SizedValue getSlTranslationTableAddress() {
		return slTranslationTableAddress;
	}

	public SizedValue getSlTranslationTableSize() {
		return slTranslationTableSize;
	}
}
