package brabelio.configuration.parser;

/**
 * The direction of a port.
 */
public enum PortDirection {
	SOURCE,
	DESTINATION;

	/**
	 * Gets the name of the direction as the generated code writes it.
	 */
	public String getValue() {
		return name();
	}
}
