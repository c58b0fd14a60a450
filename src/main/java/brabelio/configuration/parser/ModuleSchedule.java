package brabelio.configuration.parser;

import brabelio.configuration.parserresources.Identifier;

import java.math.BigDecimal;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The schedule of a module (element ModuleSchedule). Times are in seconds.
 */
public class ModuleSchedule {
	private final Module module;
	private final BigDecimal majorFrame;
	private final List<PartitionSchedule> partitionSchedules;

	ModuleSchedule(Element element, Module module) {
		this.module = module;
		majorFrame = Module.time(element, "MajorFrame");
		partitionSchedules = Module.list(element, "PartitionSchedule", PartitionSchedule::new);
	}

	public Module getModule() {
		return module;
	}

	public BigDecimal getMajorFrame() {
		return majorFrame;
	}

	public List<PartitionSchedule> getPartitionSchedules() {
		return partitionSchedules;
	}

	/**
	 * Gets the schedule of a partition, or null.
	 * @param partitionId the partition identifier
	 */
	public PartitionSchedule getPartitionSchedule(Identifier partitionId) {
		return Module.find(partitionSchedules, PartitionSchedule::getPartitionIdentifier, partitionId);
	}
}
