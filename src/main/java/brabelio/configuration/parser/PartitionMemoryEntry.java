/*
 * Reads one partition's memory entry: the partition identifier and name, plus one
 * MemoryRequirement for each MemoryRequirements child, so memory layout can be looked up per
 * partition.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.Identifier;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The memory of a partition (element PartitionMemory).
 */
public class PartitionMemoryEntry {
	private final Identifier partitionIdentifier;
	private final String partitionName;
	private final List<MemoryRequirement> memoryRequirements;

	PartitionMemoryEntry(Element element) {
		partitionIdentifier = Module.identifier(element, "PartitionIdentifier");
		partitionName = Module.text(element, "PartitionName");
		// Module.list hands each matching child to the MemoryRequirement constructor; the example
		// configurations give several per partition, such as a CODE and a HEAP requirement.
		memoryRequirements = Module.list(element, "MemoryRequirements", MemoryRequirement::new);
	}

	public Identifier getPartitionIdentifier() {
		return partitionIdentifier;
	}

	public String getPartitionName() {
		return partitionName;
	}

	public List<MemoryRequirement> getMemoryRequirements() {
		return memoryRequirements;
	}
}
