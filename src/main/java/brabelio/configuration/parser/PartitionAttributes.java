/*
 * Reads a partition extension element into typed values: stack sizes through Module.size, the
 * error handler name as text, three flags through Module.flag and five counts through
 * Module.number. Each field is null when its attribute is absent, so callers must tell a missing
 * setting from a configured false or zero. The owning partition is stored so the extension can
 * reach the partition it belongs to.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.SizedValue;

import org.w3c.dom.Element;

/**
 * The extension of a partition (element Partition/PartitionExt).
 */
public class PartitionAttributes {
	private final Partition partition;
	private final SizedValue stackSize;
	private final String errorHandlerName;
	private final SizedValue errorHandlerStackSize;
	private final Boolean predefinedSystemPartition;
	private final Boolean suppressIdleProcessMainLoop;
	private final Boolean suppressErrorHandlerStop;
	private final Integer errorStatusCount;
	private final Integer bufferCount;
	private final Integer blackboardCount;
	private final Integer semaphoreCount;
	private final Integer eventCount;

	/**
	 * Called from the Partition constructor while that constructor is still running; the partition
	 * reference is only stored here.
	 */
	PartitionAttributes(Element element, Partition partition) {
		this.partition = partition;
		stackSize = Module.size(element, "StackSize");
		errorHandlerName = Module.text(element, "ErrorHandlerName");
		errorHandlerStackSize = Module.size(element, "ErrorHandlerStackSize");
		// A flag is TRUE only for "true" or "1"; any other present text gives FALSE.
		predefinedSystemPartition = Module.flag(element, "PredefinedSystemPartition");
		suppressIdleProcessMainLoop = Module.flag(element, "SuppressIdleProcessMainLoop");
		suppressErrorHandlerStop = Module.flag(element, "SuppressErrorHandlerStop");
		// Counts are parsed with Integer.valueOf, so "16" gives 16, while "0x10" or "16.0" throws
		// NumberFormatException.
		errorStatusCount = Module.number(element, "ErrorStatusCount");
		bufferCount = Module.number(element, "BufferCount");
		blackboardCount = Module.number(element, "BlackboardCount");
		semaphoreCount = Module.number(element, "SemaphoreCount");
		eventCount = Module.number(element, "EventCount");
	}

	public Partition getPartition() {
		return partition;
	}

	/**
	 * Gets the stack size of the partition's default process.
	 */
	public SizedValue getStackSize() {
		return stackSize;
	}

	public String getErrorHandlerName() {
		return errorHandlerName;
	}

	public SizedValue getErrorHandlerStackSize() {
		return errorHandlerStackSize;
	}

	/**
	 * Gets whether the partition is predefined by the operating system, so that no template is
	 * written for it.
	 */
	public Boolean getPredefinedSystemPartition() {
		return predefinedSystemPartition;
	}

	public Boolean getSuppressIdleProcessMainLoop() {
		return suppressIdleProcessMainLoop;
	}

	public Boolean getSuppressErrorHandlerStop() {
		return suppressErrorHandlerStop;
	}

	public Integer getErrorStatusCount() {
		return errorStatusCount;
	}

	public Integer getBufferCount() {
		return bufferCount;
	}

	public Integer getBlackboardCount() {
		return blackboardCount;
	}

	public Integer getSemaphoreCount() {
		return semaphoreCount;
	}

	public Integer getEventCount() {
		return eventCount;
	}
}
