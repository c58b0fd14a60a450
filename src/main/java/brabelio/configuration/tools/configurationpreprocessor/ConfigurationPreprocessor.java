/*
 * Checks a parsed partitioned-system configuration for consistency, then builds a tree of
 * configuration objects and memory-region placeholders from it; the concrete classes come from a
 * subclass chosen per target architecture. validateConfiguration must run first. It resets the
 * shared lookup maps, names every module, and calls validateModule for each one. validateModule
 * checks health monitoring tables, partitions, processes, ports, memory entries, the schedule and
 * channels in a fixed order, and later checks read the maps earlier ones filled. preprocess then
 * walks the modules, partitions and processes, asks the subclass factory methods for configuration
 * and MemoryRegion objects, and stores the result for getSystemConfiguration. Hard errors stop the
 * run with an exception naming the element, while softer mismatches only print a REMARK line.
 */
package brabelio.configuration.tools.configurationpreprocessor;

import brabelio.configuration.Configuration;
import brabelio.configuration.parser.ErrorConfig;
import brabelio.configuration.parser.ErrorHandler;
import brabelio.configuration.parser.ErrorLevel;
import brabelio.configuration.parser.ErrorCode;
import brabelio.configuration.parser.ModuleExtension;
import brabelio.configuration.parser.ModuleIdleInfo;
import brabelio.configuration.parser.PortSource;
import brabelio.configuration.parser.Partition;
import brabelio.configuration.parser.PartitionMemoryEntry;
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
import brabelio.configuration.parser.Deadline;
import brabelio.configuration.parser.StandardPartitionDestination;
import brabelio.configuration.parser.Module;
import brabelio.configuration.parser.PortDirection;
import brabelio.configuration.parser.ModuleErrorHandler;
import brabelio.configuration.parser.PartitionErrorAction;
import brabelio.configuration.parser.StandardPartitionSource;
import brabelio.configuration.parser.Channel;
import brabelio.configuration.parser.PartitionAttributes;
import brabelio.configuration.parser.SystemHealthMonitoringAttributes;
import brabelio.configuration.parser.PartitionHealthMonitoring;
import brabelio.configuration.parser.ScheduleWindow;
import brabelio.configuration.parser.ConnectionTable;
import brabelio.configuration.parser.ConnectionMapping;
import brabelio.configuration.parser.DestinationEndpoint;
import brabelio.configuration.parser.ModuleErrorConfig;
import brabelio.configuration.parser.ProcessAttributes;
import brabelio.configuration.parser.SystemErrorAttributes;
import brabelio.configuration.parser.SamplingPortAttributes;
import brabelio.configuration.parser.Process;
import brabelio.configuration.parserresources.Identifier;
import brabelio.configuration.tools.GeneratorOptions;
import brabelio.configuration.tools.MemoryDefinitions.PortType;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * A preprocessor of configuration files.
 */
public abstract class ConfigurationPreprocessor {
	/**
	 * Picks the subclass by comparing the option with three known constants in turn. Any other
	 * option, null included, falls through to a null result, so callers must check the result
	 * before calling validation or preprocessing on it.
	 */
	public static ConfigurationPreprocessor forArchitecture(GeneratorOptions architecture) {
		if(GeneratorOptions.GENERIC.equals(architecture))
			return new GenericPreprocessor();
		else if(GeneratorOptions.ARMV7A_AM335X.equals(architecture))
			return new Am335xPreprocessor();
		else if(GeneratorOptions.ARMV7A_Z7000.equals(architecture))
			return new ArmV7aZ7000Preprocessor();
		return null;
	}
	
	/**
	 * Static, so one flag governs every instance. When true, the validation and preprocessing
	 * steps print a progress line to standard output before and after each stage.
	 */
	private static boolean debug = false; 
	
	public static void setDebug(boolean value) {
		debug = value; 
	}
	
	public static boolean isDebug() {
		return debug; 
	}
	
	/**
	 * The name of the system partition used for I/O.
	 */
	protected static String ioPartitionName = "SYSTEMPARTITION_IO";
	
	/**
	 * The entry point name of the system partition used for I/O.
	 */
	protected static String ioPartitionEntryPoint = "SYSTEMPARTITION_IO";
	
	/**
	 * The name of the error handler of the I/O system partition.
	 */
	protected static String errorHandlerName = "ERRORHANDLER";
	
	/**
	 * The name of the sampling ports process of the I/O system partition.
	 */
	protected static String samplingPortsProcessName = "SAMPLINGPORTS";
	
	/**
	 * The entry point name of the sampling ports process of the I/O system partition.
	 */
	protected static String samplingPortsEntryPoint = "SAMPLINGPORTS";
	
	/**
	 * The name of the queuing ports process of the I/O system partition.
	 */
	protected static String queuingPortsProcessName = "QUEUINGPORTS";
	
	/**
	 * The entry point name of the queuing ports process of the I/O system partition.
	 */
	protected static String queuingPortsEntryPoint = "QUEUINGPORTS";
	
	/**
	 * The name of the ethernet process of the I/O system partition.
	 */
	protected static String ethernetProcessName = "ETHERNET";
	
	/**
	 * The entry point name of the ethernet process of the I/O system partition.
	 */
	protected static String ethernetEntryPoint = "ETHERNET";
	
	/**
	 * A flag indicating whether the health monitoring mechanism is disabled.
	 */
	protected boolean healthMonitoringDisabled = false;
	
	/**
	 * The stack size used where a stack size is not declared.
	 */
	protected int defaultStackSize = 0;
	
	/**
	 * Module names map. The key is the ID, and the value is the module name.
	 */
	protected Map<Identifier, String> moduleNames;
	
	/**
	 * Module identifiers by name map. The key is the module name, and the value is the module ID.
	 */
	protected Map<String, Identifier> moduleIdsByName;
	
	/**
	 * Module identifiers by callback map. The key is the callback name, and the value is the module ID.
	 */
	protected Map<String, Identifier> moduleIdsByCallback;
	
	/**
	 * Partition names map. The key is the ID, and the value is the partition name.
	 */
	protected Map<Identifier, String> partitionNames;
	
	/**
	 * Partition identifiers by name map. The key is the partition name, and the value is the partition ID.
	 */
	protected Map<String, Identifier> partitionIdsByName;
	
	/**
	 * Partition identifiers by entry point map. The key is the entry point name, and the value is the partition ID.
	 */
	protected Map<String, Identifier> partitionIdsByEntryPoint;
	
	/**
	 * Partition system flags map. The key is the partition ID, and the value is whether the partition is a system partition.
	 */
	protected Map<Identifier, Boolean> partitionSystemFlags;
	
	/**
	 * System state levels. The first key is a system state identifier, the second key is an error identifier, and the value is the level.
	 */
	protected Map<SystemState, Map<ErrorIdentifier, ErrorLevel>> levelsBySystemState;
	
	/**
	 * Process names maps. A different map exists for each partition. The key is the process descriptor, and the value is the name of the process.
	 */
	protected Map<Partition, Map<Process, String>> processNames;
	
	/**
	 * Next default process number for each partition identifier. validateProcess uses it to name
	 * unnamed processes PROCESS1, PROCESS2 and so on, and validateConfiguration replaces it with
	 * an empty map at the start of each run.
	 */
	private Map<Identifier, Integer> processCounters;
	
	/**
	 * Partition port types maps. A different map exists for each partition. The key is the port name, and the value is the port type.
	 */
	protected Map<Identifier, Map<String, PortType>> partitionPortTypes;
	
	/**
	 * Partition port directions maps. A different map exists for each partition. The key is the port name, and the value is the port direction.
	 */
	protected Map<Identifier, Map<String, PortDirection>> partitionPortDirections;
	
	/**
	 * Channel names map. The key is the ID, and the value is the channel name.
	 */
	protected Map<Identifier, String> channelNames;
	
	/**
	 * Channel port types map. The key is the ID, and the value is the channel port type.
	 */
	protected Map<Identifier, PortType> channelPortTypes;
	
	/**
	 * List of partition memory entries.
	 */
	protected List<PartitionMemoryEntry> partitionMemories;
	
	/**
	 * List of partition health monitoring tables.
	 */
	protected List<PartitionHealthMonitoring> partitionHealthTables;
	
	/**
	 * The result system configuration object. May be null.
	 */
	protected SystemConfiguration systemConfiguration = null;
	
	/**
	 * Creates the configuration preprocessor.
	 */
	public ConfigurationPreprocessor() {
		// The error identifier table is static, so creating any preprocessor resets it to the
		// eight built-in identifiers with no extra ones. This also drops extras that an earlier
		// initialize call may have added.
		if(isDebug())
			System.out.println("Initializing configuration preprocessor...");
		
		// Initialize error identifiers.
		ErrorIdentifier.initialize(new ErrorIdentifier[0]);
	}
	
	/**
	 * Gets whether the health monitoring mechanism is disabled.
	 */
	public boolean isHealthMonitoringDisabled() {
		// Becomes true only when validateSystemHealthMonitoringExt sees the disable flag. Nothing
		// in this class sets it back to false, and validateConfiguration does not reset it, so it
		// stays set for later runs on the same instance.
		return healthMonitoringDisabled;
	}

	/**
	 * Gets the stack size used where a stack size is not declared.
	 */
	public int getDefaultStackSize() {
		// Holds the value from the extended information of the last module validated. It is 0
		// until validateConfiguration has reached that step.
		return defaultStackSize;
	}

	/**
	 * Gets a module name.
	 * @param moduleId the module identifier
	 */
	public String getModuleName(Identifier moduleId) {
		// The map is created only by validateConfiguration, so this must not be called before a
		// validation run. Unknown identifiers give null.
		return moduleNames.get(moduleId);
	}

	/**
	 * Gets a module name.
	 * @param module the module descriptor
	 */
	public String getModuleNameOf(Module module) {
		return moduleNames.get(module.getModuleId());
	}

	/**
	 * Gets a partition name.
	 * @param partitionId the partition identifier
	 */
	public String getPartitionName(Identifier partitionId) {
		// The name is either the partition's declared name or PARTITION followed by the
		// identifier's string form, as assigned in validateModule before any partition is
		// validated.
		return partitionNames.get(partitionId);
	}

	/**
	 * Gets a partition name.
	 * @param partition the partition descriptor
	 */
	public String getPartitionNameOf(Partition partition) {
		return partitionNames.get(partition.getPartitionIdentifier());
	}

	/**
	 * Gets a process name.
	 * @param process the process descriptor
	 */
	public String getProcessName(Process process) {
		// Process names are kept in one map per partition descriptor, so the lookup first finds
		// that partition's map. It returns null when validateProcess never ran for the partition.
		// The raw map type makes the cast to String necessary.
		Map map = processNames.get(process.getPartition());
		if(map == null)
			return null;
		return (String)map.get(process);
	}

	/**
	 * Gets a channel name.
	 * @param channelId the channel identifier
	 */
	public String getChannelName(Identifier channelId) {
		// Filled by validateConnectionTable. Placeholder channels with identifier -1 are skipped
		// there, so asking for one gives null.
		return channelNames.get(channelId);
	}

	/**
	 * Gets a channel name.
	 * @param channel the channel descriptor
	 */
	public String getChannelNameOf(Channel channel) {
		return channelNames.get(channel.getChannelIdentifier());
	}

	/**
	 * Gets a port type.
	 * @param channelId the channel identifier
	 */
	public PortType getPortType(Identifier channelId) {
		// The type is fixed per channel by validateConnectionTable from the first
		// standard-partition endpoint seen, the source before the destinations. It is absent for
		// placeholder channels.
		return channelPortTypes.get(channelId);
	}

	/**
	 * Gets a port type.
	 * @param channel the channel descriptor
	 */
	public PortType getPortTypeOf(Channel channel) {
		return channelPortTypes.get(channel.getChannelIdentifier());
	}

