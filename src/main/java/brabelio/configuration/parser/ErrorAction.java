package brabelio.configuration.parser;

/**
 * The recovery action of a partition-level error.
 */
public enum ErrorAction {
	IGNORE,
	IDLE,
	WARM_START,
	COLD_START
}
