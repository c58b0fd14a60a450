/*
 * Turns one parsed module configuration file per core into C template sources. It writes
 * configuration.h and configuration.c with static configuration tables, system.h and system.c with
 * the system default module, and a header and source for each module and each generated partition.
 * generate is the entry point: it deletes selected old outputs, parses the modules, and builds and
 * runs the shared preprocessor before it calls any write method. Each write method fills a list of
 * lines and hands it to FileWriter, and all of them read names, memory regions and default stack
 * sizes through the preprocessor field. Identifiers built with toIdentifier in one generated file
 * must match the extern declarations and & references built in the others. Protected hooks such as
 * addPortModuleConfiguration write nothing or only a comment line and return false here, which
 * makes the caller emit null pointers in place of port tables.
 */
package brabelio.configuration.tools.templategenerator;

import brabelio.configuration.Configuration;
import brabelio.configuration.parser.ModuleIdleInfo;
import brabelio.configuration.parser.ErrorAction;
import brabelio.configuration.parser.QueuingPort;
import brabelio.configuration.parser.SamplingPort;
import brabelio.configuration.parser.QueuingPortAttributes;
import brabelio.configuration.parser.PortDestination;
import brabelio.configuration.parser.ErrorHandlerMapping;
import brabelio.configuration.parser.ModuleErrorMapping;
import brabelio.configuration.parser.ModuleSchedule;
import brabelio.configuration.parser.PartitionHealthMonitoringAttributes;
import brabelio.configuration.parser.CoreExtension;
import brabelio.configuration.parser.PartitionSchedule;
import brabelio.configuration.parser.StandardPartitionDestination;
import brabelio.configuration.parser.SystemErrorAction;
import brabelio.configuration.parser.StandardPartitionSource;
import brabelio.configuration.parser.Channel;
import brabelio.configuration.parser.ErrorCode;
import brabelio.configuration.parser.PartitionAttributes;
import brabelio.configuration.parser.SystemHealthMonitoringAttributes;
import brabelio.configuration.parser.PartitionHealthMonitoring;
import brabelio.configuration.parser.ErrorHandler;
import brabelio.configuration.parser.ScheduleWindow;
import brabelio.configuration.parser.ModuleErrorHandler;
import brabelio.configuration.parser.ModuleExtension;
import brabelio.configuration.parser.ModuleErrorAction;
import brabelio.configuration.parser.ConnectionTable;
import brabelio.configuration.parser.ErrorLevel;
import brabelio.configuration.parser.Process;
import brabelio.configuration.parser.ConnectionMapping;
import brabelio.configuration.parser.DestinationEndpoint;
import brabelio.configuration.parser.ModuleErrorConfig;
import brabelio.configuration.parser.ProcessAttributes;
import brabelio.configuration.parser.SystemErrorAttributes;
import brabelio.configuration.parser.Module;
import brabelio.configuration.parser.Partition;
import brabelio.configuration.parser.ErrorConfig;
import brabelio.configuration.parser.PortSource;
import brabelio.configuration.parserresources.ErrorIdentifier;
import brabelio.configuration.tools.GeneratorOptions;
import brabelio.configuration.tools.MemoryDefinitions.PortType;
import brabelio.configuration.tools.configurationpreprocessor.ConfigurationPreprocessor;
import brabelio.configuration.tools.configurationpreprocessor.ConfigurationPreprocessor.SystemConfiguration;
import brabelio.tools.FileWriter;

import java.io.File;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic class to generate a configuration template for the system and its modules and partitions.
 */
public class TemplateGenerator
{
	/** Usual value of nanoseconds per second. */
	protected final static BigDecimal NANOSECONDS_PER_SECOND = new BigDecimal("1000000000");

	// Attributes
	/** Configuration. */
	protected Configuration configuration = null;
	/** Configuration preprocessor. */
	protected ConfigurationPreprocessor preprocessor = null;

	/** Debugging mode. */
	private static boolean debug = false;

	/**
	 * Generates a template generator for a given platform.
	 * @param options options that specify the platform.
	 * @return a template generator for the specified platform, or null for an unknown platform.
	 */
	public static TemplateGenerator forPlatform
		(final GeneratorOptions options)
	{
		// GENERIC builds this base class itself, while ARMV7A_AM335X and ARMV7A_Z7000 build the
		// two subclasses named below. Any other option value falls through every test and yields
		// null, and so does a null argument, because equals on a constant returns false for null.
		if (GeneratorOptions.GENERIC.equals(options))
			return new TemplateGenerator();
		if (GeneratorOptions.ARMV7A_AM335X.equals(options))
			return new MemoryMapTemplateGenerator();
		if (GeneratorOptions.ARMV7A_Z7000.equals(options))
			return new Armv7aTemplateGenerator();
		return null;
	}

	/**
	 * Gets the system configuration of the preprocessor.
	 * @return system configuration.
	 */
	protected SystemConfiguration getSystemConfiguration()
	{
		// Valid only after generate has assigned the preprocessor field. Before that the field is
		// null and the call throws a NullPointerException.
		return preprocessor.getSystemConfiguration();
	}

	/**
	 * Gets the name of a module.
	 * @param module module.
	 * @return module name.
	 */
	protected String getModuleName
		(final Module module)
	{
		// Module names come from the preprocessor rather than from the module object. Every file
		// and identifier built for one module therefore starts from the same string.
		return preprocessor.getModuleNameOf(module);
	}

	/**
	 * Gets the name of a partition.
	 * @param partition partition.
	 * @return partition name.
	 */
	protected String getPartitionName
		(final Partition partition)
	{
		// Partition names come from the preprocessor, like module names, so the partition's file
		// names, struct names and string literals all derive from one value.
		return preprocessor.getPartitionNameOf(partition);
	}

	/**
	 * Gets the name of a process.
	 * @param process process.
	 * @return process name.
	 */
	protected String getProcessName
		(final Process process)
	{
		// Process names are looked up the same way. The ID variable, the attribute struct and the
		// NAME literal of one process all depend on this single lookup.
		return preprocessor.getProcessName(process);
	}

	/**
	 * Generates the identifier of a text.
	 * @param text text.
	 * @return identifier.
	 */
	protected String toIdentifier
		(final String text)
	{
		// Spaces are deleted first, then every character other than a letter, digit or underscore
		// becomes an underscore, and finally the result is upper-cased. Example: "Flight Ctrl-2"
		// becomes "FlightCtrl-2", then "FlightCtrl_2", then "FLIGHTCTRL_2". Distinct names can map
		// to one identifier, since "a-b" and "a_b" both give "A_B". The result is already upper
		// case, so the toUpperCase calls that callers add leave it unchanged, while toLowerCase on
		// it gives the generated file names.
		return text.replaceAll("[ ]", "").replaceAll("[^a-zA-Z0-9_]", "_").toUpperCase();
	}

	/**
	 * Escapes a string to a string literal.
	 * @param string string to escape.
	 * @return escaped string.
	 */
	protected String escapeString
		(final String string)
	{
		// Backslashes are doubled before quotes are escaped. In the other order, the backslash put
		// in front of each quote would itself be doubled by the second pass. For the input a"b\c
		// the output is a\"b\\c, which is safe inside a C string literal. Pattern.quote and
		// Matcher.quoteReplacement make both the search text and the replacement literal, so
		// neither is read as regex or group syntax.
		return string
			.replaceAll(Pattern.quote("\\"), Matcher.quoteReplacement("\\\\"))
			.replaceAll(Pattern.quote("\""), Matcher.quoteReplacement("\\\""));
	}

	/**
	 * Adds a snippet comment.
	 * @param prefix tabulation prefix.
	 * @param lines output lines.
	 * @param name snippet name.
	 * @param description snippet description.
	 */
	protected void addSnippet
		(final String prefix,
		 final List<String> lines,
		 final String name,
		 final String description)
	{
		// Only the prefix and the name reach the output, as one C line comment. For example,
		// prefix "\t" and name SYSTEM_DEFAULTMODULE_VARIABLES give "\t// SNIPPET
		// SYSTEM_DEFAULTMODULE_VARIABLES". The description argument does not appear in the line.
		// Callers build the names from toIdentifier output, so each marker stays a single token.
		lines.add(prefix + "// SNIPPET " + name);
	}

