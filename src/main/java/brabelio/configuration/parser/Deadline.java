package brabelio.configuration.parser;

/**
 * The deadline of a process.
 */
public enum Deadline {
	SOFT,
	HARD
}
