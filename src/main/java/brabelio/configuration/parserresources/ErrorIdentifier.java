package brabelio.configuration.parserresources;

/**
 * A system state or error identifier read from a configuration file.
 */
public class ErrorIdentifier {
	private final Long value;

	public ErrorIdentifier(Long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}
}
