package brabelio.configuration.tools;

/**
 * Kinds of memory and of ports.
 */
public class MemoryDefinitions {
	/** The type of a partition memory requirement. */
	public enum MemoryType {
		CODE,
		DATA,
		HEAP
	}

	/** The access of a partition memory requirement. */
	public enum MemoryAccess {
		READ_ONLY,
		READ_WRITE
	}

	/** The type of a port, and so of the channel that connects it. */
	public enum PortType {
		SAMPLINGPORT,
		QUEUINGPORT
	}
}
