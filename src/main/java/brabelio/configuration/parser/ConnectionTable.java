package brabelio.configuration.parser;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The connection table of a module (element ConnectionTable).
 */
public class ConnectionTable {
	private final List<Channel> channels;

	ConnectionTable(Element element) {
		channels = Module.list(element, "Channel", Channel::new);
	}

	public List<Channel> getChannels() {
		return channels;
	}
}