	/**
	 * Validates a system health monitoring table.
	 */
	protected void validateSystemHealthMonitoring(ModuleErrorMapping table) throws Throwable {
		// Check default system state
		Set stateIds = new HashSet();
		// Every system state must be declared exactly once. The set starts with all state ids and
		// each accepted entry removes its own, so whatever remains after the loop is reported as
		// missing.
		Set expectedStates = new HashSet();
		SystemState[] systemStates = SystemState.values();
		for(int i = 0; i < systemStates.length; i++)
			expectedStates.add(systemStates[i].getId());
		// Entries with state value -1 are placeholders. They are skipped entirely after an
		// optional remark about their description, and they take no part in the duplicate or
		// completeness checks.
		for(ModuleErrorConfig systemState: table.getSystemStates()) {
			if(systemState.getSystemState().getValue().longValue() == -1) {
				if(!"Dummy system state".equals(systemState.getDescription()))
					System.out.println("REMARK: [@SystemHMTable,SystemState=DUMMY] The suggested dummy system state description " +
						"'Dummy system state' is not being used");
				continue;
			}
			
			// Validate system state
			SystemState state = SystemState.fromId(systemState.getSystemState().getValue().longValue());
			// fromId gives null for any id outside the enum, which stops the run here.
			if(state == null)
				throw new Exception("ERROR: [@SystemHMTable,SystemState=" + systemState.getSystemState().getValue() +
					"] System state identifier is not valid");
			// This per-state error-level map is shared state. It is created here on first sight
			// and filled below, and the module and partition table checks only read it, so this
			// method must run before them in validateModule.
			Map errorLevels = (Map)levelsBySystemState.get(state);
			if(errorLevels == null) {
				errorLevels = new HashMap();
				levelsBySystemState.put(state, errorLevels);
			}
			// A description that differs from the suggested text is only a remark and never an
			// error.
			if(!state.getDescription().equals(systemState.getDescription()))
				System.out.println("REMARK: [@SystemHMTable,SystemState=" + state.getId() + "] The suggested system state " +
					"description '" + state.getDescription() + "' is not being used");
			// The duplicate check comes before the expected-set removal, so a repeated state is
			// reported as duplicated rather than as unexpected.
			if(!stateIds.add(state.getId()))
				throw new Exception("ERROR: [@SystemHMTable,SystemState=" + state.getId() + "] Duplicated system state identifier");
			if(!expectedStates.remove(state.getId()))
				throw new Exception("ERROR: [@SystemHMTable,SystemState=" + state.getId() + "] System state not expected");

			// Validate default error ID
			Set errorIds = new HashSet();
			// For this state, the expected error ids are those whose allowed-state set contains
			// it. For PROCESS all eight built-in identifiers are expected; for OPERATINGSYSTEM the
			// deadline-missed and application-error identifiers are not, so the other six are.
			Set expectedIds = new HashSet();
			ErrorIdentifier[] errorIdentifiers = ErrorIdentifier.getAll();
			for(int i = 0; i < errorIdentifiers.length; i++)
				if(errorIdentifiers[i].getLevels().contains(state))
					expectedIds.add(errorIdentifiers[i].getId());
			for(Iterator q = systemState.getErrorIdentifiers().iterator(); q.hasNext();) {
				ErrorConfig errorId = (ErrorConfig)q.next();

				// Validate error ID
				ErrorIdentifier error = ErrorIdentifier.getById(errorId.getErrorIdentifier().getValue().longValue());
				if(error == null)
					throw new Exception("ERROR: [@SystemHMTable,SystemState=" + state.getId() + ",ErrorIdentifier=" +
						errorId.getErrorIdentifier().getValue() + "] Error identifier is not valid");
				// The level is stored before the remaining checks, so the map already holds this
				// entry if a later check throws. That exception ends validation anyway.
				errorLevels.put(error, errorId.getErrorLevel());
				if(!error.getDescription().equals(errorId.getDescription()))
					System.out.println("REMARK: [@SystemHMTable,SystemState=" + state.getId() + ",ErrorIdentifier=" + error.getId() +
						"] The suggested error identifier description '" + error.getDescription() + "' is not being used");
				// A second entry for the same error id in the same state is rejected.
				if(!errorIds.add(error.getId()))
					throw new Exception("ERROR: [@SystemHMTable,SystemState=" + state.getId() + ",ErrorIdentifier=" +
						error.getId() + "] Duplicated error identifier");
				// Only identifiers allowed in this state were put into the expected set, so an
				// identifier whose allowed states exclude this one fails here as not expected.
				if(!expectedIds.remove(error.getId()))
					throw new Exception("ERROR: [@SystemHMTable,SystemState=" + state.getId() + ",ErrorIdentifier=" +
						error.getId() + "] Error identifier is not expected");
				
				// Validate error level
				if(!ErrorLevel.MODULE.equals(errorId.getErrorLevel())) {
					// MODULE level skips this block. PARTITION level is then allowed only in the
					// five partition-level states (partition error handler, default process, idle
					// process, process, operating system), and PROCESS level only in the three
					// process-level ones. For example, PROCESS level in state 3 (module idle
					// partition) fails the process-level check.
					if(ErrorLevel.PARTITION.equals(errorId.getErrorLevel())) {
						if(!SystemState.getPartitionLevels().contains(state))
							throw new Exception("ERROR: [@SystemHMTable,SystemState=" + state.getId() + ",ErrorIdentifier=" +
								error.getId() + "] This kind of error cannot be handled at partition level");
					}
					else if(ErrorLevel.PROCESS.equals(errorId.getErrorLevel())) {
						if(!SystemState.getProcessLevels().contains(state))
							throw new Exception("ERROR: [@SystemHMTable,SystemState=" + state.getId() + ",ErrorIdentifier=" +
								error.getId() + "] This kind of error cannot be handled at process level");
					}
				}
				
				// Validate code
				if(ErrorLevel.PROCESS.equals(errorId.getErrorLevel())) {
					// A process-level entry must carry an error code. A code that differs from the
					// identifier's suggested one is only a remark, while any code on a non-process
					// entry is an error.
					if(errorId.getErrorCode() == null)
						throw new Exception("ERROR: [@SystemHMTable,SystemState=" + state.getId() + ",ErrorIdentifier=" +
							error.getId() + "] For process-level errors, error codes should be supplied");
					if(error.getType() != null && !error.getType().equals(errorId.getErrorCode()))
						System.out.println("REMARK: [@SystemHMTable,SystemState=" + state.getId() + ",ErrorIdentifier=" +
							error.getId() + "] The suggested error code " + error.getType() + " is not being used");
				}
				else if(errorId.getErrorCode() != null)
					throw new Exception("ERROR: [@SystemHMTable,SystemState=" + state.getId() + ",ErrorIdentifier=" +
						error.getId() + "] For non-process level errors, error codes shouldn't be supplied");
				
				// Check if the error is allowed at the specified level
				if(!error.getLevels().contains(state))
					throw new Exception("ERROR: [@SystemHMTable,SystemState=" + state.getId() + ",ErrorIdentifier=" +
						error.getId() + "] Error identifier is not valid for this system state");
			}
			
			// Check if all error identifiers were declared
			if(!expectedIds.isEmpty())
				throw new Exception("ERROR: [@SystemHMTable,SystemState=" + state.getId() + "] Error identifiers " +
					expectedIds + " must be mapped to some level");
		}

		// Check if all system states were declared
		if(!expectedStates.isEmpty())
			throw new Exception("ERROR: [@SystemHMTable] System state identifiers " + expectedStates + " must be declared");
		
		// At most one extension entry is accepted. When one is present it is checked, and that
		// check may switch health monitoring off for the whole instance.
		if(table.getSystemHMExtensions().size() > 0) {
			if(table.getSystemHMExtensions().size() > 1)
				throw new Exception("ERROR: [@SystemHMTable] More than one system health monitoring extended information entries were supplied");
			validateSystemHealthMonitoringExt((SystemHealthMonitoringAttributes)table.getSystemHMExtensions().get(0));
		}
	}

	/**
	 * Validates a system health monitoring extended table.
	 */
	protected void validateSystemHealthMonitoringExt(SystemHealthMonitoringAttributes ext) throws Throwable {
		// Check if the health monitoring mechanism is disabled
		if(Boolean.TRUE.equals(ext.getDisableHealthMonitoring())) {
			// When the disable flag is set, the per-error list in the extension is not checked at
			// all. preprocess later skips creating the module callback, partition error handler
			// and partition callback stack regions.
			System.out.println("TEST-PURPOSE FEATURE: [@SystemHMTable/SysHMExt] The health monitoring mechanism is disabled " +
				"(this should be used only for test purposes)");
			healthMonitoringDisabled = true;
		}
		else {
			// Check errors
			Set ids = new HashSet();
			// Unlike the main table, the extension must list every known error identifier exactly
			// once, whatever the system state. The set starts full, and each listed id removes
			// itself.
			Set expectedIds = new HashSet();
			ErrorIdentifier[] errorIdentifiers = ErrorIdentifier.getAll();
			for(int i = 0; i < errorIdentifiers.length; i++)
				expectedIds.add(errorIdentifiers[i].getId());
			for(SystemErrorAttributes errorHandler: ext.getErrorIdentifiers()) {
				// Ids unknown to the static identifier table give null and stop the run.
				ErrorIdentifier errorId = ErrorIdentifier.getById(errorHandler.getErrorIdentifier().getValue().longValue());
				if(errorId == null)
					throw new Exception("ERROR: [@SystemHMTable/SysHMExt,ErrorIdentifier=" + errorHandler.getErrorIdentifier().getValue() +
						"] Error identifier is not valid");
				if(!errorId.getDescription().equals(errorHandler.getDescription()))
					System.out.println("REMARK: [@SystemHMTable/SysHMExt,ErrorIdentifier=" + errorId.getId() +
						"] The suggested error identifier description '" + errorId.getDescription() + "' is not being used");
				if(!ids.add(errorId.getId()))
					throw new Exception("ERROR: [@SystemHMTable/SysHMExt,ErrorIdentifier=" + errorId.getId() +
						"] Duplicated error identifier");
				// After the duplicate check above, removal can only fail for an id that is not in
				// the table, so this guards the completeness count.
				if(!expectedIds.remove(errorId.getId()))
					throw new Exception("ERROR: [@SystemHMTable/SysHMExt,ErrorIdentifier=" + errorId.getId() +
						"] Error identifier is not expected");
			}
			if(!expectedIds.isEmpty())
				throw new Exception("ERROR: [@SystemHMTable/SysHMExt] Error identifiers " +
					expectedIds + " must be declared");
		}
	}
	
	/**
	 * Validates a module health monitoring table.
	 */
	protected void validateModuleHealthMonitoring(ModuleExtension module) throws Throwable {
		// Check module handler name
		if(module.getCallbackName() != null) {
			// Callback names must be unique across all modules in one run, because the map is
			// shared and only cleared by validateConfiguration.
			if(moduleIdsByCallback.containsKey(module.getCallbackName().intern()))
				throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
					"] Two or more modules exist with the HM callback '" + module.getCallbackName() + "'");
			moduleIdsByCallback.put(module.getCallbackName().intern(), module.getModule().getModuleId());
		}
		
