/*
 * Builds one connection-table channel from its element: the identifier and name come from
 * attributes, each Source child becomes a ConnectionMapping and each Destination child a
 * PortDestination, all in document order.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.Identifier;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A channel of the connection table (element ConnectionTable/Channel).
 */
public class Channel {
	private final Identifier channelIdentifier;
	private final String channelName;
	private final List<ConnectionMapping> sources;
	private final List<PortDestination> destinations;

	Channel(Element element) {
		channelIdentifier = Module.identifier(element, "ChannelIdentifier");
		channelName = Module.text(element, "ChannelName");
		// Only direct children count; a channel with no Source elements gets an empty list, not
		// null.
		sources = Module.list(element, "Source", ConnectionMapping::new);
		destinations = Module.list(element, "Destination", PortDestination::new);
	}

	public Identifier getChannelIdentifier() {
		return channelIdentifier;
	}

	public String getChannelName() {
		return channelName;
	}

	public List<ConnectionMapping> getSources() {
		return sources;
	}

	public List<PortDestination> getDestinations() {
		return destinations;
	}
}
