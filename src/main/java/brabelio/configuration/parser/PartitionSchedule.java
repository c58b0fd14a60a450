/*
 * Reads one partition's entry of the module schedule: identifier, name, period, duration and the
 * windows in which it runs, each parsed into a ScheduleWindow. Period and duration are kept as
 * BigDecimal seconds, so a value such as 0.05 stays exact rather than becoming a binary double.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.Identifier;

import java.math.BigDecimal;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The schedule of a partition (element ModuleSchedule/PartitionSchedule). Times are in seconds.
 */
public class PartitionSchedule {
	private final Identifier partitionIdentifier;
	private final String partitionName;
	private final BigDecimal period;
	private final BigDecimal duration;
	private final List<ScheduleWindow> windows;

	PartitionSchedule(Element element) {
		partitionIdentifier = Module.identifier(element, "PartitionIdentifier");
		partitionName = Module.text(element, "PartitionName");
		period = Module.time(element, "Period");
		duration = Module.time(element, "Duration");
		// Each Window child becomes a ScheduleWindow, whose start and duration are in seconds too.
		windows = Module.list(element, "Window", ScheduleWindow::new);
	}

	public Identifier getPartitionIdentifier() {
		return partitionIdentifier;
	}

	public String getPartitionName() {
		return partitionName;
	}

	public BigDecimal getPeriod() {
		return period;
	}

	public BigDecimal getDuration() {
		return duration;
	}

	public List<ScheduleWindow> getWindows() {
		return windows;
	}
}