		// Check module system states
		Set stateIds = new HashSet();
		// A state is expected in this table when the system table mapped at least one error
		// identifier to MODULE level in it. A successful system table check means every state has
		// a level map here; this relies on validateSystemHealthMonitoring having run first.
		Set expectedStates = new HashSet();
		SystemState[] systemStates = SystemState.values();
		for(int i = 0; i < systemStates.length; i++) {
			Map errorLevels = (Map)levelsBySystemState.get(systemStates[i]);
			ErrorIdentifier[] errorIdentifiers = ErrorIdentifier.getAll();
			for(int k = 0; k < errorIdentifiers.length; k++) {
				// An identifier that the system table never mapped in this state gives null, which
				// does not equal MODULE and so adds nothing.
				ErrorLevel errorLevel = (ErrorLevel)errorLevels.get(errorIdentifiers[k]); 
				if(ErrorLevel.MODULE.equals(errorLevel))
					expectedStates.add(systemStates[i].getId());
			}
		}
		// Placeholders with state value -1 are skipped after a remark, as in the system table.
		for(ErrorHandler systemState: module.getSystemStates()) {
			if(systemState.getSystemState().getValue().longValue() == -1) {
				if(!"Dummy system state".equals(systemState.getDescription()))
					System.out.println("REMARK: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
						",SystemState=DUMMY] The suggested dummy system state description " +
						"'Dummy system state' is not being used");
				continue;
			}
			
			// Validate system state
			SystemState state = SystemState.fromId(systemState.getSystemState().getValue().longValue());
			if(state == null)
				throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
					",SystemState=" + systemState.getSystemState().getValue() + "] System state identifier is not valid");
			// This only reads the shared map; unlike the system table check, it never creates one.
			Map errorLevels = (Map)levelsBySystemState.get(state);
			if(!state.getDescription().equals(systemState.getDescription()))
				System.out.println("REMARK: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
					",SystemState=" + state.getId() + "] The suggested system state " +
					"description '" + state.getDescription() + "' is not being used");
			if(!stateIds.add(state.getId()))
				throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
					",SystemState=" + state.getId() + "] Duplicated system state identifier");

			// Validate default error ID
			Set errorIds = new HashSet();
			// The expected ids are exactly those the system table mapped to MODULE for this state.
			// Each of them needs one action here, and no other id may appear.
			Set expectedIds = new HashSet();
			ErrorIdentifier[] errorIdentifiers = ErrorIdentifier.getAll();
			for(int i = 0; i < errorIdentifiers.length; i++) {
				ErrorLevel errorLevel = (ErrorLevel)errorLevels.get(errorIdentifiers[i]);
				if(ErrorLevel.MODULE.equals(errorLevel))
					expectedIds.add(errorIdentifiers[i].getId());
			}
			for(Iterator q = systemState.getErrorActions().iterator(); q.hasNext();) {
				ModuleErrorHandler errorId = (ModuleErrorHandler)q.next();

				// Validate error ID
				ErrorIdentifier error = ErrorIdentifier.getById(errorId.getErrorIdentifier().getValue().longValue());
				if(error == null)
					throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
						",SystemState=" + state.getId() + ",ErrorIdentifier=" + errorId.getErrorIdentifier().getValue() +
						"] Error identifier is not valid");
				// For example, if the system table mapped identifier 5 to PARTITION level in state
				// 8, an action for 5 in this table fails here with a message naming PARTITION
				// level. An unmapped id is reported as mapped to no level.
				ErrorLevel errorLevel = (ErrorLevel)errorLevels.get(error);
				if(!ErrorLevel.MODULE.equals(errorLevel))
					throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
						",SystemState=" + state.getId() + ",ErrorIdentifier=" + error.getId() +
						"] Error identifier is mapped to " +
						(errorLevel != null ? errorLevel : "no") + " level but an action is declared in MODULE level");
				if(!error.getDescription().equals(errorId.getDescription()))
					System.out.println("REMARK: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
						",SystemState=" + state.getId() + ",ErrorIdentifier=" + error.getId() +
						"] The suggested error identifier description '" + error.getDescription() +
						"' is not being used");
				if(!error.getLevels().contains(state))
					throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
						",SystemState=" + state.getId() + ",ErrorIdentifier=" + error.getId() +
						"] Error identifier is not valid for this system state");
				// The level check above runs before this duplicate check, so a repeated id is
				// reported as duplicated only when it is a MODULE-level id.
				if(!errorIds.add(error.getId()))
					throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
						",SystemState=" + state.getId() + ",ErrorIdentifier=" + error.getId() +
						"] Duplicated error identifier");
				if(!expectedIds.remove(error.getId()))
					throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
						",SystemState=" + state.getId() + ",ErrorIdentifier=" + error.getId() +
						"] Error identifier is not expected");
			}

			// Check if all error identifiers were declared
			if(!expectedIds.isEmpty())
				throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
					",SystemState=" + state.getId() + "] Error identifiers " +
					expectedIds + " are mapped to MODULE level but no actions are defined");
			// A state with no MODULE-level errors was never added to the expected set, so even an
			// empty declaration of it fails here. Placing the removal after the per-error loop
			// means its error problems are reported first.
			if(!expectedStates.remove(state.getId()))
				throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
					",SystemState=" + state.getId() + "] System state identifier is not expected");
		}

		// Check if there are system states at MODULE level but not declared
		if(!expectedStates.isEmpty())
			throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
				"] System state identifiers " + expectedStates +
				" have errors mapped to MODULE level but no system states are defined at that level");
		
		// At most one extension entry; when present, it is checked for a stack size without a
		// callback.
		if(module.getModuleHMExtensions().size() > 0) {
			if(module.getModuleHMExtensions().size() > 1)
				throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + module.getModule().getModuleId().getValue() +
					"] More than one module health monitoring extended information entries were supplied");
			validateModuleHealthMonitoringExt((CoreExtension)module.getModuleHMExtensions().get(0));
		}
	}

	/**
	 * Validates a module health monitoring extended table.
	 */
	protected void validateModuleHealthMonitoringExt(CoreExtension ext) throws Throwable {
		// Check module callback stack size
		if(ext.getModuleHMTable().getCallbackName() == null) {
			// A stack size only applies to a declared callback. The reverse case, a callback
			// without a stack size, is accepted.
			if(ext.getStackSize() != null)
				throw new Exception("ERROR: [@ModuleHMTable,ModuleId=" + ext.getModuleHMTable().getModule().getModuleId().getValue() +
					"/ModHMExt] A module callback is not declared, so its stack size shouldn't be declared"); 
		}
	}

	/**
	 * Validates the I/O system partition.
	 */
	protected void validateIoSystemPartition(Partition partition) throws Throwable {
		// The I/O partition has a fixed shape: the system and predefined-system flags are set, the
		// entry point and error handler name are fixed, there are exactly three processes with
		// fixed names and entry points, and it has no ports of its own.
		if(!Boolean.TRUE.equals(partition.getSystemPartition()))
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition must be marked as a system partition");
		if(!ioPartitionEntryPoint.equals(partition.getEntryPoint()))
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition entry point must be called '" + ioPartitionEntryPoint + "'");
		// Exactly one extension is required here, not at most one as for other partitions, because
		// the error handler name and predefined flag live in it.
		if(partition.getPartitionExtensions().size() != 1)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] An extended information entry must be supplied for the I/O system partition");
		
		PartitionAttributes ext = (PartitionAttributes)partition.getPartitionExtensions().get(0);
		if(!errorHandlerName.equals(ext.getErrorHandlerName()))
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition error handler must be called '" + errorHandlerName + "'");
		if(!Boolean.TRUE.equals(ext.getPredefinedSystemPartition()))
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition must be marked as a predefined system partition");
		// Three processes are required, and each of the three lookups below must find its name.
		if(partition.getProcesses().size() != 3)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition must have exactly 3 processes");

		// Compute flags of the process definition
		Process process = partition.getProcess(samplingPortsProcessName);
		if(process == null)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition must contain a process called '" + samplingPortsProcessName + "'"); 
		// Each of the three processes needs exactly one extension, since the entry point and
		// attributes checked below come from it.
		if(process.getProcessExtensions().size() != 1)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] An extended information entry must be supplied for the I/O system partition sampling ports process");

		ProcessAttributes processExt = (ProcessAttributes)process.getProcessExtensions().get(0);
		if(!samplingPortsEntryPoint.equals(processExt.getEntryPoint()))
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition sampling ports process entry point must be called '" + samplingPortsEntryPoint + "'");
		// Each wrong or forbidden attribute ORs the same bit into flags, so flags only tells
		// whether any mismatch exists, not which one. The allowed setup is BasePriority exactly
		// 10, Deadline SOFT, and no period, stack size, time capacity or suspension time.
		int flags = 0;
		// Integer.valueOf(10).equals also fails when the priority is null, so a missing priority
		// counts as a mismatch.
		if(!Integer.valueOf(10).equals(processExt.getBasePriority()))
			flags |= 1;
		if(processExt.getPeriod() != null)
			flags |= 1;
		if(processExt.getStackSize() != null)
			flags |= 1;
		// A null deadline also fails SOFT.equals, so leaving the deadline out is a mismatch.
		if(!Deadline.SOFT.equals(processExt.getDeadline()))
			flags |= 1;
		if(processExt.getTimeCapacity() != null)
			flags |= 1;
		if(processExt.getSuspensionTime() != null)
			flags |= 1;
		if(flags != 0)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition sampling ports process must have only two attributes: BasePriority=10 and Deadline=SOFT");
		
		// Compute flags of the process definition
		process = partition.getProcess(queuingPortsProcessName);
		if(process == null)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition must contain a process called '" + queuingPortsProcessName + "'"); 
		if(process.getProcessExtensions().size() != 1)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] An extended information entry must be supplied for the I/O system partition queuing ports process");

		processExt = (ProcessAttributes)process.getProcessExtensions().get(0);
		if(!queuingPortsEntryPoint.equals(processExt.getEntryPoint()))
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition queuing ports process entry point must be called '" + queuingPortsEntryPoint + "'");
		// The queuing ports process follows the same attribute rule as the sampling ports process.
		flags = 0;
		if(!Integer.valueOf(10).equals(processExt.getBasePriority()))
			flags |= 1;
		if(processExt.getPeriod() != null)
			flags |= 1;
		if(processExt.getStackSize() != null)
			flags |= 1;
		if(!Deadline.SOFT.equals(processExt.getDeadline()))
			flags |= 1;
		if(processExt.getTimeCapacity() != null)
			flags |= 1;
		if(processExt.getSuspensionTime() != null)
			flags |= 1;
		if(flags != 0)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition queuing ports process must have only two attributes: BasePriority=10 and Deadline=SOFT");
		
		// Compute flags of the process definition
		process = partition.getProcess(ethernetProcessName);
		if(process == null)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition must contain a process called '" + ethernetProcessName + "'"); 
		if(process.getProcessExtensions().size() != 1)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] An extended information entry must be supplied for the I/O system partition ethernet process");

		processExt = (ProcessAttributes)process.getProcessExtensions().get(0);
		if(!ethernetEntryPoint.equals(processExt.getEntryPoint()))
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition ethernet process entry point must be called '" + ethernetEntryPoint + "'");
		// The ethernet process follows the same attribute rule as the other two processes.
		flags = 0;
		if(!Integer.valueOf(10).equals(processExt.getBasePriority()))
			flags |= 1;
		if(processExt.getPeriod() != null)
			flags |= 1;
		if(processExt.getStackSize() != null)
			flags |= 1;
		if(!Deadline.SOFT.equals(processExt.getDeadline()))
			flags |= 1;
		if(processExt.getTimeCapacity() != null)
			flags |= 1;
		if(processExt.getSuspensionTime() != null)
			flags |= 1;
		if(flags != 0)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition ethernet process must have only two attributes: BasePriority=10 and Deadline=SOFT");
		
		// The I/O partition must declare no sampling or queuing ports.
		if(partition.getSamplingPorts().size() > 0)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition shouldn't have any sampling ports");
		if(partition.getQueuingPorts().size() > 0)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The I/O system partition shouldn't have any queuing ports");
	}

	/**
	 * Validates a partition.
	 */
	protected void validatePartition(Partition partition) throws Throwable {
		// The name was assigned by validateModule before any partition is validated, so it is
		// present here.
		String partitionName = (String)partitionNames.get(partition.getPartitionIdentifier());
		if(isDebug()) System.out.println("Validating " + partitionName + " partition...");
		
		// Check system flag
		partitionSystemFlags.put(partition.getPartitionIdentifier(), Boolean.TRUE.equals(partition.getSystemPartition()) ? Boolean.TRUE : Boolean.FALSE);
		
		// Check criticality level
		if(partition.getCriticality() != null)
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] Partition criticality is not yet supported");
		
		// Check partition entry point
		if(partitionIdsByEntryPoint.containsKey(partition.getEntryPoint().intern()))
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] Two or more partitions exist for the entry point '" + partition.getEntryPoint() + "'");
		// Entry points must be unique across all partitions of all modules in one run.
		partitionIdsByEntryPoint.put(partition.getEntryPoint().intern(), partition.getPartitionIdentifier());
		
		// Create port types map
		Map portTypes = (Map)partitionPortTypes.get(partition.getPartitionIdentifier());
		// The port type and direction maps are kept per partition identifier.
		// validateConnectionTable reads them later to resolve channel endpoints, so partitions
		// must be validated before the connection table.
		if(portTypes == null) {
			portTypes = new HashMap();
			partitionPortTypes.put(partition.getPartitionIdentifier(), portTypes);
		}
		
		// Create port directions map
		Map portDirections = (Map)partitionPortDirections.get(partition.getPartitionIdentifier());
		if(portDirections == null) {
			portDirections = new HashMap();
			partitionPortDirections.put(partition.getPartitionIdentifier(), portDirections);
		}
		
		// Validate sampling ports
		if(isDebug()) System.out.println("Validating " + partitionName + " partition sampling ports...");
		// The check uses partition names of the whole run so far. validateModule names all of a
		// module's partitions before validating any of them, so an I/O partition in the same
		// module counts wherever it appears in the list.
		if(partition.getSamplingPorts().size() > 0 && !partitionNames.containsValue(ioPartitionName))
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The partition has sampling ports but no I/O system partition (which must be called '" + ioPartitionName + "') is defined"); 
		for(Iterator p = partition.getSamplingPorts().iterator(); p.hasNext();) {
			SamplingPort port = (SamplingPort)p.next();
			
			// Check port name
			if(portDirections.containsKey(port.getName().intern()))
				throw new Exception("ERROR: [@Partition/SamplingPort,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
					",PortName=" + port.getName() + "] Duplicated port name");
			// Sampling and queuing ports share one name space per partition, because both go into
			// the same directions map checked above.
			portDirections.put(port.getName().intern(), port.getDirection());
			portTypes.put(port.getName().intern(), PortType.SAMPLINGPORT);
			
			if(port.getPortExtensions().size() > 1)
				throw new Exception("ERROR: [@Partition/SamplingPort,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
					",PortName=" + port.getName() + "] More than one port extended information entries were supplied");
			// The extension is optional for sampling ports, but when present it must not carry a
			// queuing discipline.
			SamplingPortAttributes ext = (SamplingPortAttributes)(port.getPortExtensions().size() > 0 ? port.getPortExtensions().get(0) : null);
			if(ext != null && ext.getQueuingDiscipline() != null)
				throw new Exception("ERROR: [@Partition/SamplingPort/PortExt,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
					",PortName=" + port.getName() + "] A queuing discipline shouldn't be supplied for a sampling port");
		}
		
		// Validate queuing ports
		if(isDebug()) System.out.println("Validating " + partitionName + " partition queuing ports...");
		if(partition.getQueuingPorts().size() > 0 && !partitionNames.containsValue(ioPartitionName))
			throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
				"] The partition has queuing ports but no I/O system partition (which must be called '" + ioPartitionName + "') is defined"); 
		for(Iterator p = partition.getQueuingPorts().iterator(); p.hasNext();) {
			QueuingPort port = (QueuingPort)p.next();
			
			// Check port name
			if(portDirections.containsKey(port.getName().intern()))
				throw new Exception("ERROR: [@Partition/QueuingPort,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
					",PortName=" + port.getName() + "] Duplicated port name");
			portDirections.put(port.getName().intern(), port.getDirection());
			portTypes.put(port.getName().intern(), PortType.QUEUINGPORT);
			
			if(port.getPortExtensions().size() > 1)
				throw new Exception("ERROR: [@Partition/QueuingPort,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
					",PortName=" + port.getName() + "] More than one port extended information entries were supplied");
			// Queuing ports, in contrast, require exactly one extension with a discipline set.
			QueuingPortAttributes ext = (QueuingPortAttributes)(port.getPortExtensions().size() > 0 ? port.getPortExtensions().get(0) : null);
			if(ext == null)
				throw new Exception("ERROR: [@Partition/QueuingPort/PortExt,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
					",PortName=" + port.getName() + "] Extended port information should be supplied for queuing ports");
			if(ext.getQueuingDiscipline() == null)
				throw new Exception("ERROR: [@Partition/QueuingPort/PortExt,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
					",PortName=" + port.getName() + "] A queuing discipline should be supplied for a queuing port");
		}
		
		// Validate processes
		if(isDebug()) System.out.println("Validating " + partitionName + " partition processes...");
		// validateProcess also assigns the process names that getProcessName and preprocess output
		// use later.
		for(Iterator p = partition.getProcesses().iterator(); p.hasNext();) {
			Process process = (Process)p.next();
			validateProcess(process);
		}

		// Validate extended information
		if(isDebug()) System.out.println("Validating " + partitionName + " partition extended information...");
		// A partition may have no extension; if it has one, that one is checked.
		if(partition.getPartitionExtensions().size() > 0) {
			if(partition.getPartitionExtensions().size() > 1)
				throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
					"] More than one partition extended information entries were supplied");
			validatePartitionExt(partition, (PartitionAttributes)partition.getPartitionExtensions().get(0));
		}
	}

	/**
	 * Validates a partition extended data.
	 */
	protected void validatePartitionExt(Partition partition, PartitionAttributes ext) throws Throwable {
		// Check error handler stack size
		if(ext.getErrorHandlerName() == null) {
			// An error handler stack size is only allowed when an error handler name is declared.
			if(ext.getErrorHandlerStackSize() != null)
				throw new Exception("ERROR: [@Partition/PartitionExt,PartitionIdentifier=" + ext.getPartition().getPartitionIdentifier().getValue() +
					"] An error handler is not declared, so its stack size shouldn't be declared"); 
		}
		// The test-purpose flags only print a notice; validation continues normally.
		if(Boolean.TRUE.equals(ext.getSuppressIdleProcessMainLoop()))
			System.out.println("TEST-PURPOSE FEATURE: [@Partition/PartitionExt,PartitionIdentifier=" + ext.getPartition().getPartitionIdentifier().getValue() +
				"] The partition idle process main loop is suppressed (this should be used only for test purposes)");
		if(Boolean.TRUE.equals(ext.getSuppressErrorHandlerStop()))
			System.out.println("TEST-PURPOSE FEATURE: [@Partition/PartitionExt,PartitionIdentifier=" + ext.getPartition().getPartitionIdentifier().getValue() +
				"] The error handler stop call is suppressed (this should be used only for test purposes)");
		// Any value of the predefined flag, even false, is rejected on a partition not marked as a
		// system partition.
		if(ext.getPredefinedSystemPartition() != null) {
			if(Boolean.TRUE.equals(partition.getSystemPartition()) == false)
				throw new Exception("ERROR: [@Partition/PartitionExt,PartitionIdentifier=" + ext.getPartition().getPartitionIdentifier().getValue() +
					"] The predefined system partition flag shouldn't be supplied for non-system partitions"); 
		}
	}

	/**
	 * Validates a process.
	 */
	protected void validateProcess(Process process) throws Throwable {
		// Create process names map
		Map processNames = (Map)this.processNames.get(process.getPartition());
		// This local map shadows the field of the same name. this.processNames is the outer map
		// keyed by partition descriptor, and its inner map is created on first use.
		if(processNames == null) {
			processNames = new HashMap();
			this.processNames.put(process.getPartition(), processNames);
		}
		
		// Check process name
		String processName = null;
		if(process.getName() != null)
			processName = process.getName();
		else {
			// Unnamed processes are numbered per partition identifier, starting at 1 and counting
			// only unnamed ones. For example, processes named A, unnamed and unnamed get A,
			// PROCESS1 and PROCESS2.
			Integer processCounter = (Integer)processCounters.get(process.getPartition().getPartitionIdentifier());
			if(processCounter == null)
				processCounter = 1;
			// The post-increment builds the name from the current value and stores the next one,
			// so the counter always holds the number the next unnamed process will get.
			processName = "PROCESS" + (processCounter++);
			processCounters.put(process.getPartition().getPartitionIdentifier(), processCounter);
		}
		processNames.put(process, processName);
		
		if(isDebug()) System.out.println("Validating " + getPartitionNameOf(process.getPartition()) + " partition " + processName + " process...");

		// Validate extended information
		if(isDebug()) System.out.println("Validating " + getPartitionNameOf(process.getPartition()) + " partition " + processName + " process extended information...");
		// At most one extension per process; when present, its attributes are checked.
		if(process.getProcessExtensions().size() > 0) {
			if(process.getProcessExtensions().size() > 1)
				throw new Exception("ERROR: [@Partition/Process,PartitionIdentifier=" + process.getPartition().getPartitionIdentifier().getValue() +
					",ProcessName=" + process.getName() + "] More than one process extended information entries were supplied");
			validateProcessExt((ProcessAttributes)process.getProcessExtensions().get(0));
		}
	}

	/**
	 * Validates a process extended data.
	 */
	protected void validateProcessExt(ProcessAttributes ext) throws Throwable {
		// A process may be periodic or have a suspension time, but not both.
		if(ext.getPeriod() != null && ext.getSuspensionTime() != null)
			throw new Exception("ERROR: [@Partition/Process/ProcExt,PartitionIdentifier=" + ext.getProcess().getPartition().getPartitionIdentifier().getValue() +
				",ProcessName=" + ext.getProcess().getName() + "] Periodic processes shouldn't have a suspension time");
		// The suppress flags only print notices and never fail validation.
		if(Boolean.TRUE.equals(ext.getSuppressStart()))
			System.out.println("TEST-PURPOSE FEATURE: [@Partition/Process/ProcExt,PartitionIdentifier=" + ext.getProcess().getPartition().getPartitionIdentifier().getValue() +
				",ProcessName=" + ext.getProcess().getName() + "] The process start is suppressed (this should be used only for test purposes)");
		if(Boolean.TRUE.equals(ext.getSuppressMainLoop()))
			System.out.println("TEST-PURPOSE FEATURE: [@Partition/Process/ProcExt,PartitionIdentifier=" + ext.getProcess().getPartition().getPartitionIdentifier().getValue() +
				",ProcessName=" + ext.getProcess().getName() + "] The process main loop is suppressed (this should be used only for test purposes)");
		if(Boolean.TRUE.equals(ext.getSuppressSuspension()))
			System.out.println("TEST-PURPOSE FEATURE: [@Partition/Process/ProcExt,PartitionIdentifier=" + ext.getProcess().getPartition().getPartitionIdentifier().getValue() +
				",ProcessName=" + ext.getProcess().getName() + "] The process suspension is suppressed (this should be used only for test purposes)");
	}

	/**
	 * Validates a partition memory entry.
	 */
	protected void validatePartitionMemory(PartitionMemoryEntry memory) throws Throwable {
		// Check partition identifier
		if(partitionNames.containsKey(memory.getPartitionIdentifier()) == false)
			throw new Exception("ERROR: [@PartitionMemory,PartitionIdentifier=" + memory.getPartitionIdentifier().getValue() +
				"] Partition memory entry declared for non-existing partition");
		// Entries are only collected here. validateConfiguration compares their total with the
		// number of partitions at the end of the run.
		if(isDebug()) System.out.println("Validating " + getPartitionName(memory.getPartitionIdentifier()) + " partition memory...");
		partitionMemories.add(memory);
	}

	/**
	 * Validates a module schedule table.
	 */
	protected void validateModuleSchedule(ModuleSchedule schedule) throws Throwable {
		// Validate partition schedules
		Set ids = new HashSet();
		// ids starts as every partition identifier of the module, and each schedule removes its
		// own. A schedule for an unknown or repeated partition therefore fails, and any identifier
		// left over has no schedule.
		for(Iterator q = schedule.getModule().getPartitions().iterator(); q.hasNext();)
			ids.add(((Partition)q.next()).getPartitionIdentifier());
		for(Iterator q = schedule.getPartitionSchedules().iterator(); q.hasNext();) {
			PartitionSchedule partSched = (PartitionSchedule)q.next();

			// Check identifiers
			if(ids.remove(partSched.getPartitionIdentifier()) == false)
				throw new Exception("ERROR: [@ModuleSchedule,ModuleId=" + schedule.getModule().getModuleId().getValue() +
					"/PartitionSchedule,PartitionIdentifier=" + partSched.getPartitionIdentifier().getValue() +
					"] Invalid partition identifier");
			// A missing or differing partition name in the schedule is only a remark, never an
			// error.
			String partitionName = (String)partitionNames.get(partSched.getPartitionIdentifier());
			if(isDebug()) System.out.println("Validating " + partitionName + " partition schedule...");
			if(partitionName != null) {
				if(partSched.getPartitionName() == null)
					System.out.println("REMARK: [@ModuleSchedule,ModuleId=" + schedule.getModule().getModuleId().getValue() +
						"/PartitionSchedule,PartitionIdentifier=" + partSched.getPartitionIdentifier().getValue() +
						"] The partition name '" + partitionName + "' is not being used");
				else if(!partitionName.equals(partSched.getPartitionName()))
					System.out.println("REMARK: [@ModuleSchedule,ModuleId=" + schedule.getModule().getModuleId().getValue() +
						"/PartitionSchedule,PartitionIdentifier=" + partSched.getPartitionIdentifier().getValue() +
						"] The correct partition name '" + partitionName + "' (same as in partition definition) is not being used");
			}
			else if(partSched.getPartitionName() != null)
				System.out.println("REMARK: [@ModuleSchedule,ModuleId=" + schedule.getModule().getModuleId().getValue() +
					"/PartitionSchedule,PartitionIdentifier=" + partSched.getPartitionIdentifier().getValue() +
					"] A partition name is being used, but a partition name is not declared in the partition definition");
			
			// Check period start windows
			boolean periodStart = false;
			// At least one window of each partition schedule must be flagged as the partition
			// period start.
			for(Iterator r = partSched.getWindows().iterator(); r.hasNext();) {
				ScheduleWindow window = (ScheduleWindow)r.next();
				if(Boolean.TRUE.equals(window.getPartitionPeriodStart()))
					periodStart = true;
			}
			if(!periodStart)
				throw new Exception("ERROR: [@ModuleSchedule,ModuleId=" + schedule.getModule().getModuleId().getValue() +
					"/PartitionSchedule,PartitionIdentifier=" + partSched.getPartitionIdentifier().getValue() +
					"] At least one partition period start window must be defined");
		}
		
		// Check if all partition identifiers were declared
		if(!ids.isEmpty())
			throw new Exception("ERROR: [@ModuleSchedule,ModuleId=" + schedule.getModule().getModuleId().getValue() +
				"/PartitionSchedule] Partition identifiers " + ids + " must have a partition schedule associated");
	}

	/**
	 * Validates a partition health monitoring table.
	 */
	protected void validatePartitionHealthMonitoring(PartitionHealthMonitoring partHMTable) throws Throwable {
		// Check partition
		if(partitionNames.containsKey(partHMTable.getPartitionIdentifier()) == false)
			throw new Exception("ERROR: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
				"] Partition health monitoring table declared for non-existing partition");
		// Existence was checked just above, so the name lookup succeeds.
		String partitionName = (String)partitionNames.get(partHMTable.getPartitionIdentifier());
		if(isDebug()) System.out.println("Validating " + partitionName + " partition health monitoring table...");
		
		// Check system states
		Set stateIds = new HashSet();
		// A state is expected in this table when the system table mapped at least one error
		// identifier to PARTITION level in it. Every state has a level map here because the system
		// table check required all states.
		Set expectedStates = new HashSet();
		SystemState[] systemStates = SystemState.values();
		for(int i = 0; i < systemStates.length; i++) {
			Map errorLevels = (Map)levelsBySystemState.get(systemStates[i]);
			ErrorIdentifier[] errorIdentifiers = ErrorIdentifier.getAll();
			for(int k = 0; k < errorIdentifiers.length; k++) {
				ErrorLevel errorLevel = (ErrorLevel)errorLevels.get(errorIdentifiers[k]); 
				if(ErrorLevel.PARTITION.equals(errorLevel))
					expectedStates.add(systemStates[i].getId());
			}
		}
		// Placeholders with state value -1 are skipped after a remark about their description.
		for(ErrorHandlerMapping systemState: partHMTable.getSystemStates()) {
			if(systemState.getSystemState().getValue().longValue() == -1) {
				if(!"Dummy system state".equals(systemState.getDescription()))
					System.out.println("REMARK: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
						",SystemState=DUMMY] The suggested dummy system state description " +
						"'Dummy system state' is not being used");
				continue;
			}
			
			// Validate system state
			SystemState state = SystemState.fromId(systemState.getSystemState().getValue().longValue());
			if(state == null)
				throw new Exception("ERROR: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
					",SystemState=" + systemState.getSystemState().getValue() + "] System state identifier is not valid");
			// This only reads the map built by the system table check.
			Map errorLevels = (Map)levelsBySystemState.get(state);
			if(!state.getDescription().equals(systemState.getDescription()))
				System.out.println("REMARK: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
					",SystemState=" + state.getId() + "] The suggested system state " +
					"description '" + state.getDescription() + "' is not being used");
			if(!stateIds.add(state.getId()))
				throw new Exception("ERROR: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
					",SystemState=" + state.getId() + "] Duplicated system state identifier");

			// Validate default error ID
			Set errorIds = new HashSet();
			// The expected ids are exactly those the system table mapped to PARTITION for this
			// state; each needs one action, and no other may appear.
			Set expectedIds = new HashSet();
			ErrorIdentifier[] errorIdentifiers = ErrorIdentifier.getAll();
			for(int i = 0; i < errorIdentifiers.length; i++) {
				ErrorLevel errorLevel = (ErrorLevel)errorLevels.get(errorIdentifiers[i]);
				if(ErrorLevel.PARTITION.equals(errorLevel))
					expectedIds.add(errorIdentifiers[i].getId());
			}
			for(Iterator q = systemState.getErrorActions().iterator(); q.hasNext();) {
				PartitionErrorAction errorId = (PartitionErrorAction)q.next();

				// Validate error ID
				ErrorIdentifier error = ErrorIdentifier.getById(errorId.getErrorIdentifier().getValue().longValue());
				if(error == null)
					throw new Exception("ERROR: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
						",SystemState=" + state.getId() + ",ErrorIdentifier=" + errorId.getErrorIdentifier().getValue() +
						"] Error identifier is not valid");
				// For example, an action for an identifier that the system table mapped to MODULE
				// in this state fails here, with a message naming MODULE level.
				ErrorLevel errorLevel = (ErrorLevel)errorLevels.get(error);
				if(!ErrorLevel.PARTITION.equals(errorLevel))
					throw new Exception("ERROR: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
						",SystemState=" + state.getId() + ",ErrorIdentifier=" + error.getId() +
						"] Error identifier is mapped to " +
						(errorLevel != null ? errorLevel : "no") + " level but an action is declared in PARTITION level");
				if(!error.getDescription().equals(errorId.getDescription()))
					System.out.println("REMARK: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
						",SystemState=" + state.getId() + ",ErrorIdentifier=" + error.getId() +
						"] The suggested error identifier description '" + error.getDescription() +
						"' is not being used");
				if(!error.getLevels().contains(state))
					throw new Exception("ERROR: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
						",SystemState=" + state.getId() + ",ErrorIdentifier=" + error.getId() +
						"] Error identifier is not valid for this system state");
				if(!errorIds.add(error.getId()))
					throw new Exception("ERROR: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
						",SystemState=" + state.getId() + ",ErrorIdentifier=" + error.getId() +
						"] Duplicated error identifier");
				if(!expectedIds.remove(error.getId()))
					throw new Exception("ERROR: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
						",SystemState=" + state.getId() + ",ErrorIdentifier=" + error.getId() +
						"] Error identifier is not expected");
			}

			// Check if all error identifiers were declared
			if(!expectedIds.isEmpty())
				throw new Exception("ERROR: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
					",SystemState=" + state.getId() + "] Error identifiers " +
					expectedIds + " are mapped to PARTITION level but no actions are defined");
			// A state with no PARTITION-level errors was never expected, so declaring it fails
			// here even when it lists no actions.
			if(!expectedStates.remove(state.getId()))
				throw new Exception("ERROR: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
					",SystemState=" + state.getId() + "] System state identifier is not expected");
		}

		// Check if there are system states at PARTITION level but not declared
		if(!expectedStates.isEmpty())
			throw new Exception("ERROR: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
				"] System state identifiers " + expectedStates +
				" have errors mapped to PARTITION level but no system states are defined at that level");
					
		// At most one extension; when present, it is checked for a callback stack size without a
		// callback.
		if(partHMTable.getPartitionHMExtensions().size() > 0) {
			if(partHMTable.getPartitionHMExtensions().size() > 1)
				throw new Exception("ERROR: [@PartitionHMTable,PartitionIdentifier=" + partHMTable.getPartitionIdentifier().getValue() +
					"] More than one partition health monitoring extended information entries were supplied");
			validatePartitionHealthMonitoringExt((PartitionHealthMonitoringAttributes)partHMTable.getPartitionHMExtensions().get(0));
		}
		
		// Only tables that passed every check are collected. validateConfiguration compares their
		// total with the number of partitions.
		partitionHealthTables.add(partHMTable);
	}

	/**
	 * Validates a partition health monitoring extended table.
	 */
	protected void validatePartitionHealthMonitoringExt(PartitionHealthMonitoringAttributes ext) throws Throwable {
		// Check partition callback stack size
		if(ext.getPartitionHMTable().getCallbackName() == null) {
			// A callback stack size is only allowed when the table names a callback.
			if(ext.getCallbackStackSize() != null)
				throw new Exception("ERROR: [@PartitionHMTable/PartHMExt,PartitionIdentifier=" + ext.getPartitionHMTable().getPartitionIdentifier().getValue() +
					"] A partition callback is not declared, so its stack size shouldn't be declared"); 
		}
	}

	/**
	 * Validates a connection table.
	 */
	protected void validateConnectionTable(ConnectionTable connectTable) throws Throwable {
		// Each channel needs one source and one or more destinations. Endpoints are resolved
		// through the per-partition port maps built by validatePartition, and the channel's port
		// type comes from the first standard endpoint and must match all later ones.
		for(Iterator q = connectTable.getChannels().iterator(); q.hasNext();) {
			Channel channel = (Channel)q.next();
			
			// Validate dummy channel 
			if(channel.getChannelIdentifier().getValue().longValue() == -1) {
				// A placeholder channel with identifier -1 needs one source and one destination,
				// both without partitions. It is neither named nor typed, so lookups for it give
				// null.
				if(!"Dummy channel".equals(channel.getChannelName()))
					System.out.println("REMARK: [@ConnectionTable/Channel,ChannelIdentifier=DUMMY] " +
						"The suggested dummy channel name 'Dummy channel' is not being used");
				if(channel.getSources().size() != 1)
					throw new Exception("ERROR: [@ConnectionTable/Channel,ChannelIdentifier=DUMMY] " +
						"Dummy channels must have exactly one dummy source");
				ConnectionMapping source = (ConnectionMapping)channel.getSources().get(0);
				if(source.getPseudoSources().size() > 0 || source.getStandardSources().size() > 0)
					throw new Exception("ERROR: [@ConnectionTable/Channel,ChannelIdentifier=DUMMY] " +
						"Dummy channels must have exactly one dummy source with no partitions");
				if(channel.getDestinations().size() != 1)
					throw new Exception("ERROR: [@ConnectionTable/Channel,ChannelIdentifier=DUMMY] " +
						"Dummy channels must have exactly one dummy destination");
				PortDestination destination = (PortDestination)channel.getDestinations().get(0);
				if(destination.getPseudoDestinations().size() > 0 || destination.getStandardDestinations().size() > 0)
					throw new Exception("ERROR: [@ConnectionTable/Channel,ChannelIdentifier=DUMMY] " +
						"Dummy channels must have exactly one dummy destination with no partitions");
				continue;
			}
			
			// Check channel name
			if(channelNames.containsKey(channel.getChannelIdentifier()))
				throw new Exception("ERROR: [@ConnectionTable/Channel,ChannelIdentifier=" + channel.getChannelIdentifier().getValue() +
					"] Duplicated channel identifier");
			// The name is stored before the remaining checks, so a later failure leaves it in the
			// map; the exception ends the run anyway.
			channelNames.put(channel.getChannelIdentifier(), channel.getChannelName());
			
			if(isDebug()) System.out.println("Validating connection table " + channel.getChannelName() + " channel...");
			if(channel.getSources().size() != 1)
				throw new Exception("ERROR: [@ConnectionTable/Channel,ChannelIdentifier=" + channel.getChannelIdentifier().getValue() +
					"] Channels must have exactly one source");
			// portType stays null until a standard endpoint supplies a type. A pseudo source
			// leaves it null, so the standard destinations then decide it.
			PortType portType = null;
			
			// Validate source
			boolean isSourcePseudoPartition = false;
			ConnectionMapping source = (ConnectionMapping)channel.getSources().get(0);
			// validatePseudoPartitionSource is empty in this class, so pseudo endpoints are only
			// checked further when a subclass overrides it.
			if(source.getPseudoSources().size() == 1) {
				// Validate source of pseudo partition 
				PortSource portSource = (PortSource)source.getPseudoSources().get(0);
				isSourcePseudoPartition = true;
				validatePseudoPartitionSource(connectTable, channel, portSource);
			}
			else {
				if(source.getStandardSources().size() != 1)
					throw new Exception("ERROR: [@ConnectionTable/Channel/Source,ChannelIdentifier=" + channel.getChannelIdentifier().getValue() +
						"] Channels source must have exactly one standard or pseudo partition");

				// Check identifiers
				StandardPartitionSource sourceEndpoint = (StandardPartitionSource)source.getStandardSources().get(0);
				// A null map means the identifier is not a partition validated in this run.
				Map portDirections = (Map)partitionPortDirections.get(sourceEndpoint.getPartitionIdentifier());
				if(portDirections == null)
					throw new Exception("ERROR: [@ConnectionTable/Channel/Source/StandardPartition,ChannelIdentifier=" +
						channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + sourceEndpoint.getPartitionIdentifier().getValue() +
						"] Partition does not have ports declared");
				// The direction map is keyed by port name, so a missing entry means the partition
				// has no such port.
				PortDirection portDirection = (PortDirection)portDirections.get(sourceEndpoint.getPortName().intern());
				if(portDirection == null)
					throw new Exception("ERROR: [@ConnectionTable/Channel/Source/StandardPartition,ChannelIdentifier=" +
						channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + sourceEndpoint.getPartitionIdentifier().getValue() +
						"] Partition does not have a port named '" + sourceEndpoint.getPortName() + "'");
				// A channel source must be a port declared with SOURCE direction.
				if(!PortDirection.SOURCE.equals(portDirection))
					throw new Exception("ERROR: [@ConnectionTable/Channel/Source/StandardPartition,ChannelIdentifier=" +
						channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + sourceEndpoint.getPartitionIdentifier().getValue() +
						"] Partition port named '" + sourceEndpoint.getPortName() + "' is not a source port");
				Map portTypes = (Map)partitionPortTypes.get(sourceEndpoint.getPartitionIdentifier());
				if(portTypes == null)
					throw new Exception("ERROR: [@ConnectionTable/Channel/Source/StandardPartition,ChannelIdentifier=" +
						channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + sourceEndpoint.getPartitionIdentifier().getValue() +
						"] Partition does not have ports declared");
				PortType endpointPortType = (PortType)portTypes.get(sourceEndpoint.getPortName().intern());
				if(endpointPortType == null)
					throw new Exception("ERROR: [@ConnectionTable/Channel/Source/StandardPartition,ChannelIdentifier=" +
						channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + sourceEndpoint.getPartitionIdentifier().getValue() +
						"] Partition does not have a port named '" + sourceEndpoint.getPortName() + "'");
				// portType is always null at this point, since nothing before the source sets it.
				if(portType == null)
					portType = endpointPortType;
				
				// Check partition name 
				String partitionName = (String)partitionNames.get(sourceEndpoint.getPartitionIdentifier());
				// A partition name in the endpoint is optional; a missing or different one is only
				// a remark.
				if(partitionName != null) {
					if(sourceEndpoint.getPartitionName() == null)
						System.out.println("REMARK: [@ConnectionTable/Channel/Source/StandardPartition,ChannelIdentifier=" +
							channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + sourceEndpoint.getPartitionIdentifier().getValue() +
							"] The partition name '" + partitionName + "' is not being used");
					else if(!partitionName.equals(sourceEndpoint.getPartitionName()))
						System.out.println("REMARK: [@ConnectionTable/Channel/Source/StandardPartition,ChannelIdentifier=" +
							channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + sourceEndpoint.getPartitionIdentifier().getValue() +
							"] The correct partition name '" + partitionName + "' (same as in partition definition) is not being used");
				}
				else if(sourceEndpoint.getPartitionName() != null)
					System.out.println("REMARK: [@ConnectionTable/Channel/Source/StandardPartition,ChannelIdentifier=" +
						channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + sourceEndpoint.getPartitionIdentifier().getValue() +
						"] A partition name is being used, but a partition name is not declared in the partition definition");
				
				// Check physical address
				if(sourceEndpoint.getPhysicalAddress() != null)
					throw new Exception("ERROR: [@ConnectionTable/Channel/Source/StandardPartition,ChannelIdentifier=" +
						channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + sourceEndpoint.getPartitionIdentifier().getValue() +
						"] Source standard partitions should not have a physical address declared");
			}
			
			// Each destination holds either one pseudo or one standard partition; anything else
			// fails in the final else branch.
			for(Iterator r = channel.getDestinations().iterator(); r.hasNext();) {
				PortDestination destination = (PortDestination)r.next();
				
				// Check number of destinations, once the source or an earlier destination fixed the type
				if(PortType.QUEUINGPORT.equals(portType) && channel.getDestinations().size() > 1)
					throw new Exception("ERROR: [@ConnectionTable/Channel,ChannelIdentifier=" + channel.getChannelIdentifier().getValue() +
						"] Queuing port channels must connect exactly one source to one destination");
				
				// A pseudo destination is allowed only when the source is a standard partition.
				if(destination.getPseudoDestinations().size() == 1) {
					// Validate destination for pseudo partition
					DestinationEndpoint pseudoEndpoint = (DestinationEndpoint)destination.getPseudoDestinations().get(0);
					if(isSourcePseudoPartition)
						throw new Exception("ERROR: [@ConnectionTable/Channel/Destination/PseudoPartition,ChannelIdentifier=" +
							channel.getChannelIdentifier().getValue() + "] A channel with a pseudo partition as source cannot have any pseudo partition as destination");
					validatePseudoPartitionDestination(connectTable, channel, pseudoEndpoint);
				}
				else if(destination.getStandardDestinations().size() == 1) {
					// Check identifiers
					StandardPartitionDestination destinationEndpoint = (StandardPartitionDestination)destination.getStandardDestinations().get(0);
					// Standard destinations are resolved like the source, except that the port
					// must have DESTINATION direction.
					Map portDirections = (Map)partitionPortDirections.get(destinationEndpoint.getPartitionIdentifier());
					if(portDirections == null)
						throw new Exception("ERROR: [@ConnectionTable/Channel/Destination/StandardPartition,ChannelIdentifier=" +
							channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + destinationEndpoint.getPartitionIdentifier().getValue() +
							"] Partition does not have ports declared");
					PortDirection portDirection = (PortDirection)portDirections.get(destinationEndpoint.getPortName().intern());
					if(portDirection == null)
						throw new Exception("ERROR: [@ConnectionTable/Channel/Destination/StandardPartition,ChannelIdentifier=" +
							channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + destinationEndpoint.getPartitionIdentifier().getValue() +
							"] Partition does not have a port named '" + destinationEndpoint.getPortName() + "'");
					if(!PortDirection.DESTINATION.equals(portDirection))
						throw new Exception("ERROR: [@ConnectionTable/Channel/Destination/StandardPartition,ChannelIdentifier=" +
							channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + destinationEndpoint.getPartitionIdentifier().getValue() +
							"] Partition port named '" + destinationEndpoint.getPortName() + "' is not a destination port");
					Map portTypes = (Map)partitionPortTypes.get(destinationEndpoint.getPartitionIdentifier());
					if(portTypes == null)
						throw new Exception("ERROR: [@ConnectionTable/Channel/Destination/StandardPartition,ChannelIdentifier=" +
							channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + destinationEndpoint.getPartitionIdentifier().getValue() +
							"] Partition does not have ports declared");
					PortType endpointPortType = (PortType)portTypes.get(destinationEndpoint.getPortName().intern());
					if(endpointPortType == null)
						throw new Exception("ERROR: [@ConnectionTable/Channel/Destination/StandardPartition,ChannelIdentifier=" +
							channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + destinationEndpoint.getPartitionIdentifier().getValue() +
							"] Partition does not have a port named '" + destinationEndpoint.getPortName() + "'");
					// Example: a sampling source followed by a queuing destination fails the
					// comparison below. With a pseudo source, the first standard destination sets
					// the type for the rest.
					if(portType == null)
						portType = endpointPortType;
					if(endpointPortType != portType)
						throw new Exception("ERROR: [@ConnectionTable/Channel/Destination/StandardPartition,ChannelIdentifier=" +
							channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + destinationEndpoint.getPartitionIdentifier().getValue() +
							"] This channel connects a " + portType + " port to a " + endpointPortType + " port");
					
					// Check partition name 
					String partitionName = (String)partitionNames.get(destinationEndpoint.getPartitionIdentifier());
					if(partitionName != null) {
						if(destinationEndpoint.getPartitionName() == null)
							System.out.println("REMARK: [@ConnectionTable/Channel/Destination/StandardPartition,ChannelIdentifier=" +
								channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + destinationEndpoint.getPartitionIdentifier().getValue() +
								"] The partition name '" + partitionName + "' is not being used");
						else if(!partitionName.equals(destinationEndpoint.getPartitionName()))
							System.out.println("REMARK: [@ConnectionTable/Channel/Destination/StandardPartition,ChannelIdentifier=" +
								channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + destinationEndpoint.getPartitionIdentifier().getValue() +
								"] The correct partition name '" + partitionName + "' (same as in partition definition) is not being used");
					}
					else if(destinationEndpoint.getPartitionName() != null)
						System.out.println("REMARK: [@ConnectionTable/Channel/Destination/StandardPartition,ChannelIdentifier=" +
							channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + destinationEndpoint.getPartitionIdentifier().getValue() +
							"] A partition name is being used, but a partition name is not declared in the partition definition");
					
					// Check physical address
					if(destinationEndpoint.getPhysicalAddress() != null)
						throw new Exception("ERROR: [@ConnectionTable/Channel/Destination/StandardPartition,ChannelIdentifier=" +
							channel.getChannelIdentifier().getValue() + ",PartitionIdentifier=" + destinationEndpoint.getPartitionIdentifier().getValue() +
							"] Destination standard partitions should not have a physical address declared");
				}
				else
					throw new Exception("ERROR: [@ConnectionTable/Channel/Destination,ChannelIdentifier=" + channel.getChannelIdentifier().getValue() +
						"] Channels destination must have exactly one standard or pseudo partition");
			}

			// Compute channel port type
			if(portType == null)
				throw new Exception("ERROR: [@ConnectionTable/Channel/Destination,ChannelIdentifier=" + channel.getChannelIdentifier().getValue() +
					"] Channel port type could not be defined");
			// portType can still be null here only when the source is pseudo and no standard
			// destination followed, such as a channel with no destinations at all. Only typed
			// channels are stored.
			channelPortTypes.put(channel.getChannelIdentifier(), portType);
		}
	}

	/**
	 * Validates a pseudo partition as source endpoint.
	 */
	protected void validatePseudoPartitionSource(ConnectionTable connectTable, Channel channel, PortSource source) throws Throwable {
	}

	/**
	 * Validates a pseudo partition as destination endpoint.
	 */
	protected void validatePseudoPartitionDestination(ConnectionTable connectTable, Channel channel, DestinationEndpoint destination) throws Throwable {
	}

	/**
	 * Validates module extended data.
	 */
	protected void validateModuleExt(ModuleIdleInfo ext) throws Throwable {
		// The field holds a single value, so with several modules the size of the last module
		// validated is the one kept.
		defaultStackSize = ext.getDefaultStackSize().getValue().intValue();
		// The suppress flag only prints a notice and does not change validation.
		if(Boolean.TRUE.equals(ext.getSuppressIdlePartitionMainLoop()))
			System.out.println("TEST-PURPOSE FEATURE: [@ModExt] The module idle partition main loop is suppressed " +
				"(this should be used only for test purposes)");
	}

	/**
	 * Validates a module.
	 * @param module the module descriptor
	 */
	public void validateModule(Module module) throws Throwable {
		// The order matters. The system table check fills the state-to-level map that the module
		// and partition table checks read; all partitions are named before any is validated; and
		// partitions are validated before the connection table resolves their ports.
		if(isDebug()) System.out.println("Validating module...");
		
		// Validate system health monitoring table
		if(isDebug()) System.out.println("Validating system health monitoring table...");
		// The module must supply at least one system table, and only the first one is checked.
		validateSystemHealthMonitoring((ModuleErrorMapping)module.getSystemHMTables().get(0));

		// Validate module health monitoring table
		if(isDebug()) System.out.println("Validating module health monitoring table...");
		// Only the first module HM table is checked; this must come after the system table because
		// it reads the levels recorded there.
		validateModuleHealthMonitoring((ModuleExtension)module.getModuleHMTables().get(0));
		
		// Create partition names map
		if(isDebug()) System.out.println("Validating partitions...");
		// This first pass only assigns names and rejects duplicate identifiers or names. Every
		// partition of the module is therefore known before the per-partition checks, which look
		// for the I/O partition by name.
		for(Iterator q = module.getPartitions().iterator(); q.hasNext();) {
			Partition partition = (Partition)q.next();

			// Check ID
			if(partitionNames.containsKey(partition.getPartitionIdentifier()))
				throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
					"] Duplicated partition identifier");
			
			// Check name
			String partitionName = null;
			// An unnamed partition gets PARTITION followed by the identifier's string form.
			if(partition.getPartitionName() != null)
				partitionName = partition.getPartitionName();
			else
				partitionName = "PARTITION" + partition.getPartitionIdentifier();
			// Names must be unique across the whole run, generated ones included.
			if(partitionIdsByName.containsKey(partitionName.intern()))
				throw new Exception("ERROR: [@Partition,PartitionIdentifier=" + partition.getPartitionIdentifier().getValue() +
					"] Duplicated partition name");
			partitionNames.put(partition.getPartitionIdentifier(), partitionName);
			partitionIdsByName.put(partitionName.intern(), partition.getPartitionIdentifier());
		}
		
		// Validate partitions
		for(Iterator q = module.getPartitions().iterator(); q.hasNext();) {
			Partition partition = (Partition)q.next();
			validatePartition(partition);
		}
		
		// Validate I/O partition
		for(Iterator q = module.getPartitions().iterator(); q.hasNext();) {
			Partition partition = (Partition)q.next();
			// This compares the declared name, not a generated one, so the I/O checks apply only
			// to a partition explicitly named SYSTEMPARTITION_IO. Name uniqueness means at most
			// one partition per run matches.
			if(ioPartitionName.equals(partition.getPartitionName())) {
				if(isDebug()) System.out.println("Validating I/O system partition...");
				validateIoSystemPartition(partition);
			}
		}

		// Validate partition memory entries
		if(isDebug()) System.out.println("Validating partition memory entries...");
		// Memory entries may name partitions of any module already named in this run, since they
		// are checked against the shared name map.
		for(Iterator q = module.getPartitionMemories().iterator(); q.hasNext();) {
			PartitionMemoryEntry memory = (PartitionMemoryEntry)q.next();
			validatePartitionMemory(memory);
		}
		
		// Validate module schedule table
		if(isDebug()) System.out.println("Validating module schedule...");
		// Only the first schedule table is checked; it must cover every partition of this module.
		validateModuleSchedule((ModuleSchedule)module.getModuleSchedules().get(0));

		// Validate partition health monitoring tables
		if(isDebug()) System.out.println("Validating partition health monitoring tables...");
		// Each table must name a partition known in this run and agree with the levels set in the
		// system table.
		for(Iterator q = module.getPartitionHMTables().iterator(); q.hasNext();) {
			PartitionHealthMonitoring partHMTable = (PartitionHealthMonitoring)q.next();
			validatePartitionHealthMonitoring(partHMTable);
		}
		
		// Validate connection table
		if(isDebug()) System.out.println("Validating connection table...");
		// Only the first connection table is checked, after all partitions have filled their port
		// maps.
		validateConnectionTable((ConnectionTable)module.getConnectionTables().get(0));
		
		// Validate extended information
		if(module.getModuleExtensions().size() != 1)
			throw new Exception("ERROR: Exactly one module extended information entry must be supplied");
		if(isDebug()) System.out.println("Validating module extended information...");
		// The module must supply exactly one extension, and its default stack size overwrites the
		// field.
		validateModuleExt((ModuleIdleInfo)module.getModuleExtensions().get(0));
		
		if(isDebug()) System.out.println("Module validated.");
	}

	/**
	 * Validates the configuration.
	 * @param configuration the configuration descriptor
	 */
	public void validateConfiguration(Configuration configuration) throws Throwable {
		if(isDebug()) System.out.println("Validating configuration...");
		
		// Every lookup map is replaced here, so repeated calls on one instance start fresh.
		// healthMonitoringDisabled and defaultStackSize are fields outside this reset.
		moduleNames = new HashMap();
		moduleIdsByName = new HashMap();
		moduleIdsByCallback = new HashMap();
		partitionNames = new HashMap();
		partitionIdsByName = new HashMap();
		partitionIdsByEntryPoint = new HashMap();
		partitionSystemFlags = new HashMap();
		levelsBySystemState = new HashMap();
		processNames = new HashMap();
		processCounters = new HashMap();
		partitionPortTypes = new HashMap();
		partitionPortDirections = new HashMap();
		channelNames = new HashMap();
		channelPortTypes = new HashMap();
		partitionMemories = new LinkedList();
		partitionHealthTables = new LinkedList();
		
		if(isDebug()) System.out.println("Validating modules...");
		// This first pass names all modules and rejects duplicate identifiers or names before any
		// module is validated.
		for(int i = 0; i < configuration.getModuleCount(); i++) {
			Module module = (Module)configuration.getModules().get(i);
			
			// Check ID
			if(moduleNames.containsKey(module.getModuleId()))
				throw new Exception("ERROR: [@Module,ModuleId=" + module.getModuleId().getValue() +
					"] Duplicated module identifier");
			
			// Check name
			String moduleName = null;
			// An unnamed module gets MODULE followed by the identifier's string form.
			if(module.getModuleName() != null)
				moduleName = module.getModuleName();
			else
				moduleName = "MODULE" + module.getModuleId();
			if(moduleIdsByName.containsKey(moduleName.intern()))
				throw new Exception("ERROR: [@Module,ModuleId=" + module.getModuleId().getValue() +
					"] Duplicated module name");
			moduleNames.put(module.getModuleId(), moduleName);
			moduleIdsByName.put(moduleName.intern(), module.getModuleId());
		}
		
		// The loop index is reported as the core number. Modules are validated in list order, and
		// the shared maps keep growing across modules.
		for(int i = 0; i < configuration.getModuleCount(); i++) {
			if(isDebug()) System.out.println("Validating module at Core #" + i + "...");
			validateModule((Module)configuration.getModules().get(i));
			if(isDebug()) System.out.println("Module at Core #" + i + " validated.");
		}
		
		// The totals are compared with the number of partitions across all modules. For example,
		// three partitions with two memory entries fail with the first message, and three
		// partitions with four health tables fail with the last.
		if(partitionMemories.size() < partitionNames.size())
			throw new Exception("ERROR: Not all of the partitions and system partitions have a partition memory entry");
		if(partitionMemories.size() > partitionNames.size())
			throw new Exception("ERROR: There are more partition memory entries than partitions");
		if(partitionHealthTables.size() < partitionNames.size())
			throw new Exception("ERROR: Not all of the partitions have a partition health monitoring table");
		if(partitionHealthTables.size() > partitionNames.size())
			throw new Exception("ERROR: There are more partition health monitoring tables than partitions");
		
		if(isDebug()) System.out.println("Configuration validated.");
	}
	
	/**
	 * Validates the configuration XML file against the schema.
	 * @param file the XML file
	 */
	public static void validateXmlSchema(File file) throws IOException, SAXException {
		if(isDebug()) System.out.println("Validating configuration XML file against schema...");
		// The schema documents are loaded from the classpath relative to this class's package and
		// combined into one Schema, so the validated file is checked against the union of their
		// declarations.
		String[] xsdResources = new String[] {
			"schema/A653_Part1_revA.xsd",
			"schema/Memory_Ext.xsd",
			"schema/Window_Sched_Ext.xsd",
			"schema/Part_Sched_Ext.xsd",
			"schema/ModExt.xsd",
			"schema/PortExt.xsd",
			"schema/Proc_Ext.xsd",
			"schema/PartitionExt.xsd",
			"schema/Ext_Error_Action.xsd",
			"schema/Part_HM_Ext.xsd",
			"schema/Mod_HM_Ext.xsd",
			"schema/SysHM_Ext.xsd",
			"schema/PortMap_Ext.xsd"
		};
		StreamSource[] xsdSources = new StreamSource[xsdResources.length];
		for(int i = 0; i < xsdSources.length; i++)
			xsdSources[i] = new StreamSource(ConfigurationPreprocessor.class.getResourceAsStream(xsdResources[i]));
		try {
			// Uses the W3C XML Schema language identifier, so the documents are read as XSD.
			SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			Schema schema = schemaFactory.newSchema(xsdSources);
			Validator validator = schema.newValidator();
			// Do not load external DTDs or external entities of the validated file
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			// Validation failures surface as SAXException from this call.
			validator.validate(new StreamSource(file));
		} finally {
			// The finally block closes the schema input streams whether parsing and validation
			// succeed or fail.
			for(int i = 0; i < xsdSources.length; i++)
				xsdSources[i].getInputStream().close();
		}
		if(isDebug()) System.out.println("Configuration XML file validated.");
	}
	
	/**
	 * Gets the system configuration object. 
	 */
	public SystemConfiguration getSystemConfiguration() {
		// Null until preprocess has finished on this instance.
		return systemConfiguration; 
	}
	
	/**
	 * These are factory hooks each architecture subclass implements. preprocess calls them to
	 * build the tree, so the subclass decides the concrete region and configuration classes.
	 */
	protected abstract MemoryRegion createMemoryRegion();
	protected abstract ProcessConfiguration createProcessConfiguration(Process process);
	/**
	 * systemPartition carries the predefined-system flag from the partition extension, not the
	 * plain system-partition flag of the definition.
	 */
	protected abstract PartitionConfiguration createPartitionConfiguration(Partition partition, boolean systemPartition);
	protected abstract ModuleConfiguration createModuleConfiguration(Module module);
	protected abstract SystemConfiguration createSystemConfiguration();
	
	/**
	 * Preprocesses the configuration.
	 * @param configuration the configuration descriptor
	 */
	public void preprocess(Configuration configuration) throws Throwable {
		// A fresh tree is built and published only at the end, so a failure part way leaves any
		// earlier result in place.
		if(isDebug()) System.out.println("Preprocessing configuration...");

		if(isDebug()) System.out.println("Creating system configuration...");
		// This local shadows the field of the same name; the field is assigned only after all
		// modules are done.
		SystemConfiguration systemConfiguration = createSystemConfiguration();
		if(isDebug()) System.out.println("Creating system configuration memory regions...");
		systemConfiguration.codeRegion = createMemoryRegion();
		systemConfiguration.dataRegion = createMemoryRegion();
		systemConfiguration.modules = new LinkedList();
		for(int i = 0; i < configuration.getModuleCount(); i++) {
			if(isDebug()) System.out.println("Preprocessing module at Core #" + i + "...");
			Module module = (Module)configuration.getModules().get(i);
			// The module HM table is optional here, unlike in validateModule, where the first one
			// is required.
			ModuleExtension moduleExt = !module.getModuleHMTables().isEmpty() ?
				(ModuleExtension)module.getModuleHMTables().get(0) : null;
			
			// Create module configuration
			if(isDebug()) System.out.println("Creating module configuration...");
			ModuleConfiguration moduleConfig = createModuleConfiguration(module);
			
			// Create module memory regions
			if(isDebug()) System.out.println("Creating module configuration memory regions...");
			moduleConfig.codeRegion = createMemoryRegion();
			moduleConfig.dataRegion = createMemoryRegion();
			moduleConfig.heapRegion = createMemoryRegion();
			moduleConfig.stackRegion = createMemoryRegion();
			// A module callback stack region exists only when health monitoring is on and the
			// module HM table names a callback; otherwise the field stays null.
			if(!healthMonitoringDisabled && moduleExt != null && (moduleExt.getCallbackName() != null))
				moduleConfig.callbackStackRegion = createMemoryRegion();
			
			moduleConfig.partitions = new LinkedList();
			Iterator partIter = module.getPartitions().iterator();
			while(partIter.hasNext()) {
				Partition partition = (Partition)partIter.next();
				PartitionAttributes partitionExt = !partition.getPartitionExtensions().isEmpty() ?
					(PartitionAttributes)partition.getPartitionExtensions().get(0) : null;
				// The partition health table is looked up by identifier; when none is found, no
				// callback region is created.
				PartitionHealthMonitoring partHealth = module.findPartitionHealthMonitoring(partition.getPartitionIdentifier());
				// Example: a partition with no extension, or whose extension lacks the predefined
				// flag, is built as a non-system partition even if its definition marks it as a
				// system partition.
				boolean systemPartition = partitionExt != null ?
					Boolean.TRUE.equals(partitionExt.getPredefinedSystemPartition()) : false;
				
				// Create partition
				if(isDebug()) System.out.println("Creating " + getPartitionNameOf(partition) + " partition configuration...");
				PartitionConfiguration partitionConfig = createPartitionConfiguration(partition, systemPartition);
				// Create partition memory regions
				if(isDebug()) System.out.println("Creating " + getPartitionNameOf(partition) + " partition configuration memory regions...");
				partitionConfig.codeRegion = createMemoryRegion();
				partitionConfig.dataRegion = createMemoryRegion();
				partitionConfig.dataImageRegion = createMemoryRegion();
				partitionConfig.heapRegion = createMemoryRegion();
				partitionConfig.stackRegion = createMemoryRegion();
				// Both optional stack regions depend on health monitoring being on and on a name
				// being declared: the error handler name in the extension, and the callback name
				// in the health table.
				if(!healthMonitoringDisabled) {
					if(partitionExt != null && partitionExt.getErrorHandlerName() != null)
						partitionConfig.errorHandlerStackRegion = createMemoryRegion();
					if(partHealth != null && partHealth.getCallbackName() != null)
						partitionConfig.callbackStackRegion = createMemoryRegion();
				}
				partitionConfig.gapRegions = new LinkedList();
				partitionConfig.processes = new LinkedList();
				
				Iterator procIter = partition.getProcesses().iterator();
				while(procIter.hasNext()) {
					Process process = (Process)procIter.next();
					
					// Create process
					if(isDebug()) System.out.println("Creating " + getPartitionNameOf(partition) + " partition " +
						getProcessName(process) + " process configuration...");
					ProcessConfiguration processConfig = createProcessConfiguration(process);
					// Create process memory regions
					if(isDebug()) System.out.println("Creating " + getPartitionNameOf(partition) + " partition " +
						getProcessName(process) + " process memory regions...");
					processConfig.stackRegion = createMemoryRegion();
					
					// A gap region is added after every process except the last, so n processes
					// give n minus 1 gaps: three processes give two, and one process gives none.
					if(procIter.hasNext()) {
						// Create gap memory region
						MemoryRegion gapRegion = createMemoryRegion();
						partitionConfig.gapRegions.add(gapRegion);
					}
					
					// Add process to partition
					partitionConfig.processes.add(processConfig);
				}
				
				// Add partition to module
				moduleConfig.partitions.add(partitionConfig);
			}
			
			// Add module to system
			systemConfiguration.modules.add(moduleConfig);
			if(isDebug()) System.out.println("Module at Core #" + i + " preprocessed.");
		}
		
		if(isDebug()) System.out.println("Configuration preprocessed.");
		// Publishing here replaces any tree from an earlier call.
		this.systemConfiguration = systemConfiguration;
	}
	
	/**
	 * The base class of all system-level configuration objects.
	 */
	public static abstract class SystemConfiguration {
		/**
		 * These are filled by preprocess right after the subclass creates the object; modules
		 * keeps the order of the configuration's module list.
		 */
		public MemoryRegion codeRegion;
		public MemoryRegion dataRegion;
		public List<ModuleConfiguration> modules;
	}
	
	/**
	 * The base class of all module-level configuration objects. 
	 */
	public static abstract class ModuleConfiguration {
		/**
		 * preprocess always creates the code, data, heap and stack regions of a module.
		 */
		public MemoryRegion codeRegion;
		public MemoryRegion dataRegion;
		public MemoryRegion heapRegion;
		public MemoryRegion stackRegion;
		/**
		 * Stays null unless health monitoring is enabled and the module HM table names a callback.
		 */
		public MemoryRegion callbackStackRegion;
		public List<PartitionConfiguration> partitions;

		public Module module;
		
		public ModuleConfiguration(Module module) {
			this.module = module;
		}
	}
	
	/**
	 * The base class of all partition-level configuration objects. 
	 */
	public static abstract class PartitionConfiguration {
		public MemoryRegion codeRegion;
		public MemoryRegion dataRegion;
		public MemoryRegion dataImageRegion;
		public MemoryRegion heapRegion;
		public MemoryRegion stackRegion;
		/**
		 * Stays null when health monitoring is off or the partition declares no error handler
		 * name.
		 */
		public MemoryRegion errorHandlerStackRegion;
		/**
		 * Stays null when health monitoring is off or the partition health table names no
		 * callback.
		 */
		public MemoryRegion callbackStackRegion;

		/**
		 * Holds one region fewer than processes, placed between consecutive processes in list
		 * order.
		 */
		public List<MemoryRegion> gapRegions;
		public List<ProcessConfiguration> processes;
		public Partition partition;
		/**
		 * Predefined-system flag taken from the partition extension by preprocess.
		 */
		public boolean systemPartition;

		public PartitionConfiguration(Partition partition, boolean systemPartition) { 
			this.partition = partition;
			this.systemPartition = systemPartition;
		}
	}
	
	/**
	 * The base class of all process-level configuration objects. 
	 */
	public static abstract class ProcessConfiguration {
		public MemoryRegion stackRegion;
		
		public Process process;

		public ProcessConfiguration(Process process) { 
			this.process = process;
		}
	}
	
	/**
	 * Class representing a configuration memory region.
	 */
	public static abstract class MemoryRegion {
		/**
		 * Null until allocate or setAddress is called.
		 */
		private Long address = null;
		/**
		 * Required multiple for the start address; the default of 1 leaves any address unchanged.
		 */
		private int alignment = 1;
		/**
		 * Size stays null until it is set; allocate rounds it up to sizeAlignment and needs it to
		 * be set.
		 */
		private Long size = null;
		private int sizeAlignment = 1;
		
		public Long getAddress() {
			return address;
		}
		
		/**
		 * Formatted by toHex, which gives the text null when no address is set.
		 */
		public String getAddressHex() {
			return toHex(address);
		}
		
		public void setAddress(Long value) {
			this.address = value;
		}
		
		public int getAlignment() {
			return alignment;
		}

		public void setAlignment(int value) {
			this.alignment = value;
		}
		
		public Long getSize() {
			return size;
		}
		
		public String getSizeHex() {
			return toHex(size);
		}
		
		public void setSize(Long value) {
			this.size = value;
		}
		
		public int getSizeAlignment() {
			return sizeAlignment;
		}

		public void setSizeAlignment(int value) {
			this.sizeAlignment = value;
		}
		
		public void setAlignments(int alignment, int sizeAlignment) {
			this.alignment = alignment;
			this.sizeAlignment = sizeAlignment;
		}
		
		/**
		 * Hex text of address plus size. Both must be set, because the Long values are unboxed for
		 * the addition.
		 */
		public String getEndHex() {
			return toHex(address + size);
		}
		
		/**
		 * Rounds value up to the next multiple of alignment, and passes null through as null.
		 * Example: 0x1005 with alignment 0x10 gives 0x1010, while 0x1010 stays as it is.
		 */
		protected Long alignUp(Long value, long alignment) {
			if(value == null)
				return null;
			else if((value % alignment) != 0)
				value += alignment - (value % alignment);
			return value;
		}
		
		/**
		 * Produces upper-case hex padded with leading zeros to at least eight digits. Example:
		 * 4096 gives 0x00001000; wider values keep all their digits.
		 */
		protected String toHex(Long value) {
			if(value == null)
				return "null";
			String str = Long.toHexString(value).toUpperCase();
			while(str.length() < 8)
				str = '0' + str;
			return "0x" + str;
		}
		
		/**
		 * Places the region at the first address at or above the given one that meets alignment,
		 * rounds the size up to sizeAlignment, and returns the first address after the region, so
		 * calls can be chained to lay regions end to end. Example: address 0x1004, alignment
		 * 0x100, size 0x30 and size alignment 0x10 give start 0x1100 and return 0x1130.
		 */
		public long allocate(long address) {
			long newAddress = alignUp(address, alignment);
			this.address = newAddress;
			size = alignUp(size, sizeAlignment);
			return newAddress + size;
		}
	}
	
	/**
	 * Class representing an error identifier.
	 */	
	protected static class ErrorIdentifier {
		/**
		 * Each built-in identifier pairs an id with its suggested description, its suggested error
		 * code for process-level entries, and the system states where it may occur. Deadline
		 * missed is allowed only in the PROCESS state.
		 */
		public static final ErrorIdentifier DEADLINE_MISSED =
			new ErrorIdentifier(1, "Deadline missed", ErrorCode.DEADLINE_MISSED, 
				new SystemState[] {
					SystemState.PROCESS,
			});
		/**
		 * Application errors are allowed in every state except operating system.
		 */
		public static final ErrorIdentifier APPLICATION_ERROR =
			new ErrorIdentifier(2, "Application error", ErrorCode.APPLICATION_ERROR, 
				new SystemState[] {
					SystemState.MODULEDEFAULTPARTITION,
					SystemState.MODULEIDLEPARTITION,
					SystemState.MODULEHEALTHMONITORINGCALLBACK,
					SystemState.PARTITIONDEFAULTPROCESS,
					SystemState.PARTITIONIDLEPROCESS,
					SystemState.PARTITIONHEALTHMONITORINGCALLBACK,
					SystemState.PARTITIONERRORHANDLER,
					SystemState.PROCESS,
			});
		/**
		 * This identifier and the five after it are allowed in all nine system states.
		 */
		public static final ErrorIdentifier NUMERIC_ERROR =
			new ErrorIdentifier(3, "Numeric error", ErrorCode.NUMERIC_ERROR, 
				new SystemState[] {
					SystemState.MODULEHEALTHMONITORINGCALLBACK,
					SystemState.MODULEDEFAULTPARTITION,
					SystemState.MODULEIDLEPARTITION,
					SystemState.PARTITIONHEALTHMONITORINGCALLBACK,
					SystemState.PARTITIONERRORHANDLER,
					SystemState.PARTITIONDEFAULTPROCESS,
					SystemState.PARTITIONIDLEPROCESS,
					SystemState.PROCESS,
					SystemState.OPERATINGSYSTEM,
			});
		public static final ErrorIdentifier ILLEGAL_REQUEST =
			new ErrorIdentifier(4, "Illegal request", ErrorCode.ILLEGAL_REQUEST, 
				new SystemState[] {
					SystemState.MODULEHEALTHMONITORINGCALLBACK,
					SystemState.MODULEDEFAULTPARTITION,
					SystemState.MODULEIDLEPARTITION,
					SystemState.PARTITIONHEALTHMONITORINGCALLBACK,
					SystemState.PARTITIONERRORHANDLER,
					SystemState.PARTITIONDEFAULTPROCESS,
					SystemState.PARTITIONIDLEPROCESS,
					SystemState.PROCESS,
					SystemState.OPERATINGSYSTEM,
			});
		public static final ErrorIdentifier STACK_OVERFLOW =
			new ErrorIdentifier(5, "Stack overflow", ErrorCode.STACK_OVERFLOW, 
				new SystemState[] {
					SystemState.MODULEHEALTHMONITORINGCALLBACK,
					SystemState.MODULEDEFAULTPARTITION,
					SystemState.MODULEIDLEPARTITION,
					SystemState.PARTITIONHEALTHMONITORINGCALLBACK,
					SystemState.PARTITIONERRORHANDLER,
					SystemState.PARTITIONDEFAULTPROCESS,
					SystemState.PARTITIONIDLEPROCESS,
					SystemState.PROCESS,
					SystemState.OPERATINGSYSTEM,
			});
		public static final ErrorIdentifier MEMORY_VIOLATION =
			new ErrorIdentifier(6, "Memory violation", ErrorCode.MEMORY_VIOLATION, 
				new SystemState[] {
					SystemState.MODULEHEALTHMONITORINGCALLBACK,
					SystemState.MODULEDEFAULTPARTITION,
					SystemState.MODULEIDLEPARTITION,
					SystemState.PARTITIONHEALTHMONITORINGCALLBACK,
					SystemState.PARTITIONERRORHANDLER,
					SystemState.PARTITIONDEFAULTPROCESS,
					SystemState.PARTITIONIDLEPROCESS,
					SystemState.PROCESS,
					SystemState.OPERATINGSYSTEM,
			});
		public static final ErrorIdentifier HARDWARE_FAULT =
			new ErrorIdentifier(7, "Hardware fault", ErrorCode.HARDWARE_FAULT, 
				new SystemState[] {
					SystemState.MODULEHEALTHMONITORINGCALLBACK,
					SystemState.MODULEDEFAULTPARTITION,
					SystemState.MODULEIDLEPARTITION,
					SystemState.PARTITIONHEALTHMONITORINGCALLBACK,
					SystemState.PARTITIONERRORHANDLER,
					SystemState.PARTITIONDEFAULTPROCESS,
					SystemState.PARTITIONIDLEPROCESS,
					SystemState.PROCESS,
					SystemState.OPERATINGSYSTEM,
			});
		public static final ErrorIdentifier POWER_FAIL =
			new ErrorIdentifier(8, "Power fail", ErrorCode.POWER_FAIL, 
				new SystemState[] {
					SystemState.MODULEHEALTHMONITORINGCALLBACK,
					SystemState.MODULEDEFAULTPARTITION,
					SystemState.MODULEIDLEPARTITION,
					SystemState.PARTITIONHEALTHMONITORINGCALLBACK,
					SystemState.PARTITIONERRORHANDLER,
					SystemState.PARTITIONDEFAULTPROCESS,
					SystemState.PARTITIONIDLEPROCESS,
					SystemState.PROCESS,
					SystemState.OPERATINGSYSTEM,
			});
		
		private long id;
		private String description;
		private ErrorCode type;
		/**
		 * The constructor copies the array into a HashSet, so the validators test membership with
		 * set lookups.
		 */
		private Set<SystemState> levels; 
		
		/**
		 * The constructor is protected, so identifiers beyond the eight constants can only be
		 * created in a subclass or this package; they can then be passed to initialize.
		 */
		protected ErrorIdentifier(long id, String description, ErrorCode type, SystemState[] levels) {
			this.id = id;
			this.description = description;
			this.type = type;
			this.levels = new HashSet<SystemState>(Arrays.asList(levels));
		}
		
		public long getId() {
			return id;
		}
		
		public String getDescription() {
			return description;
		}
		
		public ErrorCode getType() {
			return type;
		}
		
		public Set<SystemState> getLevels() {
			return levels;
		}
		
		/**
		 * Static table shared by all preprocessors; it is set by initialize, or lazily by getAll
		 * when still null.
		 */
		private static ErrorIdentifier[] allIdentifiers = null;
		
		/**
		 * Rebuilds the table as the eight built-in identifiers followed by the given extra ones,
		 * replacing any earlier table. The outer constructor calls it with no extras.
		 */
		public static void initialize(ErrorIdentifier[] moduleErrors) {
			List<ErrorIdentifier> list = new LinkedList<ErrorIdentifier>();
			list.add(DEADLINE_MISSED);
			list.add(APPLICATION_ERROR);
			list.add(NUMERIC_ERROR);
			list.add(ILLEGAL_REQUEST);
			list.add(STACK_OVERFLOW);
			list.add(MEMORY_VIOLATION);
			list.add(HARDWARE_FAULT);
			list.add(POWER_FAIL);
			for(int i = 0; i < moduleErrors.length; i++)
				list.add(moduleErrors[i]);
			allIdentifiers = list.toArray(new ErrorIdentifier[0]);
		}
		
		/**
		 * Lazily builds the built-in table on first use, so lookups work even before any
		 * preprocessor is constructed.
		 */
		public static ErrorIdentifier[] getAll() {
			if(allIdentifiers != null)
				return allIdentifiers;
			initialize(new ErrorIdentifier[0]);
			return allIdentifiers;
		}
		
		/**
		 * Linear search by id over the current table. The first match wins, and an unknown id
		 * gives null, which each validator turns into an error.
		 */
		public static ErrorIdentifier getById(long id) {
			ErrorIdentifier[] allIdentifiers = getAll();
			for(int i = 0; i < allIdentifiers.length; i++)
				if(id == allIdentifiers[i].getId())
					return allIdentifiers[i];
			return null;
		}
	}

	/**
	 * An enumeration type for BRABELIO system error handling states.
	 */
	protected enum SystemState {
		/**
		 * Ids 1 to 9 are the values configuration tables use to name system states; the
		 * descriptions are the suggested texts compared in remarks.
		 */
		MODULEHEALTHMONITORINGCALLBACK(1, "Module HM callback"),
		MODULEDEFAULTPARTITION(2, "Module default partition"),
		MODULEIDLEPARTITION(3, "Module idle partition"),
		PARTITIONHEALTHMONITORINGCALLBACK(4, "Partition HM callback"),
		PARTITIONERRORHANDLER(5, "Partition error handler"),
		PARTITIONDEFAULTPROCESS(6, "Partition default process"),
		PARTITIONIDLEPROCESS(7, "Partition idle process"),
		PROCESS(8, "Process"),
		OPERATINGSYSTEM(9, "Operating system");
		
		private long id;
		private String description;
		
		SystemState(long id, String description) {
			this.id = id;
			this.description = description;
		}
		
		public long getId() {
			return this.id;
		}
		
		public String getDescription() {
			return this.description;
		}
		
		/**
		 * Linear lookup that returns null for any id outside 1 to 9. The placeholder -1 is skipped
		 * by the validators before this is called.
		 */
		public static SystemState fromId(long id) {
			SystemState[] values = SystemState.values();
			for(int i = 0; i < values.length; i++)
				if(id == values[i].getId())
					return values[i];
			return null;
		}
		
		/**
		 * Partition-level handling is allowed in the five states from partition error handler
		 * through operating system, and process-level handling in the default process, idle
		 * process and process states.
		 */
		private static Set<SystemState> partitionLevels = new HashSet<SystemState>(); 
		private static Set<SystemState> processLevels = new HashSet<SystemState>();
		
		static {
			partitionLevels.add(PARTITIONERRORHANDLER);
			partitionLevels.add(PARTITIONDEFAULTPROCESS);
			partitionLevels.add(PARTITIONIDLEPROCESS);
			partitionLevels.add(PROCESS);
			partitionLevels.add(OPERATINGSYSTEM);

			processLevels.add(PARTITIONDEFAULTPROCESS);
			processLevels.add(PARTITIONIDLEPROCESS);
			processLevels.add(PROCESS);
		}
		
		/**
		 * Returns the shared mutable set itself, not a copy, so callers must not change it.
		 */
		public static Set<SystemState> getPartitionLevels() {
			return partitionLevels;
		}
		
		public static Set<SystemState> getProcessLevels() {
			return processLevels;
		}
	}
}
