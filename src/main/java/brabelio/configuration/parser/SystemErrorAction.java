package brabelio.configuration.parser;

/**
 * The recovery action of an error at system level.
 */
public enum SystemErrorAction {
	IGNORE,
	SHUTDOWN,
	RESET
}
