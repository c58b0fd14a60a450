package brabelio.configuration.parser;

/**
 * The level at which an error is handled.
 */
public enum ErrorLevel {
	MODULE,
	PARTITION,
	PROCESS
}
