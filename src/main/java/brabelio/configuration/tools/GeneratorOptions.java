package brabelio.configuration.tools;

/**
 * The target platforms of the generated templates.
 */
public enum GeneratorOptions {
	GENERIC,
	ARMV7A_AM335X,
	ARMV7A_Z7000
}
