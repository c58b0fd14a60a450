/*
 * Reads one window of a partition schedule: start and duration in seconds, and a flag marking the
 * window where the partition's period starts.
 */
package brabelio.configuration.parser;

import java.math.BigDecimal;

import org.w3c.dom.Element;

/**
 * A window of a partition schedule (element PartitionSchedule/Window). Times are in seconds.
 */
public class ScheduleWindow {
	/**
	 * Kept as BigDecimal, so sums of window starts and durations stay exact.
	 */
	private final BigDecimal start;
	private final BigDecimal duration;
	private final Boolean partitionPeriodStart;

	ScheduleWindow(Element element) {
		start = Module.time(element, "Start");
		duration = Module.time(element, "Duration");
		partitionPeriodStart = Module.flag(element, "PartitionPeriodStart");
	}

	public BigDecimal getStart() {
		return start;
	}

	public BigDecimal getDuration() {
		return duration;
	}

	public Boolean getPartitionPeriodStart() {
		return partitionPeriodStart;
	}
}
