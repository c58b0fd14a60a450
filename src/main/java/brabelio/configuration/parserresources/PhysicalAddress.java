package brabelio.configuration.parserresources;

/**
 * A physical address read from a configuration file as 0x hex, two digits a byte.
 */
public class PhysicalAddress {
	private final byte[] bytes;

	public PhysicalAddress(String text) {
		bytes = new byte[(text.length() - 2) / 2];
		for(int i = 0; i < bytes.length; i++)
			bytes[i] = (byte)Integer.parseInt(text.substring(2 + 2 * i, 4 + 2 * i), 16);
	}

	/**
	 * Gets the bytes of the address, or null when the address does not have that length.
	 * @param length the expected length in bytes
	 */
	public byte[] getPhysicalAddress(int length) {
		return (bytes.length == length) ? bytes.clone() : null;
	}
}
