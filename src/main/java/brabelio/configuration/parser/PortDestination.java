/*
 * Splits one channel destination into its pseudo partition endpoints and its standard partition
 * ports, reading each kind of child into its own list so callers handle them separately.
 */
package brabelio.configuration.parser;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A destination of a channel (element Channel/Destination).
 */
public class PortDestination {
	private final List<DestinationEndpoint> pseudoDestinations;
	private final List<StandardPartitionDestination> standardDestinations;

	PortDestination(Element element) {
		pseudoDestinations = Module.list(element, "PseudoPartition", DestinationEndpoint::new);
		// The two lists are filled independently, so one Destination element can carry entries of
		// both kinds.
		standardDestinations = Module.list(element, "StandardPartition", StandardPartitionDestination::new);
	}

	public List<DestinationEndpoint> getPseudoDestinations() {
		return pseudoDestinations;
	}

	public List<StandardPartitionDestination> getStandardDestinations() {
		return standardDestinations;
	}
}
