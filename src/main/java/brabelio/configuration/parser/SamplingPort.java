/*
 * Reads one sampling port of a partition: name, direction, maximum message size, refresh period
 * and PortExt extensions.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.SizedValue;

import java.math.BigDecimal;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A sampling port of a partition (element Partition/SamplingPort).
 */
public class SamplingPort {
	private final String name;
	private final PortDirection direction;
	private final SizedValue maxMessageSize;
	/**
	 * In seconds like the other times read by Module.time, and kept as BigDecimal so a value like
	 * 0.05 stays exact.
	 */
	private final BigDecimal refreshPeriod;
	private final List<SamplingPortAttributes> portExtensions;

	SamplingPort(Element element) {
		name = Module.text(element, "Name");
		direction = Module.choice(element, "Direction", PortDirection.class);
		maxMessageSize = Module.size(element, "MaxMessageSize");
		refreshPeriod = Module.time(element, "RefreshPeriod");
		// Each PortExt becomes a SamplingPortAttributes, which reads the same QueuingDiscipline
		// value that a queuing port extension reads.
		portExtensions = Module.list(element, "PortExt", SamplingPortAttributes::new);
	}

	public String getName() {
		return name;
	}

	public PortDirection getDirection() {
		return direction;
	}

	public SizedValue getMaxMessageSize() {
		return maxMessageSize;
	}

	public BigDecimal getRefreshPeriod() {
		return refreshPeriod;
	}

	public List<SamplingPortAttributes> getPortExtensions() {
		return portExtensions;
	}
}
