/*
 * Splits a channel source element into its PseudoPartition children, read as PortSource objects,
 * and its StandardPartition children, read as StandardPartitionSource objects; either list is
 * empty, never null, when no such child exists.
 */
package brabelio.configuration.parser;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The source of a channel (element Channel/Source).
 */
public class ConnectionMapping {
	private final List<PortSource> pseudoSources;
	private final List<StandardPartitionSource> standardSources;

	ConnectionMapping(Element element) {
		pseudoSources = Module.list(element, "PseudoPartition", PortSource::new);
		standardSources = Module.list(element, "StandardPartition", StandardPartitionSource::new);
	}

	public List<PortSource> getPseudoSources() {
		return pseudoSources;
	}

	public List<StandardPartitionSource> getStandardSources() {
		return standardSources;
	}
}
