/*
 * Builds a partition from its element: attributes give the identifier, name, criticality, system
 * flag and entry point, and direct child elements become ports, processes and extensions in
 * document order. Processes and extensions receive this partition as their owner, so they can
 * reach back to it after parsing; getProcess looks a process up by name among the parsed
 * processes.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.Identifier;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A partition (element Partition).
 */
public class Partition {
	private final Identifier partitionIdentifier;
	private final String partitionName;
	private final String criticality;
	private final Boolean systemPartition;
	private final String entryPoint;
	private final List<SamplingPort> samplingPorts;
	private final List<QueuingPort> queuingPorts;
	private final List<Process> processes;
	private final List<PartitionAttributes> partitionExtensions;

	Partition(Element element) {
		partitionIdentifier = Module.identifier(element, "PartitionIdentifier");
		partitionName = Module.text(element, "PartitionName");
		criticality = Module.text(element, "Criticality");
		systemPartition = Module.flag(element, "SystemPartition");
		entryPoint = Module.text(element, "EntryPoint");
		samplingPorts = Module.list(element, "SamplingPort", SamplingPort::new);
		queuingPorts = Module.list(element, "QueuingPort", QueuingPort::new);
		// This partition is passed while its constructor still runs, so Process constructors see
		// partitionExtensions as null at that time.
		processes = Module.list(element, "Process", e -> new Process(e, this));
		partitionExtensions = Module.list(element, "PartitionExt", e -> new PartitionAttributes(e, this));
	}

	public Identifier getPartitionIdentifier() {
		return partitionIdentifier;
	}

	public String getPartitionName() {
		return partitionName;
	}

	public String getCriticality() {
		return criticality;
	}

	public Boolean getSystemPartition() {
		return systemPartition;
	}

	/**
	 * Gets the entry point, the name of the partition's default process.
	 */
	public String getEntryPoint() {
		return entryPoint;
	}

	public List<SamplingPort> getSamplingPorts() {
		return samplingPorts;
	}

	public List<QueuingPort> getQueuingPorts() {
		return queuingPorts;
	}

	public List<Process> getProcesses() {
		return processes;
	}

	/**
	 * Gets the process with the given name, or null.
	 * @param name the process name
	 */
	public Process getProcess(String name) {
		// Returns the first process with that name; a later process with the same name is never
		// found, and a null name throws NullPointerException.
		return Module.find(processes, Process::getName, name);
	}

	public List<PartitionAttributes> getPartitionExtensions() {
		return partitionExtensions;
	}
}
