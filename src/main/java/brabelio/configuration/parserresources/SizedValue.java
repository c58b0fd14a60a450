package brabelio.configuration.parserresources;

/**
 * A size or an address in bytes, read from a configuration file in decimal or as 0x hex. It prints
 * as its decimal value.
 */
public class SizedValue {
	private final Long value;

	public SizedValue(String text) {
		this.value = text.startsWith("0x") ? Long.parseLong(text.substring(2), 16) : Long.parseLong(text);
	}

	public Long getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
