package brabelio.configuration.parserresources;

/**
 * A module, partition or channel identifier read from a configuration file. Two identifiers with
 * the same value are equal, and an identifier prints as its number.
 */
public class Identifier {
	private final Long value;

	public Identifier(Long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		return (other instanceof Identifier) && value.equals(((Identifier)other).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
