package brabelio.configuration.parser;

/**
 * The recovery action of a module-level error.
 */
public enum ModuleErrorAction {
	IGNORE,
	SHUTDOWN,
	RESET
}