	/**
	 * Adds a process code.
	 * @param prefix tabulation prefix.
	 * @param module module.
	 * @param partition partition.
	 * @param process process.
	 * @param lines output lines.
	 * @throws Throwable throwable.
	 */
	protected void addProcess
		(final String prefix,
		 final Module module,
		 final Partition partition,
		 final Process process,
		 final List<String> lines)
		throws Throwable
	{
		// Initialization
		lines.add("");
		// The banner upper-cases the raw process name without toIdentifier, so spaces and
		// punctuation stay in it. It is only comment text in the C output and is never referenced
		// as a symbol.
		lines.add(prefix + "// -------------------- " + preprocessor.getProcessName(process).toUpperCase() + " PROCESS START --------------------");

		// Global variables
		lines.add("");
		// Snippet names join the partition and process identifiers. Partition "Nav" and process
		// "Read Gps" give NAV_PARTITION_READGPS_PROCESS_GLOBAL_VARIABLES, so the markers of
		// different processes written into the same partition file carry different names.
		addSnippet(prefix + "", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_" + toIdentifier(preprocessor.getProcessName(process)).toUpperCase() + "_PROCESS_GLOBAL_VARIABLES", preprocessor.getPartitionNameOf(partition) + " partition " + preprocessor.getProcessName(process) + " process global variables");

		// Functions
		lines.add("");
		addSnippet(prefix + "", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_" + toIdentifier(preprocessor.getProcessName(process)).toUpperCase() + "_PROCESS_FUNCTIONS", preprocessor.getPartitionNameOf(partition) + " partition " + preprocessor.getProcessName(process) + " process functions");

		// Body
		if (process.getProcessExtensions().isEmpty())
			throw new Exception("Partition \"" + partition.getPartitionName() + "\" processes extended information must be supplied");
		// Only the first ProcessAttributes entry is used and later ones are ignored. The emptiness
		// check above throws after the banner and two snippets were already added to lines, but
		// the exception propagates out of writePartitionSource before FileWriter runs, so the
		// partial list is never written.
		final ProcessAttributes processAttributes = process.getProcessExtensions().get(0);
		// The C function name is the configured entry point when there is one, otherwise the
		// process identifier, so process "Read Gps" without an entry point gives READGPS. The
		// ENTRY_POINT field of the attribute struct below reuses processFunction so that it takes
		// the address of this same function.
		final String processFunction = ((processAttributes.getEntryPoint() != null) ? processAttributes.getEntryPoint() : toIdentifier(preprocessor.getProcessName(process)).toUpperCase());
		lines.add("");
		lines.add(prefix + "// " + preprocessor.getProcessName(process) + " process");
		lines.add(prefix + "static void " + processFunction + "(void) {");
		// RETURN_CODE is read only by the SUSPEND_SELF or PERIODIC_WAIT checks. Those checks exist
		// only when neither the main loop nor the suspension is suppressed, so the variable is
		// declared under exactly that condition.
		if ((!Boolean.TRUE.equals(processAttributes.getSuppressMainLoop())) && (!Boolean.TRUE.equals(processAttributes.getSuppressSuspension())))
			lines.add(prefix + "\tRETURN_CODE_TYPE RETURN_CODE;");

		// Code variables
		addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_" + toIdentifier(preprocessor.getProcessName(process)).toUpperCase() + "_PROCESS_VARIABLES", preprocessor.getPartitionNameOf(partition) + " partition " + preprocessor.getProcessName(process) + " process variables");

		// Initialization
		lines.add("");
		// With the main loop suppressed, the body is a single PROCESS_CODE snippet, with no
		// initialization snippet, loop or suspension. Otherwise the body is an initialization
		// snippet followed by an endless loop: before-suspension code, then the suspension, then
		// after-suspension code.
		if (!Boolean.TRUE.equals(processAttributes.getSuppressMainLoop())) {
			addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_" + toIdentifier(preprocessor.getProcessName(process)).toUpperCase() + "_PROCESS_INITIALIZATION", preprocessor.getPartitionNameOf(partition) + " partition " + preprocessor.getProcessName(process) + " process initialization");

			// Main loop
			lines.add("");
			lines.add(prefix + "\t// Main loop");
			lines.add(prefix + "\twhile (true) {");

			// Code before suspension
			lines.add("");
			addSnippet(prefix + "\t\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_" + toIdentifier(preprocessor.getProcessName(process)).toUpperCase() + "_PROCESS_BEFORE_SUSPENSION_CODE", preprocessor.getPartitionNameOf(partition) + " partition " + preprocessor.getProcessName(process) + " process before suspension code");

			// Suspension
			if (!Boolean.TRUE.equals(processAttributes.getSuppressSuspension())) {
				// A null period selects the aperiodic form, in which the process suspends itself.
				// A set period selects PERIODIC_WAIT. The same null test chooses
				// APERIODIC_PERIOD_VALUE for PERIOD in the attribute struct, so the loop form and
				// the declared period always agree.
				if (processAttributes.getPeriod() == null) {
					lines.add("");
					lines.add(prefix + "\t\t// Suspends");

					// APERIODIC process
					lines.add(prefix + "\t\tSUSPEND_SELF(" + ((processAttributes.getSuspensionTime() != null) ? NANOSECONDS_PER_SECOND.multiply(processAttributes.getSuspensionTime()).longValue() : "INFINITE_TIME_VALUE") + ", &RETURN_CODE);");
					// A finite wait can end with TIMED_OUT, which is its normal way to finish, so
					// only other codes besides NO_ERROR reach the error snippet. An infinite wait
					// accepts only NO_ERROR.
					lines.add(prefix + "\t\t" + ((processAttributes.getSuspensionTime() != null) ? "if ((RETURN_CODE != NO_ERROR) && (RETURN_CODE != TIMED_OUT)) {" : "if (RETURN_CODE != NO_ERROR) {"));
					addSnippet(prefix + "\t\t\t", lines, "SUSPEND_SELF_ERROR_HANDLING_CODE", "SUSPEND_SELF error handling code");
					lines.add(prefix + "\t\t}");
				}
				else {
					lines.add("");
					lines.add(prefix + "\t\t// Waits for next period");

					// PERIODIC process
					lines.add(prefix + "\t\tPERIODIC_WAIT(&RETURN_CODE);");
					lines.add(prefix + "\t\tif (RETURN_CODE != NO_ERROR) {");
					addSnippet(prefix + "\t\t\t", lines, "PERIODIC_WAIT_ERROR_HANDLING_CODE", "PERIODIC_WAIT error handling code");
					lines.add(prefix + "\t\t}");
				}
			}

			// Code after suspension
			lines.add("");
			// This snippet is the last step of every loop iteration and runs each time the process
			// resumes after the suspension or periodic wait.
			addSnippet(prefix + "\t\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_" + toIdentifier(preprocessor.getProcessName(process)).toUpperCase() + "_PROCESS_AFTER_SUSPENSION_CODE", preprocessor.getPartitionNameOf(partition) + " partition " + preprocessor.getProcessName(process) + " process after suspension code");
			lines.add(prefix + "\t}");
		}
		else
			addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_" + toIdentifier(preprocessor.getProcessName(process)).toUpperCase() + "_PROCESS_CODE", preprocessor.getPartitionNameOf(partition) + " partition " + preprocessor.getProcessName(process) + " process code");

		// End
		lines.add(prefix + "}");

		// Attributes
		lines.add("");
		lines.add(prefix + "// " + preprocessor.getProcessName(process) + " process attributes");
		// The struct name is the process identifier plus _PROCESS_ATTRIBUTE, for example
		// READGPS_PROCESS_ATTRIBUTE. The CREATE_PROCESS call written by addPartition takes its
		// address under this same pattern, so the two must change together.
		lines.add(prefix + "static PROCESS_ATTRIBUTE_TYPE " + toIdentifier(preprocessor.getProcessName(process)).toUpperCase() + "_PROCESS_ATTRIBUTE = {");
		// The raw process name, not its identifier, becomes the C string, with backslashes and
		// quotes escaped by escapeString.
		lines.add(prefix + "/*NAME*/(PROCESS_NAME_TYPE) \"" + escapeString(preprocessor.getProcessName(process)) + "\",");
		lines.add(prefix + "/*ENTRY_POINT*/(SYSTEM_ADDRESS_TYPE) &" + processFunction + ",");
		// Without an explicit stack size, the value returned by getDefaultStackSize is written as
		// the stack size.
		lines.add(prefix + "/*STACK_SIZE*/(STACK_SIZE_TYPE) " + ((process.getStackSize() != null) ? process.getStackSize() : preprocessor.getDefaultStackSize()) + ",");
		lines.add(prefix + "/*BASE_PRIORITY*/(PRIORITY_TYPE) " + processAttributes.getBasePriority() + ",");
		// The period and the time capacity are converted from seconds to nanoseconds like the
		// suspension time, so a period of 0.1 becomes 100000000. A missing period means
		// APERIODIC_PERIOD_VALUE and a missing time capacity means INFINITE_TIME_VALUE.
		lines.add(prefix + "/*PERIOD*/(SYSTEM_TIME_TYPE) " + ((processAttributes.getPeriod() != null) ? NANOSECONDS_PER_SECOND.multiply(processAttributes.getPeriod()).longValue() : "APERIODIC_PERIOD_VALUE") + ",");
		lines.add(prefix + "/*TIME_CAPACITY*/(SYSTEM_TIME_TYPE) " + ((processAttributes.getTimeCapacity() != null) ? NANOSECONDS_PER_SECOND.multiply(processAttributes.getTimeCapacity()).longValue() : "INFINITE_TIME_VALUE") + ",");
		// Base priority and deadline are joined in by string concatenation, so a null value from
		// the attributes appears in the C text as the token null.
		lines.add(prefix + "/*DEADLINE*/(DEADLINE_TYPE) " + processAttributes.getDeadline() + " };");

		// Final
		lines.add("");
		lines.add(prefix + "// -------------------- " + preprocessor.getProcessName(process).toUpperCase() + " PROCESS END --------------------");
	}

	/**
	 * Adds a partition code.
	 * @param prefix tabulation prefix.
	 * @param module module.
	 * @param partition partition.
	 * @param lines output lines.
	 * @throws Throwable throwable.
	 */
	protected void addPartition
		(final String prefix,
		 final Module module,
		 final Partition partition,
		 final List<String> lines)
		throws Throwable
	{
		// Extended information
		final PartitionAttributes partitionAttributes = (!partition.getPartitionExtensions().isEmpty()) ? partition.getPartitionExtensions().get(0) : null;
		// Partition attributes come from the first extension, or are null when the list is empty.
		// The health monitoring entry is looked up in the module by partition identifier and may
		// also be null. Each null disables only the parts that depend on it: the error handler,
		// the stop and idle flags, and the callback.
		final PartitionHealthMonitoring partitionHealthMonitoring = module.findPartitionHealthMonitoring(partition.getPartitionIdentifier());

		// Configuration includes
		lines.add("");
		// The includes snippet is written without the tabulation prefix, unlike the declarations
		// that follow.
		addSnippet("", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_INCLUDES", preprocessor.getPartitionNameOf(partition) + " partition includes");

		// Global variables
		for (SamplingPort samplingPort: partition.getSamplingPorts()) {
			// Each port and process gets a static ID variable that the default process fills
			// through its CREATE_* calls. These names must match the &NAME_SAMPLINGPORT_ID,
			// &NAME_QUEUINGPORT_ID and NAME_PROCESS_ID references written later in this method.
			lines.add("");
			lines.add(prefix + "// " + samplingPort.getName() + " sampling port identifier");
			lines.add(prefix + "static SAMPLING_PORT_ID_TYPE " + toIdentifier(samplingPort.getName()) + "_SAMPLINGPORT_ID;");
		}
		for (QueuingPort queuingPort: partition.getQueuingPorts()) {
			lines.add("");
			lines.add(prefix + "// " + queuingPort.getName() + " queuing port identifier");
			lines.add(prefix + "static QUEUING_PORT_ID_TYPE " + toIdentifier(queuingPort.getName()) + "_QUEUINGPORT_ID;");
		}
		for (Process process: partition.getProcesses()) {
			lines.add("");
			lines.add(prefix + "// " + preprocessor.getProcessName(process) + " process identifier");
			// toIdentifier already returns upper case, so this ID name is the same as the
			// upper-cased form used by CREATE_PROCESS, START and DELAYED_START below.
			lines.add(prefix + "static PROCESS_ID_TYPE " + toIdentifier(preprocessor.getProcessName(process)) + "_PROCESS_ID;");
		}
		lines.add("");
		addSnippet(prefix + "", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_GLOBAL_DEFINITIONS", preprocessor.getPartitionNameOf(partition) + " partition global definitions");
		lines.add("");
		addSnippet(prefix + "", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_GLOBAL_VARIABLES", preprocessor.getPartitionNameOf(partition) + " partition global variables");

		// Functions
		lines.add("");
		// After the partition functions snippet, each process adds its function and attribute
		// struct. They come before the default process so that the default process can take their
		// addresses.
		addSnippet(prefix + "", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_FUNCTIONS", preprocessor.getPartitionNameOf(partition) + " partition functions");

		// Processes
		for (Process process: partition.getProcesses())
			addProcess(prefix, module, partition, process, lines);

		// Error handler
		if (!preprocessor.isHealthMonitoringDisabled()) {
			// The error handler function is emitted only when health monitoring is enabled and a
			// handler name is configured. The same three tests guard CREATE_ERROR_HANDLER in the
			// default process, so that call is written only when this function exists.
			if ((partitionAttributes != null) && (partitionAttributes.getErrorHandlerName() != null)) {
				lines.add("");
				lines.add(prefix + "// " + preprocessor.getPartitionNameOf(partition) + " partition error handler");
				lines.add(prefix + "static void " + ((partitionAttributes.getErrorHandlerName() != null) ? partitionAttributes.getErrorHandlerName() : (toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_ERRORHANDLER")) + "(void) {");
				lines.add(prefix + "\tRETURN_CODE_TYPE RETURN_CODE;");
				lines.add(prefix + "\tERROR_STATUS_TYPE ERROR_STATUS;");

				// Code variables
				addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_ERRORHANDLER_VARIABLES", preprocessor.getPartitionNameOf(partition) + " partition error handler variables");

				// Initialization
				lines.add("");
				addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_ERRORHANDLER_INITIALIZATION", preprocessor.getPartitionNameOf(partition) + " partition error handler initialization");

				// Main loop
				lines.add("");
				lines.add(prefix + "\t// Error handling loop");
				// The generated loop drains pending errors. When GET_ERROR_STATUS returns
				// NO_ACTION there is nothing left and the loop breaks. Any other code besides
				// NO_ERROR goes to its error snippet, and NO_ERROR falls through to the handler
				// code for the error just read.
				lines.add(prefix + "\twhile (true) {");

				// Gets error status
				lines.add("");
				lines.add(prefix + "\t\t// Gets error status");
				lines.add(prefix + "\t\tGET_ERROR_STATUS(&ERROR_STATUS, &RETURN_CODE);");
				lines.add(prefix + "\t\tif (RETURN_CODE == NO_ACTION) {");
				lines.add(prefix + "\t\t\tbreak;");
				lines.add(prefix + "\t\t} else if (RETURN_CODE != NO_ERROR) {");
				addSnippet(prefix + "\t\t\t", lines, "GET_ERROR_STATUS_ERROR_HANDLING_CODE", "GET_ERROR_STATUS error handling code");
				lines.add(prefix + "\t\t}");

				// Code
				lines.add("");
				addSnippet(prefix + "\t\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_ERRORHANDLER_CODE", preprocessor.getPartitionNameOf(partition) + " partition error handler code");
				lines.add(prefix + "\t}");

				// Termination
				lines.add("");
				addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_ERRORHANDLER_TERMINATION", preprocessor.getPartitionNameOf(partition) + " partition error handler termination");

				// Stops
				final boolean stop = ((partitionAttributes == null) || (!Boolean.TRUE.equals(partitionAttributes.getSuppressErrorHandlerStop())));
				if (stop) {
					lines.add("");
					lines.add(prefix + "\t// Stops");
					lines.add(prefix + "\tSTOP_SELF();");
				}

				// End
				lines.add(prefix + "}");
			}

			// Callback
			if ((partitionHealthMonitoring != null) && (partitionHealthMonitoring.getCallbackName() != null)) {
				// The callback does not depend on the error handler. It needs only a health
				// monitoring entry with a callback name, and its signature must match the extern
				// that writePartitionHeader writes under the same condition.
				lines.add("");
				lines.add(prefix + "// " + preprocessor.getPartitionNameOf(partition) + " partition health monitoring callback");
				lines.add(prefix + "void " + partitionHealthMonitoring.getCallbackName() + "(SYSTEM_STATE_TYPE SYSTEM_STATE, ERROR_IDENTIFIER_TYPE ERROR_IDENTIFIER) {");
				addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_HEALTHMONITORINGCALLBACK_VARIABLES", preprocessor.getPartitionNameOf(partition) + " partition health monitoring callback variables");
				lines.add("");
				addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_HEALTHMONITORINGCALLBACK_CODE", preprocessor.getPartitionNameOf(partition) + " partition health monitoring callback code");
				lines.add(prefix + "}");
			}
		}

		// Default process
		final String defaultProcessName = ((partition.getEntryPoint() != null) ? partition.getEntryPoint() : (toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_DEFAULTPROCESS"));
		lines.add("");
		lines.add(prefix + "// " + preprocessor.getPartitionNameOf(partition) + " partition default process");
		lines.add(prefix + "void " + defaultProcessName + "(void) {");
		// RETURN_CODE is always declared here, because the default process always ends with the
		// SET_PARTITION_MODE check that reads it.
		lines.add(prefix + "\tRETURN_CODE_TYPE RETURN_CODE;");

		// Code variables
		addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_DEFAULTPROCESS_VARIABLES", preprocessor.getPartitionNameOf(partition) + " partition default process variables");

		// Sampling ports
		for (SamplingPort samplingPort: partition.getSamplingPorts()) {
			lines.add("");
			lines.add(prefix + "\t// Creates sampling port");
			// The refresh period in seconds becomes nanoseconds, so 0.5 is written as 500000000.
			// Direction and maximum message size are written in their own string forms, and the
			// port name is escaped for the literal.
			lines.add(prefix + "\tCREATE_SAMPLING_PORT((SAMPLING_PORT_NAME_TYPE) \"" + escapeString(samplingPort.getName()) + "\", " + samplingPort.getDirection().getValue() + ", " + samplingPort.getMaxMessageSize().toString() + ", " + NANOSECONDS_PER_SECOND.multiply(samplingPort.getRefreshPeriod()).longValue() + ", &" + toIdentifier(samplingPort.getName()) + "_SAMPLINGPORT_ID, &RETURN_CODE);");
			lines.add(prefix + "\tif (RETURN_CODE != NO_ERROR) {");
			addSnippet(prefix + "\t\t", lines, "CREATE_SAMPLING_PORT_ERROR_HANDLING_CODE", "CREATE_SAMPLING_PORT error handling code");
			lines.add(prefix + "\t}");
		}

		// Queuing ports
		for (QueuingPort queuingPort: partition.getQueuingPorts()) {
			// Extended information
			final QueuingPortAttributes queuingPortAttributes = ((queuingPort.getPortExtensions().size() > 0) ? queuingPort.getPortExtensions().get(0) : null);

			lines.add("");
			lines.add(prefix + "\t// Creates queuing port");
			// Without port extensions the queuing discipline defaults to FIFO. Otherwise the
			// discipline object's toString is written, so that text must be a valid C constant.
			lines.add(prefix + "\tCREATE_QUEUING_PORT((QUEUING_PORT_NAME_TYPE) \"" + escapeString(queuingPort.getName()) + "\", " + queuingPort.getDirection().getValue() + ", " + queuingPort.getMaxMessageSize() + ", " + queuingPort.getMaxMessages().toString() + ", " + ((queuingPortAttributes != null) ? queuingPortAttributes.getQueuingDiscipline().toString() : "FIFO") + ", &" + toIdentifier(queuingPort.getName()) + "_QUEUINGPORT_ID, &RETURN_CODE);");
			lines.add(prefix + "\tif (RETURN_CODE != NO_ERROR) {");
			addSnippet(prefix + "\t\t", lines, "CREATE_QUEUING_PORT_ERROR_HANDLING_CODE", "CREATE_QUEUING_PORT error handling code");
			lines.add(prefix + "\t}");
		}

		// Processes
		for (Process process: partition.getProcesses()) {
			// Every process is created in a loop of its own before any process is started, so each
			// START or DELAYED_START finds its ID already filled, whatever the process order.
			lines.add("");
			lines.add(prefix + "\t// Creates " + preprocessor.getProcessName(process) + " process");
			lines.add(prefix + "\tCREATE_PROCESS(&" + toIdentifier(preprocessor.getProcessName(process)).toUpperCase() + "_PROCESS_ATTRIBUTE, &" + toIdentifier(preprocessor.getProcessName(process)).toUpperCase() + "_PROCESS_ID, &RETURN_CODE);");
			lines.add(prefix + "\tif (RETURN_CODE != NO_ERROR) {");
			addSnippet(prefix + "\t\t", lines, "CREATE_PROCESS_ERROR_HANDLING_CODE", "CREATE_PROCESS error handling code");
			lines.add(prefix + "\t}");
		}
		for (Process process: partition.getProcesses()) {
			// Extended information
			if (process.getProcessExtensions().isEmpty())
				throw new Exception("Partition \"" + partition.getPartitionName() + "\" processes extended information must be supplied");
			// Processes whose attributes set suppressStart are still created above but get no
			// START call here.
			final ProcessAttributes processAttributes = process.getProcessExtensions().get(0);

			// Start
			if (!Boolean.TRUE.equals(processAttributes.getSuppressStart())) {
				lines.add("");
				lines.add(prefix + "\t// Starts " + preprocessor.getProcessName(process) + " process");
				// A delayed start given in seconds becomes nanoseconds for DELAYED_START, so 2 is
				// written as 2000000000. Without it, a plain START is written.
				if (processAttributes.getDelayedStart() != null) {
					 lines.add(prefix + "\tDELAYED_START(" + toIdentifier(preprocessor.getProcessName(process)).toUpperCase() + "_PROCESS_ID, " + NANOSECONDS_PER_SECOND.multiply(processAttributes.getDelayedStart()).longValue() + ", &RETURN_CODE);");
				}
				else
					lines.add(prefix + "\tSTART(" + toIdentifier(preprocessor.getProcessName(process)).toUpperCase() + "_PROCESS_ID, &RETURN_CODE);");
				lines.add(prefix + "\tif (RETURN_CODE != NO_ERROR) {");
				addSnippet(prefix + "\t\t", lines, "START_ERROR_HANDLING_CODE", "START error handling code");
				lines.add(prefix + "\t}");
			}
		}

		// Error handler
		if ((!preprocessor.isHealthMonitoringDisabled()) && (partitionAttributes != null) && (partitionAttributes.getErrorHandlerName() != null)) {
			// The handler is created with its configured stack size, or with the preprocessor's
			// default stack size when none is set.
			lines.add("");
			lines.add(prefix + "\t// Creates error handler");
			lines.add(prefix + "\tCREATE_ERROR_HANDLER(&" + ((partitionAttributes.getErrorHandlerName() != null) ? partitionAttributes.getErrorHandlerName() : (toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_ERRORHANDLER")) + ", " + ((partitionAttributes.getErrorHandlerStackSize() != null) ? partitionAttributes.getErrorHandlerStackSize() : preprocessor.getDefaultStackSize()) + ", &RETURN_CODE);");
			lines.add(prefix + "\tif (RETURN_CODE != NO_ERROR) {");
			addSnippet(prefix + "\t\t", lines, "CREATE_ERROR_HANDLER_ERROR_HANDLING_CODE", "CREATE_ERROR_HANDLER error handling code");
			lines.add(prefix + "\t}");
		}

		// Initialization
		lines.add("");
		// In the emitted order come ports, process creation, starts, the error handler, this
		// initialization snippet, and only then SET_PARTITION_MODE(NORMAL). Hand-written
		// initialization therefore runs before the mode switch.
		addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_DEFAULTPROCESS_INITIALIZATION", preprocessor.getPartitionNameOf(partition) + " partition default process initialization");

		// Partition mode
		lines.add("");
		lines.add(prefix + "\t// Sets partition mode");
		lines.add(prefix + "\tSET_PARTITION_MODE(NORMAL, &RETURN_CODE);");
		lines.add(prefix + "\tif (RETURN_CODE != NO_ERROR) {");
		addSnippet(prefix + "\t\t", lines, "SET_PARTITION_MODE_ERROR_HANDLING_CODE", "SET_PARTITION_MODE error handling code");
		lines.add(prefix + "\t}");

		// Idle loop
		final boolean idle = ((partitionAttributes == null) || (!Boolean.TRUE.equals(partitionAttributes.getSuppressIdleProcessMainLoop())));
		lines.add("");
		lines.add(prefix + "\t// Start of idle process");
		lines.add("");
		if (idle) {
			addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_IDLEPROCESS_INITIALIZATION", preprocessor.getPartitionNameOf(partition) + " partition idle process initialization");

			// Main loop
			lines.add("");
			lines.add(prefix + "\t// Main loop");
			lines.add(prefix + "\twhile (true) {");
			lines.add("");
			addSnippet(prefix + "\t\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_IDLEPROCESS_CODE", preprocessor.getPartitionNameOf(partition) + " partition idle process code");
			lines.add(prefix + "\t}");
		}
		else
			addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_IDLEPROCESS_CODE", preprocessor.getPartitionNameOf(partition) + " partition idle process code");

		// End
		lines.add(prefix + "}");
	}

	/**
	 * Adds a module code.
	 * @param prefix tabulation prefix.
	 * @param module module.
	 * @param lines output lines.
	 * @throws Throwable throwable.
	 */
	protected void addModule
		(final String prefix,
		 final Module module,
		 final List<String> lines)
		throws Throwable
	{
		// Extended information
		final ModuleExtension moduleExtension = ((!module.getModuleHMTables().isEmpty()) ? module.getModuleHMTables().get(0) : null);
		final ModuleIdleInfo moduleIdleInfo = ((!module.getModuleExtensions().isEmpty()) ? module.getModuleExtensions().get(0) : null);

		// Callback
		if ((!preprocessor.isHealthMonitoringDisabled()) && (moduleExtension != null) && (moduleExtension.getCallbackName() != null)) {
			lines.add("");
			lines.add(prefix + "// " + preprocessor.getModuleNameOf(module) + " module health monitoring callback");
			lines.add(prefix + "void " + moduleExtension.getCallbackName() + "(SYSTEM_STATE_TYPE SYSTEM_STATE, ERROR_IDENTIFIER_TYPE ERROR_IDENTIFIER) {");
			addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_HEALTHMONITORINGCALLBACK_VARIABLES", preprocessor.getModuleNameOf(module) + " module health monitoring callback variables");
			lines.add("");
			addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_HEALTHMONITORINGCALLBACK_CODE", preprocessor.getModuleNameOf(module) + " module health monitoring callback code");
			lines.add(prefix + "}");
		}

		// Default partition
		lines.add("");
		lines.add(prefix + "// " + preprocessor.getModuleNameOf(module) + " module default partition");
		// The function name is the module identifier plus _MODULE_DEFAULTPARTITION, so module
		// "Core A" gives COREA_MODULE_DEFAULTPARTITION. writeModuleHeader declares it extern and
		// writeModuleSource assigns it to ENTRYPOINT_CORE<index>.
		lines.add(prefix + "void " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_DEFAULTPARTITION(void) {");
		lines.add(prefix + "\tRETURN_CODE_TYPE RETURN_CODE;");

		// Code variables
		addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_DEFAULTPARTITION_VARIABLES", preprocessor.getModuleNameOf(module) + " module default partition variables");

		// Startup module
		lines.add("");
		lines.add(prefix + "\t// Starts module up");
		// STARTUP_MODULE comes before any CREATE_PARTITION call in the generated sequence.
		lines.add(prefix + "\tSTARTUP_MODULE(&RETURN_CODE);");
		lines.add(prefix + "\tif (RETURN_CODE != NO_ERROR) {");
		addSnippet(prefix + "\t\t", lines, "STARTUP_MODULE_ERROR_HANDLING_CODE", "STARTUP_MODULE error handling code");
		lines.add(prefix + "\t}");

		// Creates partitions
		for (Partition partition: module.getPartitions()) {
			lines.add("");
			lines.add(prefix + "\t// Creates " + preprocessor.getPartitionNameOf(partition) + " partition");
			// CREATE_PARTITION uses the _PARTITION_ATTRIBUTE struct and the _PARTITION_ID variable
			// that writeModuleSource emits before it calls addModule. Partitions are created in
			// module list order, including predefined system partitions whose own files are not
			// generated.
			lines.add(prefix + "\tCREATE_PARTITION(&" + toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_ATTRIBUTE, &" + toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_ID, &RETURN_CODE);");
			lines.add(prefix + "\tif (RETURN_CODE != NO_ERROR) {");
			addSnippet(prefix + "\t\t", lines, "CREATE_PARTITION_ERROR_HANDLING_CODE", "CREATE_PARTITION error handling code");
			lines.add(prefix + "\t}");
		}

		// Initialization
		lines.add("");
		addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_DEFAULTPARTITION_INITIALIZATION", preprocessor.getModuleNameOf(module) + " module default partition initialization");

		// Module mode
		lines.add("");
		lines.add(prefix + "\t// Sets module mode");
		// SET_MODULE_MODE(NORMAL) follows every partition creation and the initialization snippet.
		lines.add(prefix + "\tSET_MODULE_MODE(NORMAL, &RETURN_CODE);");
		lines.add(prefix + "\tif (RETURN_CODE != NO_ERROR) {");
		addSnippet(prefix + "\t\t", lines, "SET_MODULE_MODE_ERROR_HANDLING_CODE", "SET_MODULE_MODE error handling code");
		lines.add(prefix + "\t}");

		// Idle loop
		final boolean idle = ((moduleIdleInfo == null) || (!Boolean.TRUE.equals(moduleIdleInfo.getSuppressIdlePartitionMainLoop())));
		lines.add("");
		lines.add(prefix + "\t// Start of idle partition");
		lines.add("");
		if (idle) {
			addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_IDLEPARTITION_INITIALIZATION", preprocessor.getModuleNameOf(module) + " module idle partition initialization");

			// Main loop
			lines.add("");
			lines.add(prefix + "\t// Main loop");
			lines.add(prefix + "\twhile (true) {");
			lines.add("");
			addSnippet(prefix + "\t\t", lines, toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_IDLEPARTITION_CODE", preprocessor.getModuleNameOf(module) + " module idle partition code");
			lines.add(prefix + "\t}");
		}
		else
			addSnippet(prefix + "\t", lines, toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_IDLEPARTITION_CODE", preprocessor.getModuleNameOf(module) + " module idle partition code");

		// End
		lines.add(prefix + "}");
	}

	/**
	 * Adds a system code.
	 * @param prefix tabulation prefix.
	 * @param lines output lines.
	 * @throws Throwable throwable.
	 */
	protected void addSystemDefaultModule
		(final String prefix,
		 final List<String> lines)
		throws Throwable
	{
		// Default module
		lines.add("");
		lines.add(prefix + "// System default module");
		// system.h declares SYSTEM_DEFAULTMODULE extern through writeSystemHeader. Its body runs
		// STARTUP_SYSTEM, the initialization snippet and RUN_SYSTEM, each call followed by its own
		// error snippet.
		lines.add(prefix + "void SYSTEM_DEFAULTMODULE(void) {");
		lines.add(prefix + "\tRETURN_CODE_TYPE RETURN_CODE;");

		// Code variables
		addSnippet(prefix + "\t", lines, "SYSTEM_DEFAULTMODULE_VARIABLES", "System default module variables");

		// Startup system
		lines.add("");
		lines.add(prefix + "\t// Starts system up");
		lines.add(prefix + "\tSTARTUP_SYSTEM(&RETURN_CODE);");
		lines.add(prefix + "\tif (RETURN_CODE != NO_ERROR) {");
		addSnippet(prefix + "\t\t", lines, "STARTUP_SYSTEM_ERROR_HANDLING_CODE", "STARTUP_SYSTEM error handling code");
		lines.add(prefix + "\t}");

		// Initialization
		lines.add("");
		addSnippet(prefix + "\t", lines, "SYSTEM_DEFAULTMODULE_INITIALIZATION", "System default module initialization");

		// Run system
		lines.add("");
		lines.add(prefix + "\t// Runs system");
		lines.add(prefix + "\tRUN_SYSTEM(&RETURN_CODE);");
		lines.add(prefix + "\tif (RETURN_CODE != NO_ERROR) {");
		addSnippet(prefix + "\t\t", lines, "RUN_SYSTEM_ERROR_HANDLING_CODE", "RUN_SYSTEM error handling code");
		lines.add(prefix + "\t}");

		// End loop
		lines.add("");
		lines.add(prefix + "\t// Exit loop (should never be reached)");
		// The empty endless loop keeps the function from returning if RUN_SYSTEM ever comes back,
		// including after its error snippet has run.
		lines.add(prefix + "\twhile (true);");

		// End
		lines.add(prefix + "}");
	}

	/**
	 * Writes the configuration header.
	 * @param directory output directory.
	 * @param files list where to put the generated configuration header.
	 * @param configuration configuration.
	 * @throws Throwable throwable.
	 */
	protected void writeConfigurationHeader
		(final File directory,
		 final List<File> files,
		 final Configuration configuration)
		throws Throwable
	{
		// Initialization
		final File file = new File(directory, "configuration.h");
		// Every writer collects its output in a list first, and the file is written only once the
		// whole list is built.
		final List<String> lines = new LinkedList<String>();

		// Adds configuration
		final SystemConfiguration systemConfiguration = preprocessor.getSystemConfiguration();
		// The include guard lets configuration.h be included by both system.c and every module
		// source in one build.
		lines.add("#ifndef CONFIGURATION_H_");
		lines.add("#define CONFIGURATION_H_");

		// System
		lines.add("");
		lines.add("// System configuration");
		// SYSTEM_CONFIGURATION is declared here and defined as the last struct in configuration.c.
		lines.add("extern SYSTEM_CONFIGURATION_TYPE SYSTEM_CONFIGURATION;");

		// Modules
		for (ConfigurationPreprocessor.ModuleConfiguration moduleConfiguration: systemConfiguration.modules) {
			lines.add("");
			// There is one extern per module, in preprocessor order. The definitions with the same
			// names come from writeConfigurationSource, and each module source takes the address
			// of its own one for MODULE_CONFIGURATION_CORE<index>.
			lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration");
			lines.add("extern MODULE_CONFIGURATION_TYPE " + toIdentifier(preprocessor.getModuleNameOf(moduleConfiguration.module)).toUpperCase() + "_MODULE_CONFIGURATION;");
		}
		lines.add("");
		lines.add("#endif");

		// Writes configuration
		FileWriter.write(lines, file);
		// The file is added to files only after FileWriter returns, so the list that generate
		// returns holds files in the order they were written.
		files.add(file);
	}

	/**
	 * Writes the configuration source.
	 * @param directory output directory.
	 * @param files list where to put the generated configuration source.
	 * @param configuration configuration.
	 * @throws Throwable throwable.
	 */
	protected void writeConfigurationSource
		(final File directory,
		 final List<File> files,
		 final Configuration configuration)
		throws Throwable
	{
		// Initialization
		final File file = new File(directory, "configuration.c");
		final List<String> lines = new LinkedList<String>();

		// Adds configuration
		final SystemConfiguration systemConfiguration = preprocessor.getSystemConfiguration();
		// Module headers are included first, and each includes its partition headers. Callback and
		// entry functions that the tables below reference with & are therefore declared before
		// use.
		lines.add("// Module includes");
		for (ConfigurationPreprocessor.ModuleConfiguration moduleConfiguration: systemConfiguration.modules)
			lines.add("#include \"" + toIdentifier(preprocessor.getModuleNameOf(moduleConfiguration.module)).toLowerCase() + "_module.h\"");
		// Each module is handled in one pass that emits its tables in dependency order: process
		// arrays, schedules, partition health monitoring, the partition array, module health
		// monitoring, the connection table, and finally the module struct. A C initializer can
		// only name objects defined above it.
		for (ConfigurationPreprocessor.ModuleConfiguration moduleConfiguration: systemConfiguration.modules) {
			// Initialization
			final Module module = moduleConfiguration.module;

			// Extended information
			if (module.getModuleSchedules().isEmpty())
				throw new Exception(preprocessor.getModuleNameOf(moduleConfiguration.module) + " module schedule must be supplied");
			// A module without any schedule aborts generation with an exception, and only the
			// first schedule is read.
			final ModuleSchedule moduleSchedule = module.getModuleSchedules().get(0);
			// Each optional table is taken from the first element of its list or is null. The
			// nested conditionals stop an absent outer object from reaching get(0) on its inner
			// list.
			final ModuleErrorMapping moduleErrorMapping = ((!module.getSystemHMTables().isEmpty()) ? module.getSystemHMTables().get(0) : null);
			final SystemHealthMonitoringAttributes moduleErrorMappingAttributes = (moduleErrorMapping != null) ? ((!moduleErrorMapping.getSystemHMExtensions().isEmpty()) ? moduleErrorMapping.getSystemHMExtensions().get(0) : null) : null;
			final ModuleExtension moduleExtension = ((!module.getModuleHMTables().isEmpty()) ? module.getModuleHMTables().get(0) : null);
			final CoreExtension coreExtension = (moduleExtension != null) ? ((!moduleExtension.getModuleHMExtensions().isEmpty()) ? moduleExtension.getModuleHMExtensions().get(0) : null) : null;

			// Partition configurations
			for (ConfigurationPreprocessor.PartitionConfiguration partitionConfiguration: moduleConfiguration.partitions) {
				// Partitions without processes get no array here. Their partition entry later gets
				// a typed null PROCESS_CONFIGURATION pointer, chosen by the same size test.
				if (partitionConfiguration.processes.size() > 0) {
					// Process configuration array
					final List<String> processLines = new LinkedList<String>();
					// Process entries are collected in a separate list and appended after the
					// loop, because addPortProcessConfiguration writes straight into lines. This
					// keeps any port struct the hook emits above the array that takes its address.
					processLines.add("");
					processLines.add("// " + preprocessor.getPartitionNameOf(partitionConfiguration.partition) + " partition process configuration");
					processLines.add("static PROCESS_CONFIGURATION_TYPE " + toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_PROCESS_CONFIGURATION[" + partitionConfiguration.processes.size() + "] = {");

					// Processes
					for (Iterator<ConfigurationPreprocessor.ProcessConfiguration> iterator = partitionConfiguration.processes.iterator(); iterator.hasNext(); ) {
						// Iterator
						final ConfigurationPreprocessor.ProcessConfiguration processConfiguration = iterator.next();

						// Port process configuration
						final boolean enablePortProcessConfiguration = addPortProcessConfiguration(lines, systemConfiguration, moduleConfiguration, partitionConfiguration, processConfiguration);

						// Process
						processLines.add("");
						// The hook's result decides whether PORT_PROCESS_CONFIGURATION points at
						// &PORT_<PARTITION>_PARTITION_<PROCESS>_PROCESS_CONFIGURATION or is null.
						// An override that returns true must also emit a struct with exactly that
						// name.
						processLines.add("/*" + preprocessor.getProcessName(processConfiguration.process) + " process*/{");
						processLines.add("/*NAME*/(PROCESS_NAME_TYPE) \"" + escapeString(preprocessor.getProcessName(processConfiguration.process)) + "\",");
						// The stack address and size come from the region the preprocessor
						// assigned to this process.
						processLines.add("/*PROCESS_STACK_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + processConfiguration.stackRegion.getAddress() + ",");
						processLines.add("/*PROCESS_STACK_SIZE*/(SIZE_TYPE) " + processConfiguration.stackRegion.getSize() + ",");
						// The last element closes the array with " };" and every other element
						// ends with a comma, decided by hasNext after next. With two processes,
						// the first line ends "," and the second " };".
						processLines.add("/*PORT_PROCESS_CONFIGURATION*/(SYSTEM_ADDRESS_TYPE) " + (enablePortProcessConfiguration ? ("&PORT_" + toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_" + toIdentifier(preprocessor.getProcessName(processConfiguration.process)).toUpperCase() + "_PROCESS_CONFIGURATION") : "null") + " }" + (iterator.hasNext() ? "," : " };"));
					}

					// Adds to configuration
					lines.addAll(processLines);
				}
			}

			// Partitions
			for (ConfigurationPreprocessor.PartitionConfiguration partitionConfiguration: moduleConfiguration.partitions) {
				// Extended information
				final PartitionHealthMonitoring partitionHealthMonitoring = module.findPartitionHealthMonitoring(partitionConfiguration.partition.getPartitionIdentifier());

				// Schedule
				if (module.getModuleSchedules().isEmpty())
					throw new Exception(preprocessor.getModuleNameOf(moduleConfiguration.module) + " module schedule must be supplied");
				// Every partition needs an entry in the module's first schedule. A missing entry
				// aborts generation.
				final PartitionSchedule partitionSchedule = moduleSchedule.getPartitionSchedule(partitionConfiguration.partition.getPartitionIdentifier());
				if (partitionSchedule == null)
					throw new Exception("Partition schedule must be supplied for all partitions");
				lines.add("");
				lines.add("// " + preprocessor.getPartitionNameOf(partitionConfiguration.partition) + " partition configuration schedule window");
				// The array length is the window count. Sorting below reorders the windows but
				// keeps the count, so the declared size matches the element lines.
				lines.add("static PARTITION_CONFIGURATION_SCHEDULE_WINDOW_TYPE " + toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_CONFIGURATION_SCHEDULE_WINDOW[" + partitionSchedule.getWindows().size() + "] = {");

				// Sorts schedule windows
				final List<ScheduleWindow> windows = partitionSchedule.getWindows();
				// The windows are sorted by start time, so the generated array is in time order
				// whatever their order in the configuration file.
				Collections.sort(
					windows,
					new Comparator<ScheduleWindow>() {
						/* (non-Javadoc)
						 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
						 */
						@Override
						public int compare(final ScheduleWindow o1, final ScheduleWindow o2)
						{
							// Compares time
							return o1.getStart().compareTo(o2.getStart());
						}
					});
				int elementNumber = 1;
				for (Iterator<ScheduleWindow> iterator = windows.iterator(); iterator.hasNext(); ) {
					final ScheduleWindow scheduleWindow = iterator.next();
					// Start and duration in seconds become nanoseconds, so a start of 0.01 and a
					// duration of 0.005 are written as 10000000 and 5000000. A missing partition
					// period start flag is written as false.
					lines.add("/*" + (elementNumber++) + "*/{/*START*/(SYSTEM_TIME_TYPE) " + NANOSECONDS_PER_SECOND.multiply(scheduleWindow.getStart()).longValue() + ", /*DURATION*/(SYSTEM_TIME_TYPE) " + NANOSECONDS_PER_SECOND.multiply(scheduleWindow.getDuration()).longValue() + ", /*PERIOD_START*/(BOOLEAN_TYPE) " + ((scheduleWindow.getPartitionPeriodStart() != null) ? scheduleWindow.getPartitionPeriodStart().booleanValue() : false) + " }" + (iterator.hasNext() ? "," : " };"));
				}
				lines.add("");
				lines.add("// " + preprocessor.getPartitionNameOf(partitionConfiguration.partition) + " partition configuration schedule");
				lines.add("static PARTITION_CONFIGURATION_SCHEDULE_TYPE " + toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_CONFIGURATION_SCHEDULE = {");
				// The schedule's period and duration are converted the same way, and
				// SCHEDULE_WINDOW names the array written just above.
				lines.add("/*PERIOD*/(SYSTEM_TIME_TYPE) " + NANOSECONDS_PER_SECOND.multiply(partitionSchedule.getPeriod()).longValue() + ",");
				lines.add("/*DURATION*/(SYSTEM_TIME_TYPE) " + NANOSECONDS_PER_SECOND.multiply(partitionSchedule.getDuration()).longValue() + ",");
				lines.add("/*SCHEDULE_WINDOW_SIZE*/(SIZE_TYPE) " + partitionSchedule.getWindows().size() + ",");
				lines.add("/*SCHEDULE_WINDOW*/" + toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_CONFIGURATION_SCHEDULE_WINDOW };");

				// Health monitoring
				if (!preprocessor.isHealthMonitoringDisabled()) {
					if (partitionHealthMonitoring != null) {
						// System states
						final Set<Long> systemStateSet = new HashSet<Long>();
						for (ErrorIdentifier errorIdentifier: partitionHealthMonitoring.getErrorIds()) {
							if (errorIdentifier.getValue() == -1L)
								continue;
							systemStateSet.add(errorIdentifier.getValue());
						}
						if (!systemStateSet.isEmpty()) {
							// Initialization
							final List<Long> systemStateList = new LinkedList<Long>(systemStateSet);
							Collections.sort(systemStateList);
							// errorCounts records how many distinct errors each state has, so the
							// system state array below can write ERROR_SIZE without a second
							// lookup.
							final Map<Long, Integer> errorCounts = new HashMap<Long, Integer>();

							// Partition configuration
							lines.add("");
							lines.add("// " + preprocessor.getPartitionNameOf(partitionConfiguration.partition) + " partition configuration health monitoring errors");

							// Errors
							for (Long systemState: systemStateList) {
								// For each state, the error mapping for that identifier supplies
								// the partition error ids, which are deduplicated and sorted. A
								// state whose mapping lists no ids is recorded with count 0.
								final ErrorHandlerMapping partitionErrorHandlerMappings = partitionHealthMonitoring.getErrorMapping(new ErrorIdentifier(systemState));
								final Set<Long> partitionErrorSet = new HashSet<Long>();
								for (ErrorIdentifier errorIdentifier: partitionErrorHandlerMappings.getIds())
									partitionErrorSet.add(errorIdentifier.getValue());
								errorCounts.put(systemState, partitionErrorSet.size());
								if (!partitionErrorSet.isEmpty()) {
									final List<Long> partitionErrorList = new LinkedList<Long>(partitionErrorSet);
									Collections.sort(partitionErrorList);
									// The array name includes the numeric state, for example
									// NAV_PARTITION_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE3_ERROR.
									// The system state array refers to it under the same pattern.
									lines.add("static PARTITION_CONFIGURATION_HEALTHMONITORING_ERROR_TYPE " + toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE" + systemState + "_ERROR[" + partitionErrorList.size() + "] = {");
									// The counter restarts at 1 for each per-state error array.
									elementNumber = 1;
									for (Iterator<Long> iterator = partitionErrorList.iterator(); iterator.hasNext(); ) {
										final Long partitionError = iterator.next();
										final ErrorAction partitionErrorAction = partitionErrorHandlerMappings.getErrorHandler(new ErrorIdentifier(partitionError)).getAction();
										// A missing action becomes a typed null. Otherwise the
										// enum name is appended to the
										// PARTITION_CONFIGURATION_HEALTHMONITORING_ERROR_ACTION_
										// prefix, so it must match a constant of that name in the
										// C side.
										lines.add("/*" + (elementNumber++) + "*/{ /*ERROR_IDENTIFIER*/(ERROR_IDENTIFIER_TYPE) " + partitionError + ", /*ERROR_ACTION*/" + ((partitionErrorAction != null) ? ("PARTITION_CONFIGURATION_HEALTHMONITORING_ERROR_ACTION_" + partitionErrorAction.name()) : "(PARTITION_CONFIGURATION_HEALTHMONITORING_ERROR_ACTION_TYPE) null") + " }" + (iterator.hasNext() ? "," : " };"));
									}
								}
							}

							// System states
							lines.add("");
							lines.add("// " + preprocessor.getPartitionNameOf(partitionConfiguration.partition) + " partition configuration health monitoring system state");
							lines.add("static PARTITION_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE_TYPE " + toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE[" + systemStateList.size() + "] = {");
							elementNumber = 1;
							for (Iterator<Long> iterator = systemStateList.iterator(); iterator.hasNext(); ) {
								final Long systemState = iterator.next();
								final Integer errorCount = errorCounts.get(systemState);
								// ERROR_SIZE is read from errorCounts under the same Long key, so
								// it equals the length of the per-state array that ERROR names.
								lines.add("/*" + (elementNumber++) + "*/{ /*SYSTEM_STATE*/(SYSTEM_STATE_TYPE) " + systemState + ", /*ERROR_SIZE*/(SIZE_TYPE) " + errorCount + ", /*ERROR*/" + toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE" + systemState + "_ERROR }" + (iterator.hasNext() ? "," : " };"));
							}
						}

						// Health monitoring
						final PartitionHealthMonitoringAttributes partitionHealthMonitoringAttributes = (!partitionHealthMonitoring.getPartitionHMExtensions().isEmpty()) ? partitionHealthMonitoring.getPartitionHMExtensions().get(0) : null;
						lines.add("");
						lines.add("// " + preprocessor.getPartitionNameOf(partitionConfiguration.partition) + " partition configuration health monitoring");
						lines.add("static PARTITION_CONFIGURATION_HEALTHMONITORING_TYPE " + toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_CONFIGURATION_HEALTHMONITORING = {");
						// Without a callback name the entry point is the token null, and otherwise
						// it is the address of the function the partition source defines.
						lines.add("/*CALLBACK_ENTRY_POINT*/(SYSTEM_ADDRESS_TYPE) " + ((partitionHealthMonitoring.getCallbackName() != null) ? ("&" + partitionHealthMonitoring.getCallbackName()) : "null") + ",");
						// The callback stack size is set only when a callback exists. It takes the
						// configured size, or otherwise the value from getDefaultStackSize.
						lines.add("/*CALLBACK_STACK_SIZE*/(STACK_SIZE_TYPE) " + ((partitionHealthMonitoring.getCallbackName() != null) ? ((partitionHealthMonitoringAttributes != null) ? ((partitionHealthMonitoringAttributes.getCallbackStackSize() != null) ? partitionHealthMonitoringAttributes.getCallbackStackSize() : preprocessor.getDefaultStackSize()) : preprocessor.getDefaultStackSize()) : "null") + ",");
						// SYSTEMSTATE_SIZE and the SYSTEMSTATE pointer both depend on
						// systemStateSet. A partition whose only error id is -1 therefore gets
						// size 0 and a typed null pointer.
						lines.add("/*SYSTEMSTATE_SIZE*/(SIZE_TYPE) " + systemStateSet.size() + ",");
						lines.add("/*SYSTEMSTATE*/" + ((!systemStateSet.isEmpty()) ? (toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE") : "(PARTITION_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE_TYPE *) null") + " };");
					}
				}
			}

			// Adds to configuration
			final List<String> partitionLines = new LinkedList<String>();
			// Partition entries are buffered for the same reason as process entries.
			// addPortPartitionConfiguration writes into lines during the loop, and this list is
			// appended only afterwards, so the port structs come first.
			partitionLines.add("");
			partitionLines.add("// Partition configuration");
			partitionLines.add("static PARTITION_CONFIGURATION_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_PARTITION_CONFIGURATION[" + moduleConfiguration.partitions.size() + "] = {");
			for (Iterator<ConfigurationPreprocessor.PartitionConfiguration> iterator = moduleConfiguration.partitions.iterator(); iterator.hasNext(); ) {
				@SuppressWarnings("hiding")
				final ConfigurationPreprocessor.PartitionConfiguration partitionConfiguration = iterator.next();

				// Extended information
				final PartitionAttributes partitionAttributes = (!partitionConfiguration.partition.getPartitionExtensions().isEmpty()) ? partitionConfiguration.partition.getPartitionExtensions().get(0) : null;
				// The lookup is repeated here because the earlier loop's local does not reach this
				// loop.
				final PartitionHealthMonitoring partitionHealthMonitoring = module.findPartitionHealthMonitoring(partitionConfiguration.partition.getPartitionIdentifier());

				// Port partition configuration
				final boolean enablePortPartitionConfiguration = addPortPartitionConfiguration(lines, systemConfiguration, moduleConfiguration, partitionConfiguration);

				// The hook result decides the PORT_PARTITION_CONFIGURATION field at the end of
				// this entry. An override returning true must emit
				// &PORT_<PARTITION>_PARTITION_CONFIGURATION under exactly that name.
				partitionLines.add("");
				partitionLines.add("/*" + preprocessor.getPartitionNameOf(partitionConfiguration.partition) + " partition*/{");
				// The external identifier is the configured partition identifier, while the name
				// is the escaped preprocessor name.
				partitionLines.add("/*EXTERNAL_IDENTIFIER*/(PARTITION_ID_TYPE) " + partitionConfiguration.partition.getPartitionIdentifier().getValue() + ",");
				partitionLines.add("/*NAME*/(PARTITION_NAME_TYPE) \"" + escapeString(preprocessor.getPartitionNameOf(partitionConfiguration.partition)) + "\",");
				partitionLines.add("/*MAXIMUM_PROCESS_COUNT*/(SIZE_TYPE) " + partitionConfiguration.partition.getProcesses().size() + ",");
				// The configured error status count is used when there is one, otherwise twice the
				// process count. A partition with 3 processes and no setting gets 6, and one with
				// no processes gets 0.
				partitionLines.add("/*MAXIMUM_ERRORSTATUS_COUNT*/(SIZE_TYPE) " + ((partitionAttributes != null) ? ((partitionAttributes.getErrorStatusCount() != null) ? partitionAttributes.getErrorStatusCount().intValue() : (2 * partitionConfiguration.partition.getProcesses().size())) : (2 * partitionConfiguration.partition.getProcesses().size())) + ",");
				partitionLines.add("/*MAXIMUM_SAMPLINGPORT_COUNT*/(SIZE_TYPE) " + partitionConfiguration.partition.getSamplingPorts().size() + ",");
				partitionLines.add("/*MAXIMUM_QUEUINGPORT_COUNT*/(SIZE_TYPE) " + partitionConfiguration.partition.getQueuingPorts().size() + ",");
				// Buffer, blackboard, semaphore and event maxima default to 0 when the attributes
				// or the individual counts are missing.
				partitionLines.add("/*MAXIMUM_BUFFER_COUNT*/(SIZE_TYPE) " + ((partitionAttributes != null) ? ((partitionAttributes.getBufferCount() != null) ? partitionAttributes.getBufferCount().intValue() : 0) : 0) + ",");
				partitionLines.add("/*MAXIMUM_BLACKBOARD_COUNT*/(SIZE_TYPE) " + ((partitionAttributes != null) ? ((partitionAttributes.getBlackboardCount() != null) ? partitionAttributes.getBlackboardCount().intValue() : 0) : 0) + ",");
				partitionLines.add("/*MAXIMUM_SEMAPHORE_COUNT*/(SIZE_TYPE) " + ((partitionAttributes != null) ? ((partitionAttributes.getSemaphoreCount() != null) ? partitionAttributes.getSemaphoreCount().intValue() : 0) : 0) + ",");
				partitionLines.add("/*MAXIMUM_EVENT_COUNT*/(SIZE_TYPE) " + ((partitionAttributes != null) ? ((partitionAttributes.getEventCount() != null) ? partitionAttributes.getEventCount().intValue() : 0) : 0) + ",");
				// Code, data, data image, heap and stack regions all come from the preprocessor's
				// layout for this partition.
				partitionLines.add("/*PARTITION_CODE_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + partitionConfiguration.codeRegion.getAddress() + ",");
				partitionLines.add("/*PARTITION_CODE_SIZE*/(SIZE_TYPE) " + partitionConfiguration.codeRegion.getSize() + ",");
				partitionLines.add("/*PARTITION_DATA_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + partitionConfiguration.dataRegion.getAddress() + ",");
				partitionLines.add("/*PARTITION_DATA_SIZE*/(SIZE_TYPE) " + partitionConfiguration.dataRegion.getSize() + ",");
				partitionLines.add("/*PARTITION_DATA_IMAGE_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + partitionConfiguration.dataImageRegion.getAddress() + ",");
				partitionLines.add("/*PARTITION_DATA_IMAGE_SIZE*/(SIZE_TYPE) " + partitionConfiguration.dataImageRegion.getSize() + ",");
				partitionLines.add("/*PARTITION_HEAP_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + partitionConfiguration.heapRegion.getAddress() + ",");
				partitionLines.add("/*PARTITION_HEAP_SIZE*/(SIZE_TYPE) " + partitionConfiguration.heapRegion.getSize() + ",");
				partitionLines.add("/*PARTITION_DEFAULTPROCESS_STACK_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + partitionConfiguration.stackRegion.getAddress() + ",");
				partitionLines.add("/*PARTITION_DEFAULTPROCESS_STACK_SIZE*/(SIZE_TYPE) " + partitionConfiguration.stackRegion.getSize() + ",");
				// The error handler and callback stack regions may be absent, and then both the
				// address and the size are written as the token null.
				partitionLines.add("/*PARTITION_ERRORHANDLER_STACK_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + ((partitionConfiguration.errorHandlerStackRegion != null) ? partitionConfiguration.errorHandlerStackRegion.getAddress() : "null") + ",");
				partitionLines.add("/*PARTITION_ERRORHANDLER_STACK_SIZE*/(SIZE_TYPE) " + ((partitionConfiguration.errorHandlerStackRegion != null) ? partitionConfiguration.errorHandlerStackRegion.getSize() : "null") + ",");
				partitionLines.add("/*PARTITION_HMCALLBACK_STACK_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + ((partitionConfiguration.callbackStackRegion != null) ? partitionConfiguration.callbackStackRegion.getAddress() : "null") + ",");
				partitionLines.add("/*PARTITION_HMCALLBACK_STACK_SIZE*/(SIZE_TYPE) " + ((partitionConfiguration.callbackStackRegion != null) ? partitionConfiguration.callbackStackRegion.getSize() : "null") + ",");
				partitionLines.add("/*PARTITION_CONFIGURATION_SCHEDULE*/&" + toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_CONFIGURATION_SCHEDULE,");
				// The health monitoring pointer is set only when monitoring is enabled and the
				// partition has an entry. This is the same condition under which that struct was
				// written above.
				partitionLines.add("/*PARTITION_CONFIGURATION_HEALTHMONITORING*/" + (!preprocessor.isHealthMonitoringDisabled() ? ((partitionHealthMonitoring != null) ? ("&" + toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_CONFIGURATION_HEALTHMONITORING") : "(PARTITION_CONFIGURATION_HEALTHMONITORING_TYPE *) null") : "(PARTITION_CONFIGURATION_HEALTHMONITORING_TYPE *) null") + ",");
				partitionLines.add("/*PROCESS_CONFIGURATION_SIZE*/(SIZE_TYPE) " + partitionConfiguration.processes.size() + ",");
				// PROCESS_CONFIGURATION uses the same size test as the earlier array loop, so it
				// never names an array that was not written.
				partitionLines.add("/*PROCESS_CONFIGURATION*/" + ((partitionConfiguration.processes.size() > 0) ? (toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_PROCESS_CONFIGURATION") : "(PROCESS_CONFIGURATION_TYPE *) null") + ",");
				partitionLines.add("/*PORT_PARTITION_CONFIGURATION*/(SYSTEM_ADDRESS_TYPE) " + (enablePortPartitionConfiguration ? ("&PORT_" + toIdentifier(preprocessor.getPartitionNameOf(partitionConfiguration.partition)).toUpperCase() + "_PARTITION_CONFIGURATION") : "null") + " }" + (iterator.hasNext() ? "," : " };"));
			}
			// The buffered partition array lands after every port struct the hook wrote and after
			// all schedules and health monitoring structs it references.
			lines.addAll(partitionLines);

			// Module configuration health monitoring
			if (!preprocessor.isHealthMonitoringDisabled()) {
				// System states
				final Set<Long> systemStateSet = new HashSet<Long>();
				// Module system states merge the ids from the first system health monitoring table
				// and the first module health monitoring table, skipping -1. A state present in
				// both tables appears once.
				if (moduleErrorMapping != null) {
					for (ErrorIdentifier errorIdentifier: moduleErrorMapping.getAttributesIds()) {
						if (errorIdentifier.getValue() == -1L)
							continue;
						systemStateSet.add(errorIdentifier.getValue());
					}
				}
				if (moduleExtension != null) {
					for (ErrorIdentifier errorIdentifier: moduleExtension.getErrorIds()) {
						if (errorIdentifier.getValue() == -1L)
							continue;
						systemStateSet.add(errorIdentifier.getValue());
					}
				}
				if (!systemStateSet.isEmpty()) {
					// Initialization
					final List<Long> systemStateList = new LinkedList<Long>(systemStateSet);
					Collections.sort(systemStateList);
					final Map<Long, Integer> errorCounts = new HashMap<Long, Integer>();

					// Module configuration
					lines.add("");
					lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration health monitoring errors");

					// Errors
					for (Long systemState: systemStateList) {
						// Each state's errors come from both the system-side mapping and the
						// module-side handler. Either lookup may be null, and the error list is
						// the union of their handler ids.
						final ModuleErrorConfig moduleErrorConfig = (moduleErrorMapping != null) ? moduleErrorMapping.getError(new ErrorIdentifier(systemState)) : null;
						final ErrorHandler errorHandler = (moduleExtension != null) ? moduleExtension.getErrorHandler(new ErrorIdentifier(systemState)) : null;
						final Set<Long> systemErrorSet = new HashSet<Long>();
						if (moduleErrorConfig != null) {
							for (ErrorIdentifier errorIdentifier: moduleErrorConfig.getHandlerIds())
								systemErrorSet.add(errorIdentifier.getValue());
						}
						if (errorHandler != null) {
							for (ErrorIdentifier errorIdentifier: errorHandler.getHandlerIds())
								systemErrorSet.add(errorIdentifier.getValue());
						}
						errorCounts.put(systemState, systemErrorSet.size());
						if (!systemErrorSet.isEmpty()) {
							final List<Long> systemErrorList = new LinkedList<Long>(systemErrorSet);
							Collections.sort(systemErrorList);
							// The array name is the module identifier plus the numeric state,
							// mirroring the partition naming scheme.
							lines.add("static MODULE_CONFIGURATION_HEALTHMONITORING_ERROR_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE" + systemState + "_ERROR[" + systemErrorList.size() + "] = {");
							int elementNumber = 1;
							for (Iterator<Long> iterator = systemErrorList.iterator(); iterator.hasNext(); ) {
								final Long systemError = iterator.next();
								// Level and code come only from the system-side entry and the
								// action only from the module-side handler. Each becomes a typed
								// null when its side has no entry for this error.
								final ErrorConfig errorConfig = (moduleErrorConfig != null) ? moduleErrorConfig.getErrorConfig(new ErrorIdentifier(systemError)) : null;
								final ModuleErrorHandler moduleErrorHandler = (errorHandler != null) ? errorHandler.getErrorHandler(new ErrorIdentifier(systemError)) : null;
								final ErrorLevel errorLevel = (errorConfig != null) ? errorConfig.getErrorLevel() : null;
								final ErrorCode errorCode = (errorConfig != null) ? errorConfig.getErrorCode() : null;
								final ModuleErrorAction errorAction = (moduleErrorHandler != null) ? moduleErrorHandler.getAction() : null;
								lines.add("/*" + (elementNumber++) + "*/{ /*ERROR_IDENTIFIER*/(ERROR_IDENTIFIER_TYPE) " + systemError + ", /*ERROR_LEVEL*/" + ((errorLevel != null) ? ("ERROR_LEVEL_" + errorLevel.name()) : "(ERROR_LEVEL_TYPE) null") + ", /*ERROR_CODE*/" + ((errorCode != null) ? errorCode.name() : "(ERROR_CODE_TYPE) null") + ", /*ERROR_ACTION*/" + ((errorAction != null) ? ("MODULE_CONFIGURATION_HEALTHMONITORING_ERROR_ACTION_" + errorAction.name()) : "(MODULE_CONFIGURATION_HEALTHMONITORING_ERROR_ACTION_TYPE) null") + " }" + (iterator.hasNext() ? "," : " };"));
							}
						}
					}

					// System states
					lines.add("");
					lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration health monitoring system state");
					// The array has one entry per merged state, in ascending order, and each
					// ERROR_SIZE comes from errorCounts.
					lines.add("static MODULE_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE[" + systemStateList.size() + "] = {");
					int elementNumber = 1;
					for (Iterator<Long> iterator = systemStateList.iterator(); iterator.hasNext(); ) {
						final Long systemState = iterator.next();
						final Integer errorCount = errorCounts.get(systemState);
						lines.add("/*" + (elementNumber++) + "*/{ /*SYSTEM_STATE*/(SYSTEM_STATE_TYPE) " + systemState + ", /*ERROR_SIZE*/(SIZE_TYPE) " + errorCount + ", /*ERROR*/" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE" + systemState + "_ERROR }" + (iterator.hasNext() ? "," : " };"));
					}
				}

				// Health monitoring
				lines.add("");
				// The module health monitoring struct is written whenever monitoring is enabled,
				// even with no states and no callback, because the module struct's pointer to it
				// depends on that flag alone.
				lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration health monitoring");
				lines.add("static MODULE_CONFIGURATION_HEALTHMONITORING_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_HEALTHMONITORING = {");
				lines.add("/*CALLBACK_ENTRY_POINT*/(SYSTEM_ADDRESS_TYPE) " + ((moduleExtension != null) ? ((moduleExtension.getCallbackName() != null) ? ("&" + moduleExtension.getCallbackName()) : "null") : "null") + ",");
				// The callback stack size falls back to the value from getDefaultStackSize when
				// no core entry or core stack size is given, and is null when there is no
				// callback.
				lines.add("/*CALLBACK_STACK_SIZE*/(STACK_SIZE_TYPE) " + ((moduleExtension != null) ? ((moduleExtension.getCallbackName() != null) ? ((coreExtension != null) ? ((coreExtension.getStackSize() != null) ? coreExtension.getStackSize() : preprocessor.getDefaultStackSize()) : preprocessor.getDefaultStackSize()) : "null") : "null") + ",");
				lines.add("/*SYSTEMSTATE_SIZE*/(SIZE_TYPE) " + systemStateSet.size() + ",");
				lines.add("/*SYSTEMSTATE*/" + ((!systemStateSet.isEmpty()) ? (toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE") : "(MODULE_CONFIGURATION_HEALTHMONITORING_SYSTEMSTATE_TYPE *) null") + " };");
			}

			// Module connection table
			final ConnectionTable connectionTable = module.getConnectionTables().get(0);
			// Channels with identifier -1 are skipped here and in every later pass over the table,
			// so these counts match the number of entries each pass emits. A channel of another
			// port type counts toward connections but toward neither array.
			int connections = 0;
			int samplingConnections = 0;
			int queuingConnections = 0;
			for (Channel channel: connectionTable.getChannels()) {
				if (channel.getChannelIdentifier().getValue() == -1L)
					continue;
				connections += 1;
				final PortType portType = preprocessor.getPortTypeOf(channel);
				if (PortType.SAMPLINGPORT.equals(portType))
					samplingConnections += 1;
				else if (PortType.QUEUINGPORT.equals(portType))
					queuingConnections += 1;
			}
			// The connection table struct is written only when at least one channel was counted.
			// The module struct's MODULE_CONFIGURATION_CONNECTIONTABLE field tests the same
			// condition before emitting its address, and otherwise emits a typed null.
			if (connections > 0) {
				// Sampling port connection table
				if (samplingConnections > 0) {
					// Mapping
					int channelIndex = 1;
					// channelIndex advances only for sampling channels. With channels of type
					// sampling, queuing, sampling, the sampling ones are numbered 1 and 2 and the
					// queuing one is numbered 1 in its own pass. The array pass below recounts the
					// same way, so the names line up.
					for (Channel channel: connectionTable.getChannels()) {
						if (channel.getChannelIdentifier().getValue() == -1L)
							continue;
						final PortType portType = preprocessor.getPortTypeOf(channel);
						if (PortType.SAMPLINGPORT.equals(portType)) {
							// Only the first source mapping is read. A single pseudo source takes
							// priority; otherwise a single standard source is used. For a pseudo
							// source, the hook writes its struct before the SOURCE struct that
							// takes its address.
							final ConnectionMapping connectionMapping = channel.getSources().get(0);
							if (connectionMapping.getPseudoSources().size() == 1) {
								addSamplingPortSourceEntry(lines, systemConfiguration, moduleConfiguration, connectionTable, channel, connectionMapping.getPseudoSources().get(0), channelIndex);
								lines.add("");
								lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table sampling port source");
								lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORTMAPPING_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_SOURCE = {");
								lines.add("/*PSEUDO_PARTITION*/&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_SOURCE_PSEUDOPARTITION,");
								lines.add("/*STANDARD_PARTITION*/(MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORTMAPPING_STANDARDPARTITION_TYPE *) null };");
							}
							else if (connectionMapping.getStandardSources().size() == 1) {
								final StandardPartitionSource standardPartitionSource = connectionMapping.getStandardSources().get(0);
								lines.add("");
								lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table sampling port source standard partition");
								lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORTMAPPING_STANDARDPARTITION_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_SOURCE_STANDARDPARTITION = {");
								lines.add("/*PARTITION_EXTERNAL_IDENTIFIER*/(PARTITION_ID_TYPE) " + standardPartitionSource.getPartitionIdentifier().getValue() + ",");
								lines.add("/*SAMPLINGPORT_NAME*/(SAMPLING_PORT_NAME_TYPE) \"" + escapeString(standardPartitionSource.getPortName()) + "\" };");
								lines.add("");
								lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table sampling port source");
								lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORTMAPPING_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_SOURCE = {");
								lines.add("/*PSEUDO_PARTITION*/(PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORTMAPPING_PSEUDOPARTITION_TYPE *) null,");
								lines.add("/*STANDARD_PARTITION*/&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_SOURCE_STANDARDPARTITION };");
							}
							// channelDestinationIndex counts every destination, including those
							// matching neither case. The indexes therefore stay equal to the
							// positions in the DESTINATION array below.
							int channelDestinationIndex = 1;
							for (PortDestination portDestination: channel.getDestinations()) {
								if (portDestination.getPseudoDestinations().size() == 1)
									addSamplingPortDestinationEntry(lines, systemConfiguration, moduleConfiguration, connectionTable, channel, portDestination.getPseudoDestinations().get(0), channelIndex, channelDestinationIndex);
								else if (portDestination.getStandardDestinations().size() == 1) {
									final StandardPartitionDestination standardPartitionDestination = portDestination.getStandardDestinations().get(0);
									lines.add("");
									lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table sampling port destination standard partition");
									lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORTMAPPING_STANDARDPARTITION_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_DESTINATION" + channelDestinationIndex + "_STANDARDPARTITION = {");
									lines.add("/*PARTITION_EXTERNAL_IDENTIFIER*/(PARTITION_ID_TYPE) " + standardPartitionDestination.getPartitionIdentifier().getValue() + ",");
									lines.add("/*SAMPLINGPORT_NAME*/(SAMPLING_PORT_NAME_TYPE) \"" + escapeString(standardPartitionDestination.getPortName()) + "\" };");
								}
								channelDestinationIndex += 1;
							}
							lines.add("");
							lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table sampling port destination");
							// The array length is the full destination count, and the last element
							// closes the array when the index reaches that count.
							lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORTMAPPING_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_DESTINATION[" + channel.getDestinations().size() + "] = {");
							channelDestinationIndex = 1;
							for (PortDestination portDestination: channel.getDestinations()) {
								if (portDestination.getPseudoDestinations().size() == 1)
									lines.add("/*" + channelDestinationIndex + "*/{ /*PSEUDO_PARTITION*/&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_DESTINATION" + channelDestinationIndex + "_PSEUDOPARTITION, /*STANDARD_PARTITION*/(MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORTMAPPING_STANDARDPARTITION_TYPE *) null }" + ((channelDestinationIndex == channel.getDestinations().size()) ? " };" : ","));
								else if (portDestination.getStandardDestinations().size() == 1)
									lines.add("/*" + channelDestinationIndex + "*/{ /*PSEUDO_PARTITION*/(PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORTMAPPING_PSEUDOPARTITION_TYPE *) null, /*STANDARD_PARTITION*/&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_DESTINATION" + channelDestinationIndex + "_STANDARDPARTITION }" + ((channelDestinationIndex == channel.getDestinations().size()) ? " };" : ","));
								channelDestinationIndex += 1;
							}
							channelIndex += 1;
						}
					}

					// Sampling port
					lines.add("");
					lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table sampling port");
					lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT[" + samplingConnections + "] = {");
					channelIndex = 1;
					for (Channel channel: connectionTable.getChannels()) {
						if (channel.getChannelIdentifier().getValue() == -1L)
							continue;
						final PortType portType = preprocessor.getPortTypeOf(channel);
						if (PortType.SAMPLINGPORT.equals(portType)) {
							// The array closes when channelIndex reaches samplingConnections,
							// which equals the number of sampling channels this loop visits.
							lines.add("/*" + channelIndex + "*/{ /*SOURCE*/&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_SOURCE, /*DESTINATION_SIZE*/(SIZE_TYPE) " + channel.getDestinations().size() + ", /*DESTINATION*/" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_DESTINATION }" + ((channelIndex == samplingConnections) ? " };" : ","));
							channelIndex += 1;
						}
					}
				}

				// Queuing port connection table
				if (queuingConnections > 0) {
					// Mapping
					int channelIndex = 1;
					for (Channel channel: connectionTable.getChannels()) {
						if (channel.getChannelIdentifier().getValue() == -1L)
							continue;
						final PortType portType = preprocessor.getPortTypeOf(channel);
						if (PortType.QUEUINGPORT.equals(portType)) {
							// Queuing sources follow the sampling rule: the first mapping, a
							// single pseudo source first, otherwise a single standard source.
							final ConnectionMapping connectionMapping = channel.getSources().get(0);
							if (connectionMapping.getPseudoSources().size() == 1) {
								addQueuingPortSourceEntry(lines, systemConfiguration, moduleConfiguration, connectionTable, channel, connectionMapping.getPseudoSources().get(0), channelIndex);
								lines.add("");
								lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table queuing port source");
								lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORTMAPPING_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_SOURCE = {");
								lines.add("/*PSEUDO_PARTITION*/&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_SOURCE_PSEUDOPARTITION,");
								lines.add("/*STANDARD_PARTITION*/(MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORTMAPPING_STANDARDPARTITION_TYPE *) null };");
							}
							else if (connectionMapping.getStandardSources().size() == 1) {
								final StandardPartitionSource standardPartitionSource = connectionMapping.getStandardSources().get(0);
								lines.add("");
								lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table queuing port source standard partition");
								lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORTMAPPING_STANDARDPARTITION_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_SOURCE_STANDARDPARTITION = {");
								lines.add("/*PARTITION_EXTERNAL_IDENTIFIER*/(PARTITION_ID_TYPE) " + standardPartitionSource.getPartitionIdentifier().getValue() + ",");
								lines.add("/*QUEUINGPORT_NAME*/(QUEUING_PORT_NAME_TYPE) \"" + escapeString(standardPartitionSource.getPortName()) + "\" };");
								lines.add("");
								lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table queuing port source");
								lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORTMAPPING_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_SOURCE = {");
								lines.add("/*PSEUDO_PARTITION*/(PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORTMAPPING_PSEUDOPARTITION_TYPE *) null,");
								lines.add("/*STANDARD_PARTITION*/&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_SOURCE_STANDARDPARTITION };");
							}
							// A queuing channel uses only its first destination and gets a single
							// DESTINATION struct rather than an array, so the queuing port array
							// refers to it with & and no size field.
							final PortDestination portDestination = channel.getDestinations().get(0);
							if (portDestination.getPseudoDestinations().size() == 1) {
								addQueuingPortDestinationEntry(lines, systemConfiguration, moduleConfiguration, connectionTable, channel, portDestination.getPseudoDestinations().get(0), channelIndex);
								lines.add("");
								lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table queuing port destination");
								lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORTMAPPING_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_DESTINATION = {");
								lines.add("/*PSEUDO_PARTITION*/&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_DESTINATION_PSEUDOPARTITION,");
								lines.add("/*STANDARD_PARTITION*/(MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORTMAPPING_STANDARDPARTITION_TYPE *) null };");
							}
							else if (portDestination.getStandardDestinations().size() == 1) {
								final StandardPartitionDestination standardPartitionDestination = portDestination.getStandardDestinations().get(0);
								lines.add("");
								lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table queuing port destination standard partition");
								lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORTMAPPING_STANDARDPARTITION_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_DESTINATION_STANDARDPARTITION = {");
								lines.add("/*PARTITION_EXTERNAL_IDENTIFIER*/(PARTITION_ID_TYPE) " + standardPartitionDestination.getPartitionIdentifier().getValue() + ",");
								lines.add("/*QUEUINGPORT_NAME*/(QUEUING_PORT_NAME_TYPE) \"" + escapeString(standardPartitionDestination.getPortName()) + "\" };");
								lines.add("");
								lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table queuing port destination");
								lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORTMAPPING_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_DESTINATION = {");
								lines.add("/*PSEUDO_PARTITION*/(PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORTMAPPING_PSEUDOPARTITION_TYPE *) null,");
								lines.add("/*STANDARD_PARTITION*/&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_DESTINATION_STANDARDPARTITION };");
							}
							channelIndex += 1;
						}
					}

					// Queuing port
					lines.add("");
					lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table queuing port");
					// The array length is queuingConnections, and each element points at the
					// SOURCE and DESTINATION structs written under the same index in the mapping
					// pass.
					lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT[" + queuingConnections + "] = {");
					channelIndex = 1;
					for (Channel channel: connectionTable.getChannels()) {
						if (channel.getChannelIdentifier().getValue() == -1L)
							continue;
						final PortType portType = preprocessor.getPortTypeOf(channel);
						if (PortType.QUEUINGPORT.equals(portType)) {
							lines.add("/*" + channelIndex + "*/{ /*SOURCE*/&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_SOURCE, /*DESTINATION*/&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_DESTINATION }" + ((channelIndex == queuingConnections) ? " };" : ","));
							channelIndex += 1;
						}
					}
				}

				// Connection table
				lines.add("");
				lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration connection table");
				lines.add("static MODULE_CONFIGURATION_CONNECTIONTABLE_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE = {");
				// Each array pointer is a typed null when its count is 0, so a module with only
				// queuing channels still gets a valid SAMPLINGPORT field.
				lines.add("/*SAMPLINGPORT_SIZE*/(SIZE_TYPE) " + samplingConnections + ",");
				lines.add("/*SAMPLINGPORT*/" + ((samplingConnections > 0) ? (toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT") : "(MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT_TYPE *) null") + ",");
				lines.add("/*QUEUINGPORT_SIZE*/(SIZE_TYPE) " + queuingConnections + ",");
				lines.add("/*QUEUINGPORT*/" + ((queuingConnections > 0) ? (toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT") : "(MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT_TYPE *) null") + " };");
			}

			// Port module configuration
			final boolean enablePortModuleConfiguration = addPortModuleConfiguration(lines, systemConfiguration, moduleConfiguration);

			// Adds to configuration
			lines.add("");
			// addPortModuleConfiguration ran just before, so any struct it wrote lies above the &
			// reference in the struct that starts here.
			lines.add("// " + preprocessor.getModuleNameOf(moduleConfiguration.module) + " module configuration");
			lines.add("MODULE_CONFIGURATION_TYPE " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION = {");
			lines.add("/*MAXIMUM_PARTITION_COUNT*/(SIZE_TYPE) " + module.getPartitions().size() + ",");
			// Stack, code, data and heap regions come from the preprocessor's layout for this
			// module, and the callback stack may be null.
			lines.add("/*MODULE_STACK_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + moduleConfiguration.stackRegion.getAddress() + ",");
			lines.add("/*MODULE_STACK_SIZE*/(SIZE_TYPE) " + moduleConfiguration.stackRegion.getSize() + ",");
			lines.add("/*MODULE_CODE_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + moduleConfiguration.codeRegion.getAddress() + ",");
			lines.add("/*MODULE_CODE_SIZE*/(SIZE_TYPE) " + moduleConfiguration.codeRegion.getSize() + ",");
			lines.add("/*MODULE_DATA_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + moduleConfiguration.dataRegion.getAddress() + ",");
			lines.add("/*MODULE_DATA_SIZE*/(SIZE_TYPE) " + moduleConfiguration.dataRegion.getSize() + ",");
			lines.add("/*MODULE_HEAP_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + moduleConfiguration.heapRegion.getAddress() + ",");
			lines.add("/*MODULE_HEAP_SIZE*/(SIZE_TYPE) " + moduleConfiguration.heapRegion.getSize() + ",");
			lines.add("/*MODULE_HMCALLBACK_STACK_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + ((moduleConfiguration.callbackStackRegion != null) ? moduleConfiguration.callbackStackRegion.getAddress() : "null") + ",");
			lines.add("/*MODULE_HMCALLBACK_STACK_SIZE*/(SIZE_TYPE) " + ((moduleConfiguration.callbackStackRegion != null) ? moduleConfiguration.callbackStackRegion.getSize() : "null") + ",");
			// The major frame in seconds becomes nanoseconds, so 0.1 is written as 100000000.
			lines.add("/*MAJORFRAME_DURATION*/(SYSTEM_TIME_TYPE) " + NANOSECONDS_PER_SECOND.multiply(moduleSchedule.getMajorFrame()).longValue() + ",");
			lines.add("/*MODULE_CONFIGURATION_CONNECTIONTABLE*/" + ((connections > 0) ? ("&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_CONNECTIONTABLE") : "(MODULE_CONFIGURATION_CONNECTIONTABLE_TYPE *) null") + ",");
			lines.add("/*MODULE_CONFIGURATION_HEALTHMONITORING*/" + (!preprocessor.isHealthMonitoringDisabled() ? ("&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION_HEALTHMONITORING") : "(MODULE_CONFIGURATION_HEALTHMONITORING_TYPE *) null") + ",");
			lines.add("/*PARTITION_CONFIGURATION_SIZE*/(SIZE_TYPE) " + moduleConfiguration.partitions.size() + ",");
			lines.add("/*PARTITION_CONFIGURATION*/" + ((moduleConfiguration.partitions.size() > 0) ? (toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_PARTITION_CONFIGURATION") : "(PARTITION_CONFIGURATION_TYPE *) null") + ",");
			lines.add("/*PORT_MODULE_CONFIGURATION*/(SYSTEM_ADDRESS_TYPE) " + (enablePortModuleConfiguration ? ("&" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION") : "null") + " };");

			// System configuration health monitoring, written once, from the first module (core 0)
			if (!preprocessor.isHealthMonitoringDisabled() && moduleConfiguration == systemConfiguration.modules.get(0)) {
				// System errors
				final Set<Long> systemErrorSet = new HashSet<Long>();
				// System errors come only from the extension of the first system health monitoring
				// table of the first module, compared by identity. Only that module writes
				// SYSTEM_CONFIGURATION_HEALTHMONITORING, which SYSTEM_CONFIGURATION references
				// whenever monitoring is enabled.
				if (moduleErrorMappingAttributes != null) {
					for (ErrorIdentifier errorIdentifier: moduleErrorMappingAttributes.getErrorIds())
						systemErrorSet.add(errorIdentifier.getValue());
				}
				if (!systemErrorSet.isEmpty()) {
					// Initialization
					final List<Long> systemErrorList = new LinkedList<Long>(systemErrorSet);
					Collections.sort(systemErrorList);

					// System configuration
					lines.add("");
					lines.add("// System configuration health monitoring errors");
					lines.add("static SYSTEM_CONFIGURATION_HEALTHMONITORING_ERROR_TYPE SYSTEM_CONFIGURATION_HEALTHMONITORING_ERROR[" + systemErrorList.size() + "] = {");
					int elementNumber = 1;
					for (Iterator<Long> iterator = systemErrorList.iterator(); iterator.hasNext(); ) {
						final Long systemError = iterator.next();
						final SystemErrorAttributes systemErrorAttributes = moduleErrorMappingAttributes.getError(new ErrorIdentifier(systemError));
						final SystemErrorAction systemErrorAction = (systemErrorAttributes != null) ? systemErrorAttributes.getAction() : null;
						// A missing system action becomes a typed null. Otherwise the enum name is
						// appended to the SYSTEM_CONFIGURATION_HEALTHMONITORING_ERROR_ACTION_
						// prefix.
						lines.add("/*" + (elementNumber++) + "*/{ /*ERROR_IDENTIFIER*/(ERROR_IDENTIFIER_TYPE) " + systemError + ", /*ERROR_ACTION*/" + ((systemErrorAction != null) ? ("SYSTEM_CONFIGURATION_HEALTHMONITORING_ERROR_ACTION_" + systemErrorAction.name()) : "(SYSTEM_CONFIGURATION_HEALTHMONITORING_ERROR_ACTION_TYPE) null") + " }" + (iterator.hasNext() ? "," : " };"));
					}
				}

				// Health monitoring
				lines.add("");
				lines.add("// System configuration health monitoring");
				lines.add("static SYSTEM_CONFIGURATION_HEALTHMONITORING_TYPE SYSTEM_CONFIGURATION_HEALTHMONITORING = {");
				lines.add("/*ERROR_SIZE*/(SIZE_TYPE) " + systemErrorSet.size() + ",");
				lines.add("/*ERROR*/" + ((!systemErrorSet.isEmpty()) ? "SYSTEM_CONFIGURATION_HEALTHMONITORING_ERROR" : "(SYSTEM_CONFIGURATION_HEALTHMONITORING_ERROR_TYPE *) null") + " };");
			}
		}

		// Port system configuration
		final boolean enablePortSystemConfiguration = addSystemConfiguration(lines, systemConfiguration);

		// Adds to configuration
		lines.add("");
		// SYSTEM_CONFIGURATION is the last definition in the file, after every module's tables and
		// after any port system struct from addSystemConfiguration, and it is the symbol
		// configuration.h declares extern.
		lines.add("// System configuration");
		lines.add("SYSTEM_CONFIGURATION_TYPE SYSTEM_CONFIGURATION = {");
		lines.add("/*SYSTEM_CODE_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + systemConfiguration.codeRegion.getAddress() + ",");
		lines.add("/*SYSTEM_CODE_SIZE*/(SIZE_TYPE) " + systemConfiguration.codeRegion.getSize() + ",");
		lines.add("/*SYSTEM_DATA_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + systemConfiguration.dataRegion.getAddress() + ",");
		lines.add("/*SYSTEM_DATA_SIZE*/(SIZE_TYPE) " + systemConfiguration.dataRegion.getSize() + ",");
		lines.add("/*SYSTEM_CONFIGURATION_HEALTHMONITORING*/" + ((!preprocessor.isHealthMonitoringDisabled()) ? "&SYSTEM_CONFIGURATION_HEALTHMONITORING" : "(SYSTEM_CONFIGURATION_HEALTHMONITORING_TYPE *) null") + ",");
		lines.add("/*PORT_SYSTEM_CONFIGURATION*/(SYSTEM_ADDRESS_TYPE) " + (enablePortSystemConfiguration ? "&PORT_SYSTEM_CONFIGURATION" : "null") + " };");

		// Writes configuration
		FileWriter.write(lines, file);
		files.add(file);
	}

	/**
	 * Adds to a port process to the configuration.
	 * @param lines output lines.
	 * @param systemConfiguration global system configuration.
	 * @param moduleConfiguration current module configuration.
	 * @param partitionConfiguration current partition configuration.
	 * @param processConfiguration current process configuration.
	 * @return true to enable it in the process, false otherwise.
	 * @throws Throwable throwable.
	 */
	protected boolean addPortProcessConfiguration
		(final List<String> lines,
		 final SystemConfiguration systemConfiguration,
		 final ConfigurationPreprocessor.ModuleConfiguration moduleConfiguration,
		 final ConfigurationPreprocessor.PartitionConfiguration partitionConfiguration,
		 final ConfigurationPreprocessor.ProcessConfiguration processConfiguration)
		throws Throwable
	{
		// No port configuration by default
		return false;
	}

	/**
	 * Adds to a port partition to the configuration.
	 * @param lines output lines.
	 * @param systemConfiguration global system configuration.
	 * @param moduleConfiguration current module configuration.
	 * @param partitionConfiguration current partition configuration.
	 * @return true to enable it in the module configuration, false otherwise.
	 * @throws Throwable throwable.
	 */
	protected boolean addPortPartitionConfiguration
		(final List<String> lines,
		 final SystemConfiguration systemConfiguration,
		 final ConfigurationPreprocessor.ModuleConfiguration moduleConfiguration,
		 final ConfigurationPreprocessor.PartitionConfiguration partitionConfiguration)
		throws Throwable
	{
		// No port configuration by default
		return false;
	}

	/**
	 * Adds to a sampling port source entry.
	 * @param lines output lines.
	 * @param systemConfiguration global system configuration.
	 * @param moduleConfiguration current module configuration.
	 * @param connectionTable current connection table.
	 * @param channel current channel.
	 * @param source current pseudo partition source.
	 * @param channelIndex current channel index.
	 * @throws Throwable throwable.
	 */
	protected void addSamplingPortSourceEntry
		(final List<String> lines,
		 final SystemConfiguration systemConfiguration,
		 final ConfigurationPreprocessor.ModuleConfiguration moduleConfiguration,
		 final ConnectionTable connectionTable,
		 final Channel channel,
		 final PortSource source,
		 final int channelIndex)
		 throws Throwable
	{
		lines.add("");
		// The name in this line follows the pattern of the PSEUDO_PARTITION reference in
		// writeConfigurationSource. Module "Core A" and channel 2 give
		// COREA_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT2_SOURCE_PSEUDOPARTITION,
		// and an override that defines the struct must use exactly that name.
		lines.add("// TODO - Generate " + toIdentifier(preprocessor.getModuleNameOf(moduleConfiguration.module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_SOURCE_PSEUDOPARTITION");
	}

	/**
	 * Adds to a sampling port destination entry.
	 * @param lines output lines.
	 * @param systemConfiguration global system configuration.
	 * @param moduleConfiguration current module configuration.
	 * @param connectionTable current connection table.
	 * @param channel current channel.
	 * @param destination current pseudo partition destination.
	 * @param channelIndex current channel index.
	 * @param channelDestinationIndex current channel destination index.
	 * @throws Throwable throwable.
	 */
	protected void addSamplingPortDestinationEntry
		(final List<String> lines,
		 final SystemConfiguration systemConfiguration,
		 final ConfigurationPreprocessor.ModuleConfiguration moduleConfiguration,
		 final ConnectionTable connectionTable,
		 final Channel channel,
		 final DestinationEndpoint destination,
		 final int channelIndex,
		 final int channelDestinationIndex)
		 throws Throwable
	{
		lines.add("");
		// This name combines the sampling channel index with the destination index, matching the
		// &..._DESTINATION<n>_PSEUDOPARTITION element of the DESTINATION array. Both indexes start
		// at 1.
		lines.add("// TODO - Generate " + toIdentifier(preprocessor.getModuleNameOf(moduleConfiguration.module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_DESTINATION" + channelDestinationIndex + "_PSEUDOPARTITION");
	}

	/**
	 * Adds to a queuing port source entry.
	 * @param lines output lines.
	 * @param systemConfiguration global system configuration.
	 * @param moduleConfiguration current module configuration.
	 * @param connectionTable current connection table.
	 * @param channel current channel.
	 * @param source current pseudo partition source.
	 * @param channelIndex current channel index.
	 * @throws Throwable throwable.
	 */
	protected void addQueuingPortSourceEntry
		(final List<String> lines,
		 final SystemConfiguration systemConfiguration,
		 final ConfigurationPreprocessor.ModuleConfiguration moduleConfiguration,
		 final ConnectionTable connectionTable,
		 final Channel channel,
		 final PortSource source,
		 final int channelIndex)
		 throws Throwable
	{
		lines.add("");
		// This name must match the queuing SOURCE struct's PSEUDO_PARTITION reference, which uses
		// the per-type queuing channel index.
		lines.add("// TODO - Generate " + toIdentifier(preprocessor.getModuleNameOf(moduleConfiguration.module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_SOURCE_PSEUDOPARTITION");
	}

	/**
	 * Adds to a queuing port destination entry.
	 * @param lines output lines.
	 * @param systemConfiguration global system configuration.
	 * @param moduleConfiguration current module configuration.
	 * @param connectionTable current connection table.
	 * @param channel current channel.
	 * @param destination current pseudo partition destination.
	 * @param channelIndex current channel index.
	 * @throws Throwable throwable.
	 */
	protected void addQueuingPortDestinationEntry
		(final List<String> lines,
		 final SystemConfiguration systemConfiguration,
		 final ConfigurationPreprocessor.ModuleConfiguration moduleConfiguration,
		 final ConnectionTable connectionTable,
		 final Channel channel,
		 final DestinationEndpoint destination,
		 final int channelIndex)
		 throws Throwable
	{
		lines.add("");
		// A queuing channel has a single destination struct, so this name carries only the channel
		// index, with no destination number.
		lines.add("// TODO - Generate " + toIdentifier(preprocessor.getModuleNameOf(moduleConfiguration.module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_DESTINATION_PSEUDOPARTITION");
	}

	/**
	 * Adds a port module to the configuration.
	 * @param lines output lines.
	 * @param systemConfiguration global system configuration.
	 * @param moduleConfiguration current module configuration.
	 * @return true to enable it in the module configuration, false otherwise.
	 * @throws Throwable throwable.
	 */
	protected boolean addPortModuleConfiguration
		(final List<String> lines,
		 final SystemConfiguration systemConfiguration,
		 final ConfigurationPreprocessor.ModuleConfiguration moduleConfiguration)
		throws Throwable
	{
		// No port configuration by default
		return false;
	}

	/**
	 * Adds a port system to the configuration.
	 * @param lines output lines.
	 * @param systemConfiguration global system configuration.
	 * @return true to enable it in the system configuration, false otherwise.
	 * @throws Throwable throwable.
	 */
	protected boolean addSystemConfiguration
		(final List<String> lines,
		 final SystemConfiguration systemConfiguration)
		throws Throwable
	{
		// No port configuration by default
		return false;
	}

	/**
	 * Writes the system header.
	 * @param directory output directory.
	 * @param files list where to put the generated system header.
	 * @throws Throwable throwable.
	 */
	protected void writeSystemHeader
		(final File directory,
		 final List<File> files)
		throws Throwable
	{
		// Initialization
		final File file = new File(directory, "system.h");
		final List<String> lines = new LinkedList<String>();

		// Adds includes
		lines.add("#ifndef SYSTEM_H_");
		// Like every generated header, this one has an include guard and pulls in brabelio.h.
		lines.add("#define SYSTEM_H_");

		// Includes
		lines.add("");
		lines.add("// BRABELIO includes");
		lines.add("#include \"brabelio.h\"");

		// System default module
		lines.add("");
		lines.add("// System default module");
		// The extern matches the definition that addSystemDefaultModule appends to system.c.
		lines.add("extern void SYSTEM_DEFAULTMODULE(void);");
		lines.add("");
		lines.add("#endif");

		// Writes header
		FileWriter.write(lines, file);
		files.add(file);
	}

	/**
	 * Writes the system source.
	 * @param directory output directory.
	 * @param files list where to put the generated system source.
	 * @throws Throwable throwable.
	 */
	protected void writeSystemSource
		(final File directory,
		 final List<File> files)
		throws Throwable
	{
		// Initialization
		final File file = new File(directory, "system.c");
		final List<String> lines = new LinkedList<String>();

		// Adds includes
		lines.add("// System include");
		lines.add("#include \"system.h\"");

		// Configuration includes
		lines.add("");
		lines.add("// Configuration include");
		// configuration.h makes SYSTEM_CONFIGURATION and the module configurations visible to the
		// system source.
		lines.add("#include \"configuration.h\"");

		// Global includes
		lines.add("");
		addSnippet("", lines, "GLOBAL_INCLUDES", "Global includes");

		// System description
		lines.add("");
		lines.add("// -------------------- SYSTEM DESCRIPTION START --------------------");
		addSnippet("", lines, "SYSTEM_DESCRIPTION", "System description");
		lines.add("// -------------------- SYSTEM DESCRIPTION END --------------------");

		// Includes
		lines.add("");
		addSnippet("", lines, "SYSTEM_INCLUDES", "System includes");

		// Global definitions
		lines.add("");
		addSnippet("", lines, "SYSTEM_GLOBAL_DEFINITIONS", "System global definitions");

		// Global variables
		lines.add("");
		addSnippet("", lines, "SYSTEM_GLOBAL_VARIABLES", "System global variables");

		// Functions
		lines.add("");
		addSnippet("", lines, "SYSTEM_FUNCTIONS", "System functions");
		// The default module function goes last, after every snippet marker, so functions placed
		// in the SYSTEM_FUNCTIONS snippet are defined above it.
		addSystemDefaultModule("", lines);

		// Writes source
		FileWriter.write(lines, file);
		files.add(file);
	}

	/**
	 * Writes a module header.
	 * @param directory output directory.
	 * @param files list where to put the generated module header.
	 * @param module module.
	 * @param index core index.
	 * @throws Throwable throwable.
	 */
	protected void writeModuleHeader
		(final File directory,
		 final List<File> files,
		 final Module module,
		 final int index)
		throws Throwable
	{
		// Extended information
		final ModuleExtension moduleExtension = !module.getModuleHMTables().isEmpty() ? module.getModuleHMTables().get(0) : null;
		// The file name is the lower-cased module identifier, so "Core A" gives corea_module.h.
		// configuration.c and the module source include it under the same name.
		final File file = new File(directory, toIdentifier(preprocessor.getModuleNameOf(module)).toLowerCase() + "_module.h");
		final List<String> lines = new LinkedList<String>();

		// Adds includes
		lines.add("#ifndef " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_H_");
		lines.add("#define " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_H_");

		// Includes
		lines.add("");
		lines.add("// BRABELIO includes");
		lines.add("#include \"brabelio.h\"");

		// Partition includes
		lines.add("");
		lines.add("// Partitions includes");
		for (Partition partition: module.getPartitions()) {
			// Extended information
			final PartitionAttributes partitionAttributes = (!partition.getPartitionExtensions().isEmpty()) ? partition.getPartitionExtensions().get(0) : null;

			// Adds partition
			final boolean excluded = (partitionAttributes != null) ? Boolean.TRUE.equals(partitionAttributes.getPredefinedSystemPartition()) : false;
			// Predefined system partitions are left out of the includes because generate writes no
			// header for them.
			if (!excluded)
				lines.add("#include \"" + toIdentifier(preprocessor.getPartitionNameOf(partition)).toLowerCase() + "_partition.h\"");
		}

		// Health monitoring
		if ((!preprocessor.isHealthMonitoringDisabled()) && (moduleExtension != null) && (moduleExtension.getCallbackName() != null)) {
			// The condition matches the one addModule uses to define the callback.
			lines.add("");
			lines.add("// " + preprocessor.getModuleNameOf(module) + " module health monitoring callback");
			lines.add("extern void " + moduleExtension.getCallbackName() + "(SYSTEM_STATE_TYPE SYSTEM_STATE, ERROR_IDENTIFIER_TYPE ERROR_IDENTIFIER);");
		}

		// Default partition
		lines.add("");
		lines.add("// " + preprocessor.getModuleNameOf(module) + " module default partition");
		// The declared name follows the same pattern as the function addModule defines.
		lines.add("extern void " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_DEFAULTPARTITION(void);");
		lines.add("");
		lines.add("#endif");

		// Writes header
		FileWriter.write(lines, file);
		files.add(file);
	}

	/**
	 * Writes a module source.
	 * @param directory output directory.
	 * @param files list where to put the generated module source.
	 * @param module module.
	 * @param index core index.
	 * @throws Throwable throwable.
	 */
	protected void writeModuleSource
		(final File directory,
		 final List<File> files,
		 final Module module,
		 final int index)
		throws Throwable
	{
		// Initialization
		final File file = new File(directory, toIdentifier(preprocessor.getModuleNameOf(module)).toLowerCase() + "_module.c");
		final List<String> lines = new LinkedList<String>();

		// Adds includes
		lines.add("// Module include");
		// The module source includes its own header, which also brings in the partition headers
		// whose default process functions the attribute structs take the address of.
		lines.add("#include \"" + toIdentifier(preprocessor.getModuleNameOf(module)).toLowerCase() + "_module.h\"");

		// Configuration includes
		lines.add("");
		lines.add("// Configuration include");
		lines.add("#include \"configuration.h\"");

		// Global includes
		lines.add("");
		addSnippet("", lines, "GLOBAL_INCLUDES", "Global includes");

		// Module description
		lines.add("");
		lines.add("// -------------------- MODULE DESCRIPTION START --------------------");
		addSnippet("", lines, toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_DESCRIPTION", preprocessor.getModuleNameOf(module) + " module description");
		lines.add("// -------------------- MODULE DESCRIPTION END --------------------");

		// Includes
		lines.add("");
		addSnippet("", lines, toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_INCLUDES", preprocessor.getModuleNameOf(module) + " module includes");

		// Core entry point
		lines.add("");
		lines.add("// Core #" + index + " entry point");
		// index is the module's position in the argument list, so the first configuration file
		// drives ENTRYPOINT_CORE0 and MODULE_CONFIGURATION_CORE0.
		lines.add("void (*ENTRYPOINT_CORE" + index + ")(void) = " + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_DEFAULTPARTITION;");

		// Core module configuration
		lines.add("");
		lines.add("// Core #" + index + " module configuration");
		// The pointer takes the address of the module struct that configuration.c defines, which
		// is visible here through configuration.h.
		lines.add("MODULE_CONFIGURATION_TYPE *MODULE_CONFIGURATION_CORE" + index + " = &" + toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_CONFIGURATION;");

		// Partition attributes and identifiers
		for (Partition partition: module.getPartitions()) {
			// Extended information
			final PartitionAttributes partitionAttributes = ((!partition.getPartitionExtensions().isEmpty()) ? partition.getPartitionExtensions().get(0) : null);
			// The name follows the same fallback rule as addPartition and writePartitionHeader, so
			// ENTRY_POINT names the function the partition source defines.
			final String partitionDefaultProcessName = (partition.getEntryPoint() != null) ? partition.getEntryPoint() : (toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_DEFAULTPROCESS");

			// Partition
			lines.add("");
			lines.add("// " + preprocessor.getPartitionNameOf(partition) + " partition attributes");
			lines.add("static PARTITION_ATTRIBUTE_TYPE " + toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_ATTRIBUTE = {");
			lines.add("/*NAME*/(PARTITION_NAME_TYPE) \"" + escapeString(preprocessor.getPartitionNameOf(partition)) + "\",");
			lines.add("/*ENTRY_POINT*/(SYSTEM_ADDRESS_TYPE) &" + partitionDefaultProcessName + ",");
			// Without a configured partition stack size, the value from getDefaultStackSize is
			// written.
			lines.add("/*STACK_SIZE*/(STACK_SIZE_TYPE) " + ((partitionAttributes != null) ? ((partitionAttributes.getStackSize() != null) ? partitionAttributes.getStackSize() : preprocessor.getDefaultStackSize()) : preprocessor.getDefaultStackSize()) + ",");
			// Only Boolean.TRUE counts as a system partition; a null flag or false gives false.
			lines.add("/*SYSTEMPARTITION*/(BOOLEAN_TYPE) " + ((Boolean.TRUE.equals(partition.getSystemPartition())) ? "true" : "false") + " };");
			lines.add("");
			lines.add("// " + preprocessor.getPartitionNameOf(partition) + " partition identifier");
			lines.add("static PARTITION_ID_TYPE " + toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_ID;");
		}

		// Global definitions
		lines.add("");
		addSnippet("", lines, toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_GLOBAL_DEFINITIONS", preprocessor.getModuleNameOf(module) + " module global definitions");

		// Global variables
		lines.add("");
		addSnippet("", lines, toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_GLOBAL_VARIABLES", preprocessor.getModuleNameOf(module) + " module global variables");

		// Functions
		lines.add("");
		addSnippet("", lines, toIdentifier(preprocessor.getModuleNameOf(module)).toUpperCase() + "_MODULE_FUNCTIONS", preprocessor.getModuleNameOf(module) + " module functions");
		// addModule runs after the attribute structs and ID variables, so its CREATE_PARTITION
		// calls refer to objects defined above them.
		addModule("", module, lines);

		// Writes source
		FileWriter.write(lines, file);
		files.add(file);
	}

	/**
	 * Writes a partition header.
	 * @param directory output directory.
	 * @param files list where to put the generated partition header.
	 * @param module enclosing module.
	 * @param partition partition.
	 * @throws Throwable throwable.
	 */
	protected void writePartitionHeader
		(final File directory,
		 final List<File> files,
		 final Module module,
		 final Partition partition)
		throws Throwable
	{
		// Initialization
		final File file = new File(directory, toIdentifier(preprocessor.getPartitionNameOf(partition)).toLowerCase() + "_partition.h");
		// The entry may be null, and then no callback extern is written.
		final PartitionHealthMonitoring partitionHealthMonitoring = module.findPartitionHealthMonitoring(partition.getPartitionIdentifier());
		final List<String> lines = new LinkedList<String>();

		// Adds includes
		lines.add("#ifndef " + toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_H_");
		lines.add("#define " + toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_H_");

		// Includes
		lines.add("");
		lines.add("// BRABELIO includes");
		lines.add("#include \"brabelio.h\"");

		// Default process
		lines.add("");
		lines.add("// " + toIdentifier(preprocessor.getPartitionNameOf(partition)) + " partition default process");
		// The declared name follows the same fallback rule as the default process that
		// addPartition defines.
		lines.add("extern void " + ((partition.getEntryPoint() != null) ? partition.getEntryPoint() : (toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_DEFAULTPROCESS")) + "(void);");

		// Health monitoring callback
		if ((!preprocessor.isHealthMonitoringDisabled()) && (partitionHealthMonitoring != null) && (partitionHealthMonitoring.getCallbackName() != null)) {
			// The condition matches addPartition's, so the callback is declared exactly when it is
			// defined.
			lines.add("");
			lines.add("// " + preprocessor.getPartitionNameOf(partition) + " partition health monitoring callback");
			lines.add("extern void " + partitionHealthMonitoring.getCallbackName() + "(SYSTEM_STATE_TYPE SYSTEM_STATE, ERROR_IDENTIFIER_TYPE ERROR_IDENTIFIER);");
		}
		lines.add("");
		lines.add("#endif");

		// Writes header
		FileWriter.write(lines, file);
		files.add(file);
	}

	/**
	 * Writes a partition source.
	 * @param directory output directory.
	 * @param files list where to put the generated partition source.
	 * @param module enclosing module.
	 * @param partition partition.
	 * @throws Throwable throwable.
	 */
	protected void writePartitionSource
		(final File directory,
		 final List<File> files,
		 final Module module,
		 final Partition partition)
		throws Throwable
	{
		// Initialization
		final File file = new File(directory, toIdentifier(preprocessor.getPartitionNameOf(partition)).toLowerCase() + "_partition.c");
		final List<String> lines = new LinkedList<String>();

		// Adds includes
		lines.add("// Partition include");
		lines.add("#include \"" + toIdentifier(preprocessor.getPartitionNameOf(partition)).toLowerCase() + "_partition.h\"");

		// Global includes
		lines.add("");
		addSnippet("", lines, "GLOBAL_INCLUDES", "Global includes");

		// Partition description
		lines.add("");
		lines.add("// -------------------- PARTITION DESCRIPTION START --------------------");
		addSnippet("", lines, toIdentifier(preprocessor.getPartitionNameOf(partition)).toUpperCase() + "_PARTITION_DESCRIPTION", preprocessor.getPartitionNameOf(partition) + " partition description");
		lines.add("// -------------------- PARTITION DESCRIPTION END --------------------");
		// addPartition appends all processes, the handlers and the default process. Lines are
		// written only after it returns, so any exception it throws leaves the file unwritten.
		addPartition("", module, partition, lines);
		FileWriter.write(lines, file);
		files.add(file);
	}

	/**
	 * Generates a system template.
	 * @param moduleFiles module configuration files, one for each core.
	 * @param options generation options.
	 * @param outputDirectory output directory.
	 * @param includeFilterRegex regular expression of existing output file names to delete, or null.
	 * @param excludeFilterRegex regular expression of existing output file names to keep, or null.
	 * @param includeFileNames set of existing output file names to delete, or null.
	 * @param excludeFileNames set of existing output file names to keep, or null.
	 * @return list of generated template files.
	 * @throws Throwable throwable.
	 */
	public List<File> generate
		(final File[] moduleFiles,
		 final GeneratorOptions options,
		 final File outputDirectory,
		 final String includeFilterRegex,
		 final String excludeFilterRegex,
		 final Set<String> includeFileNames,
		 final Set<String> excludeFileNames)
		throws Throwable
	{
		// Deletes selected existing output files
		if (!outputDirectory.isDirectory() && !outputDirectory.mkdirs())
			throw new Exception("Directory cannot be created");
		else {
			// This listing runs both when the directory already existed and when mkdirs has just
			// created it, and a new directory lists no files.
			final File[] files = outputDirectory.listFiles();
			for (int index = 0; index < files.length; index += 1) {
				final String fileName = files[index].getName().intern();
				// A file is deleted only when it matches an include rule and no exclude rule. With
				// all four filters null, nothing is deleted. For example, include regex ".*\.c"
				// with exclude names {"main.c"} deletes a.c but keeps main.c and a.h.
				final boolean include = ((includeFilterRegex != null) ? fileName.matches(includeFilterRegex) : false) | ((includeFileNames != null) ? includeFileNames.contains(fileName) : false);
				if (include && !(((excludeFilterRegex != null) ? fileName.matches(excludeFilterRegex) : false) | ((excludeFileNames != null) ? excludeFileNames.contains(fileName) : false)))
					files[index].delete();
			}
		}

		// Sets debug mode
		ConfigurationPreprocessor.setDebug(true);

		// Loads configuration
		final Module[] modules = new Module[moduleFiles.length];
		// Files are validated against the XML schema and parsed in argument order. The array index
		// of each module later becomes its core index.
		for (int index = 0; index < modules.length; index += 1) {
			ConfigurationPreprocessor.validateXmlSchema(moduleFiles[index]);
			modules[index] = Module.parse(moduleFiles[index]);
		}

		// Builds configuration
		final Configuration configuration = new Configuration(modules.length, modules);
		// The configuration is kept in the field and also passed to each write method.
		this.configuration = configuration;

		// Creates configuration preprocessor
		preprocessor = ConfigurationPreprocessor.forArchitecture(options);

		// Loads the configuration into the preprocessor
		preprocessor.validateConfiguration(configuration);
		// The preprocessor must be created, validate the configuration and preprocess it before
		// any write method runs, because all of them read names, regions and default stack sizes
		// from it.
		preprocessor.preprocess(configuration);

		// Writes files
		final LinkedList<File> list = new LinkedList<File>();
		// Configuration files come first, then the system files, then for each module its header,
		// its source and its partition files. The returned list keeps that order.
		writeConfigurationHeader(outputDirectory, list, configuration);
		writeConfigurationSource(outputDirectory, list, configuration);
		writeSystemHeader(outputDirectory, list);
		writeSystemSource(outputDirectory, list);
		for (int index = 0; index < modules.length; index += 1) {
			writeModuleHeader(outputDirectory, list, modules[index], index);
			writeModuleSource(outputDirectory, list, modules[index], index);

			for (Partition partition: modules[index].getPartitions()) {
				// Extended information
				final PartitionAttributes partitionAttributes = (!partition.getPartitionExtensions().isEmpty()) ? partition.getPartitionExtensions().get(0) : null;

				// Writes partition files
				final boolean excluded = (partitionAttributes != null) ? Boolean.TRUE.equals(partitionAttributes.getPredefinedSystemPartition()) : false;
				// Predefined system partitions get no files of their own, which matches
				// writeModuleHeader leaving out their includes.
				if (!excluded) {
					writePartitionHeader(outputDirectory, list, modules[index], partition);
					writePartitionSource(outputDirectory, list, modules[index], partition);
				}
			}
		}

		return list;
	}

	/**
	 * Sets debugging mode.
	 * @param mode new mode.
	 */
	public static void setDebug
		(final boolean mode)
	{
		// The flag is static, so it is shared by every generator instance. main sets it to true
		// before generating.
		TemplateGenerator.debug = mode;
	}

	/**
	 * Returns debugging mode.
	 * @return current mode.
	 */
	public static boolean isDebug()
	{
		return TemplateGenerator.debug;
	}

	/**
	 * Prints program usage.
	 */
	private static void printUsage()
	{
		System.out.println("Usage:");
		// The order shown here matches what main reads: the platform, then the output directory,
		// then one or more configuration files.
		System.out.println(TemplateGenerator.class.getSimpleName() + " <TARGET_PLATFORM> <OUTPUT_DIRECTORY> <CONFIGURATION_FILE> [<CONFIGURATION_FILE> ...]");
		System.out.println();
		System.out.println("Arguments:");
		System.out.println("\tTARGET_PLATFORM - GENERIC to generate a generic template");
		System.out.println("\t                  ARMV7A_AM335X for TI Cortex-A8 processors");
		System.out.println("\t                  ARMV7A_Z7000 for Xilinx Z7000 series SoCs");
		System.out.println("\tOUTPUT_DIRECTORY - Path to a directory where the template is written");
		System.out.println("\tCONFIGURATION_FILE - Module configuration files' path (one for each core)");
	}

	/**
	 * Program main entry point.
	 * @param args program arguments.
	 */
	public static void main
		(final String[] args)
	{
		try {
			// Checks parameters
			if (args.length < 3) {
				// Fewer than three arguments cannot hold a platform, a directory and at least one
				// configuration file.
				printUsage();
				return;
			}

			// Gets generation options
			int argIndex = 0;
			GeneratorOptions generatorOptions = null;
			try {
				// valueOf turns the first argument into options. Any failure is reported as an
				// unknown platform, and main returns without generating.
				generatorOptions = GeneratorOptions.valueOf(args[argIndex++]);
			}
			catch (Throwable throwable) {
				System.err.println("Target platform does not exist");
				return;
			}

			// Gets output directory
			final File outputDirectory = new File(args[argIndex++]);
			// A path that names an existing file is refused. A missing directory is created here,
			// and generate checks and creates it again if needed.
			if (outputDirectory.isFile()) {
				System.err.println("Output directory is a file");
				return;
			}
			if ((!outputDirectory.isDirectory()) && (!outputDirectory.mkdirs())) {
				System.err.println("Cannot create output directory");
				return;
			}

			// Gets configuration files
			final File[] moduleFiles = new File[args.length -2];
			// Every argument after the first two is a configuration file, args.length - 2 of them.
			// Each must exist as a regular file before any generation starts.
			for (int index = 0; index < moduleFiles.length; index += 1) {
				moduleFiles[index] = new File(args[argIndex++]);
				if (!moduleFiles[index].isFile()) {
					System.err.println("Configuration file '" + moduleFiles[index] + "' does not exist");
					return;
				}
			}

			// Sets debug mode
			TemplateGenerator.setDebug(true);

			// Generates template
			final TemplateGenerator templateGenerator = TemplateGenerator.forPlatform(generatorOptions);
			// All four filters are null, so generate deletes no existing files in the output
			// directory.
			final List<File> files = templateGenerator.generate(moduleFiles, generatorOptions, outputDirectory, null, null, null, null);
			System.out.println("Generated files: " + files);
		}
		catch (Throwable throwable) {
			// Any failure during generation, including parse and validation errors, is printed as
			// a stack trace instead of rethrown, so main returns normally.
			throwable.printStackTrace();
		}
	}
}
