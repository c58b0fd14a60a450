/*
 * Reads one queuing port of a partition: name, SOURCE or DESTINATION direction, maximum message
 * size, maximum number of messages and PortExt extensions that hold the queuing discipline.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.SizedValue;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A queuing port of a partition (element Partition/QueuingPort).
 */
public class QueuingPort {
	private final String name;
	private final PortDirection direction;
	private final SizedValue maxMessageSize;
	private final Integer maxMessages;
	/**
	 * A channel joins this port only to another queuing port, and a queuing channel connects
	 * exactly one source to one destination, per the configuration rules tests.
	 */
	private final List<QueuingPortAttributes> portExtensions;

	QueuingPort(Element element) {
		name = Module.text(element, "Name");
		// The direction becomes a PortDirection constant, whose getValue gives the name written
		// into generated code.
		direction = Module.choice(element, "Direction", PortDirection.class);
		maxMessageSize = Module.size(element, "MaxMessageSize");
		maxMessages = Module.number(element, "MaxMessages");
		portExtensions = Module.list(element, "PortExt", QueuingPortAttributes::new);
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

	public Integer getMaxMessages() {
		return maxMessages;
	}

	public List<QueuingPortAttributes> getPortExtensions() {
		return portExtensions;
	}
}
