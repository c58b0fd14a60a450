/*
 * Holds the scheduling attributes from one ProcExt element of a process: entry point, base
 * priority, period, stack size, deadline kind, time capacity, suspension time, delayed start and
 * three suppression flags. Module.time supplies times as BigDecimal seconds, numbers and flags
 * come as boxed Integer and Boolean, and Module.choice picks the deadline as a Deadline constant.
 * The owning Process is stored, so generators can reach its name and partition from the extension
 * alone.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.SizedValue;

import java.math.BigDecimal;

import org.w3c.dom.Element;

/**
 * The extension of a process (element Partition/Process/ProcExt). Times are in seconds.
 */
public class ProcessAttributes {
	private final Process process;
	private final String entryPoint;
	private final Integer basePriority;
	private final BigDecimal period;
	private final SizedValue stackSize;
	private final Deadline deadline;
	private final BigDecimal timeCapacity;
	/**
	 * The configuration rules reject a suspension time on a periodic process, as the
	 * ConfigurationRulesTest case adding SuspensionTime 0.1 to a 0.05 s period shows.
	 */
	private final BigDecimal suspensionTime;
	private final BigDecimal delayedStart;
	private final Boolean suppressStart;
	private final Boolean suppressMainLoop;
	private final Boolean suppressSuspension;

	ProcessAttributes(Element element, Process process) {
		this.process = process;
		entryPoint = Module.text(element, "EntryPoint");
		basePriority = Module.number(element, "BasePriority");
		period = Module.time(element, "Period");
		stackSize = Module.size(element, "StackSize");
		// Module.choice maps the Deadline text onto an enum constant; the I/O system partition
		// rule in the tests expects SOFT for its sampling ports process.
		deadline = Module.choice(element, "Deadline", Deadline.class);
		timeCapacity = Module.time(element, "TimeCapacity");
		suspensionTime = Module.time(element, "SuspensionTime");
		delayedStart = Module.time(element, "DelayedStart");
		suppressStart = Module.flag(element, "SuppressStart");
		suppressMainLoop = Module.flag(element, "SuppressMainLoop");
		suppressSuspension = Module.flag(element, "SuppressSuspension");
	}

	public Process getProcess() {
		return process;
	}

	/**
	 * Gets the entry point, the name of the process function.
	 */
	public String getEntryPoint() {
		return entryPoint;
	}

	public Integer getBasePriority() {
		return basePriority;
	}

	public BigDecimal getPeriod() {
		return period;
	}

	public SizedValue getStackSize() {
		return stackSize;
	}

	public Deadline getDeadline() {
		return deadline;
	}

	public BigDecimal getTimeCapacity() {
		return timeCapacity;
	}

	/**
	 * Gets the timeout with which an aperiodic process suspends itself.
	 */
	public BigDecimal getSuspensionTime() {
		return suspensionTime;
	}

	public BigDecimal getDelayedStart() {
		return delayedStart;
	}

	public Boolean getSuppressStart() {
		return suppressStart;
	}

	public Boolean getSuppressMainLoop() {
		return suppressMainLoop;
	}

	public Boolean getSuppressSuspension() {
		return suppressSuspension;
	}
}
