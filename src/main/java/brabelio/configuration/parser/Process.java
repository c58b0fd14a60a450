/*
 * Reads one process of a partition: its name, stack size and ProcExt extensions. The owning
 * partition is kept as a back-reference passed in by the caller.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.SizedValue;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A process of a partition (element Partition/Process).
 */
public class Process {
	private final Partition partition;
	private final String name;
	private final SizedValue stackSize;
	private final List<ProcessAttributes> processExtensions;

	Process(Element element, Partition partition) {
		this.partition = partition;
		name = Module.text(element, "Name");
		stackSize = Module.size(element, "StackSize");
		// Read last because each ProcessAttributes receives this process: name and stack size are
		// already set at that point, but processExtensions stays null until the list returns.
		processExtensions = Module.list(element, "ProcExt", e -> new ProcessAttributes(e, this));
	}

	public Partition getPartition() {
		return partition;
	}

	public String getName() {
		return name;
	}

	public SizedValue getStackSize() {
		return stackSize;
	}

	public List<ProcessAttributes> getProcessExtensions() {
		return processExtensions;
	}
}
