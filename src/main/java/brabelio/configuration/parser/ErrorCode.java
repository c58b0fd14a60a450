package brabelio.configuration.parser;

/**
 * The error code given to a process-level error.
 */
public enum ErrorCode {
	DEADLINE_MISSED,
	APPLICATION_ERROR,
	NUMERIC_ERROR,
	ILLEGAL_REQUEST,
	STACK_OVERFLOW,
	MEMORY_VIOLATION,
	HARDWARE_FAULT,
	POWER_FAIL
}
