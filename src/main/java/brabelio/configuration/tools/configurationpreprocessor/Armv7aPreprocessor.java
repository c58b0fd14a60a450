package brabelio.configuration.tools.configurationpreprocessor;

import brabelio.configuration.Configuration;
import brabelio.configuration.parser.PartitionMemoryEntry;
import brabelio.configuration.parser.PartitionHealthMonitoringAttributes;
import brabelio.configuration.parser.CoreExtension;
import brabelio.configuration.parser.Channel;
import brabelio.configuration.parser.PartitionAttributes;
import brabelio.configuration.parser.PartitionHealthMonitoring;
import brabelio.configuration.parser.ModuleExtension;
import brabelio.configuration.parser.ConnectionTable;
import brabelio.configuration.parser.Process;
import brabelio.configuration.parser.DestinationEndpoint;
import brabelio.configuration.parser.MemoryRequirement;
import brabelio.configuration.parser.PortSource;
import brabelio.configuration.parser.SystemMemoryExtension;
import brabelio.configuration.parser.ModuleMemoryExtension;
import brabelio.configuration.parser.Module;
import brabelio.configuration.parser.Partition;
import brabelio.configuration.parserresources.SizedValue;
import brabelio.configuration.tools.MemoryDefinitions.MemoryType;
import brabelio.configuration.tools.MemoryDefinitions.MemoryAccess;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract; the subclass must supply the create* factories, and each must return the matching
 * Layout type here, because the results are cast to SystemLayout, ModuleLayout, PartitionLayout
 * and ProcessLayout without a check.
 */
public abstract class Armv7aPreprocessor extends ConfigurationPreprocessor {
	
	/** Module configuration holding the ARMV7A translation table regions. */
	public abstract static class ModuleLayout extends ModuleConfiguration {
		public ModuleLayout(Module module) { super(module); }

		/** Auxiliary memory region. */
		public MemoryRegion spareModuleRegion;

		/** First-level translation table region. */
		public MemoryRegion flTranslationTable;

		/** Second-level translation table region. */
		public MemoryRegion slTranslationTable;
	}

	/** Partition configuration for ARMV7A. */
	public abstract static class PartitionLayout extends PartitionConfiguration {
		public PartitionLayout(Partition partition, boolean systemPartition) { super(partition, systemPartition); }
	}

	/** Process configuration for ARMV7A. */
	public abstract static class ProcessLayout extends ProcessConfiguration {
		public ProcessLayout(Process process) { super(process); }
	}

	/** System configuration holding the RAM information and the system memory regions. */
	public abstract static class SystemLayout extends SystemConfiguration {

		/** The base address of the system RAM. */
		public java.lang.Long baseAddress = null;

		/** The size of the system RAM. */
		public java.lang.Long size = null;

		/** Auxiliary memory region. */
		public MemoryRegion auxiliaryRegion;

		/** System boot region. */
		public MemoryRegion bootRegion;

		/** Spare region placed after the code and data regions. */
		public MemoryRegion sharedRegion;

		/** Spare region placed before the heap regions. */
		public MemoryRegion reservedRegion;
	}
	public abstract static class PlainMemoryRegion extends MemoryRegion {}

	/** Translation fault error identifier. */
	public static final ErrorIdentifier translationFault = new ErrorIdentifier(100L, "Translation fault", null, new SystemState[] { SystemState.MODULEHEALTHMONITORINGCALLBACK, SystemState.MODULEDEFAULTPARTITION, SystemState.MODULEIDLEPARTITION, SystemState.PARTITIONHEALTHMONITORINGCALLBACK, SystemState.PARTITIONERRORHANDLER, SystemState.PARTITIONDEFAULTPROCESS, SystemState.PARTITIONIDLEPROCESS, SystemState.PROCESS, SystemState.OPERATINGSYSTEM });

	/** Memory alignment fault error identifier. */
	public static final ErrorIdentifier memoryAlignmentFault = new ErrorIdentifier(101L, "Memory alignment fault", null, new SystemState[] { SystemState.MODULEHEALTHMONITORINGCALLBACK, SystemState.MODULEDEFAULTPARTITION, SystemState.MODULEIDLEPARTITION, SystemState.PARTITIONHEALTHMONITORINGCALLBACK, SystemState.PARTITIONERRORHANDLER, SystemState.PARTITIONDEFAULTPROCESS, SystemState.PARTITIONIDLEPROCESS, SystemState.PROCESS, SystemState.OPERATINGSYSTEM });

	/** Memory access fault error identifier. */
	public static final ErrorIdentifier memoryAccessFault = new ErrorIdentifier(102L, "Memory access fault", null, new SystemState[] { SystemState.MODULEHEALTHMONITORINGCALLBACK, SystemState.MODULEDEFAULTPARTITION, SystemState.MODULEIDLEPARTITION, SystemState.PARTITIONHEALTHMONITORINGCALLBACK, SystemState.PARTITIONERRORHANDLER, SystemState.PARTITIONDEFAULTPROCESS, SystemState.PARTITIONIDLEPROCESS, SystemState.PROCESS, SystemState.OPERATINGSYSTEM });

	/** Cache fault error identifier. */
	public static final ErrorIdentifier cacheFault = new ErrorIdentifier(103L, "Cache fault", null, new SystemState[] { SystemState.MODULEHEALTHMONITORINGCALLBACK, SystemState.MODULEDEFAULTPARTITION, SystemState.MODULEIDLEPARTITION, SystemState.PARTITIONHEALTHMONITORINGCALLBACK, SystemState.PARTITIONERRORHANDLER, SystemState.PARTITIONDEFAULTPROCESS, SystemState.PARTITIONIDLEPROCESS, SystemState.PROCESS, SystemState.OPERATINGSYSTEM });

	/** Undefined instruction error identifier. */
	public static final ErrorIdentifier undefinedInstructionFault = new ErrorIdentifier(104L, "Undefined instruction", null, new SystemState[] { SystemState.MODULEHEALTHMONITORINGCALLBACK, SystemState.MODULEDEFAULTPARTITION, SystemState.MODULEIDLEPARTITION, SystemState.PARTITIONHEALTHMONITORINGCALLBACK, SystemState.PARTITIONERRORHANDLER, SystemState.PARTITIONDEFAULTPROCESS, SystemState.PARTITIONIDLEPROCESS, SystemState.PROCESS, SystemState.OPERATINGSYSTEM });

	/** The base address of the system RAM. */
	private java.lang.Long ramBase = null;

	/** The size of the system RAM. */
	private java.lang.Long ramSize = null;

	/**
	 * Registers identifiers 100 to 104. Each may be raised in any of the listed system states.
	 */
	public Armv7aPreprocessor() {
        /* Print debugging information */
        if (isDebug()) System.out.println("Initializing configuration preprocessor for ARMV7A...");
		
		/** Initialize identifiers. */
		ErrorIdentifier.initialize(new ErrorIdentifier[] { translationFault, memoryAlignmentFault, memoryAccessFault, cacheFault, undefinedInstructionFault });
	}

	/** Validate the partition memory parsed information. */
	@Override
	protected void validatePartitionMemory(PartitionMemoryEntry partitionMemory) throws java.lang.Throwable {
		// The base checks run first, then the ARMV7A rules.
		super.validatePartitionMemory(partitionMemory);

		/** Select the corresponding partition name. */
		if (!partitionNames.containsKey(partitionMemory.C()))
			throw new java.lang.Exception("ERROR: [@PartitionMemory,PartitionIdentifier=" + partitionMemory.C().A() + "] Partition memory entry declared for non-existing partition");
		String partitionName = partitionNames.get(partitionMemory.C());

		/* Print debugging information */
		if (isDebug()) System.out.println("Validating " + partitionName + " partition memory for ARMV7A...");

		/** Check the partition name used by the entry, if any. */
		if (partitionName != null) {
			if (partitionMemory.D() == null)
				System.out.println("REMARK: [@PartitionMemory,PartitionIdentifier=" + partitionMemory.C().A() + "] The partition name '" + partitionName + "' is not being used");
			else if (!partitionName.equals(partitionMemory.D()))
				System.out.println("REMARK: [@PartitionMemory,PartitionIdentifier=" + partitionMemory.C().A() + "] The correct partition name '" + partitionName + "' (same as in partition definition) is not being used");
		} else if (partitionMemory.D() != null)
			System.out.println("REMARK: [@PartitionMemory,PartitionIdentifier=" + partitionMemory.C().A() + "] A partition name is being used, but a partition name is not declared in the partition definition");

		/** Track which memory requirement types were found. */
		boolean codeFound = false, dataFound = false, heapFound = false;

		/** Iterate over all memory requirements entries. */
		for (MemoryRequirement memoryRequirement : partitionMemory.A()) {

			/** Retrieve the memory type. */
			MemoryType memoryType = null;
			// valueOf throws for an unknown name and for null. Both are swallowed so they report
			// as an unknown type.
			try { memoryType = MemoryType.valueOf(memoryRequirement.B()); } catch (java.lang.Throwable cause) {}
			if (memoryType == null)
				throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] Memory requirements have unknown type");

			/** Retrieve the memory access. */
			MemoryAccess memoryAccess = null;
			// As with the type, an unknown or missing access name becomes the error below.
			try { memoryAccess = MemoryAccess.valueOf(memoryRequirement.E()); } catch (java.lang.Throwable cause) {}
			if (memoryAccess == null)
				throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] Memory requirements have unknown access");

			/* Print debugging information */
			if (isDebug()) System.out.println("Validating " + partitionName + " partition " + memoryType + " memory...");

			/** Validate the memory requirements according to the designated memory type. */
			if (MemoryType.CODE.equals(memoryType)) {
				if (!MemoryAccess.READ_ONLY.equals(memoryAccess))
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] Memory requirements of type CODE must have READ_ONLY access");
				// ioPartitionName is the receiver, so a partition without a name (null) is simply
				// not the I/O partition.
				if (ioPartitionName.equals(partitionName)) {
					// The I/O system partition needs at least 8192 bytes. The 4 KB size alignment
					// is checked later, so 10000 bytes passes here and then fails alignment.
					if (memoryRequirement.A().A() < 8L * 1024L)
						throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] Memory requirements of type CODE for the I/O system partition must have size equal or bigger than 8KB");
				}
				// A duplicate is rejected when it is seen the second time; a missing type is
				// caught after the loop.
				if (codeFound)
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] There must be exactly one memory requirements of type CODE");
				codeFound = true;
			} else if (MemoryType.DATA.equals(memoryType)) {
				if (!MemoryAccess.READ_WRITE.equals(memoryAccess))
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] Memory requirements of type DATA must have READ_WRITE access");
				if (ioPartitionName.equals(partitionName)) {
					if (memoryRequirement.A().A() < 8L * 1024L)
						throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] Memory requirements of type DATA for the I/O system partition must have size equal or bigger than 8KB");
				}
				if (dataFound)
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] There must be exactly one memory requirements of type DATA");
				dataFound = true;
			} else if (MemoryType.HEAP.equals(memoryType)) {
				if (!MemoryAccess.READ_WRITE.equals(memoryAccess))
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] Memory requirements of type HEAP must have READ_WRITE access");
				if (ioPartitionName.equals(partitionName)) {
					// The I/O partition heap needs at least 768 KB, which is 786432 bytes.
					if (memoryRequirement.A().A() < 768L * 1024L)
						throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] Memory requirements of type HEAP for the I/O system partition must have size equal or bigger than 768KB");
				}
				if (heapFound)
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] There must be exactly one memory requirements of type HEAP");
				heapFound = true;
			} else
				throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] Memory requirements have unknown access type");

			/** Validate the physical address of the memory requirements. */
			if (memoryRequirement.D() != null) {
				// Example: 0x80001000 passes the 4096-byte alignment, while 0x80001800 does not.
				if ((memoryRequirement.D().A() % (4L * 1024L)) != 0)
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] Physical address must be aligned to " + (4 * 1024) + " bytes");
				System.out.println("REMARK: [@PartitionMemory,PartitionIdentifier=" + partitionMemory.C().A() + "] The use of physical addresses is discouraged once it can lead to undesired behavior");
			}

			/** Validate the size of the memory requirements. */
			if ((memoryRequirement.A().A() % (4L * 1024L)) != 0)
				throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] Size must be aligned to " + (4 * 1024) + " bytes");
		}

		/** There must be exactly one of each type of memory requirements. */
		if (!codeFound || !dataFound || !heapFound)
			throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.C().A() + "] There must be exactly one of each CODE, DATA and HEAP memory requirements");
	}

	/** Validate the memory location range. */
	private void checkRamRegion(long memoryBase, long memorySize, String memoryName, String regionName, SizedValue regionAddress, SizedValue regionSize, int addressAlignment, int sizeAlignment) throws java.lang.Throwable {

		/** Validate the physical address of the region. */
		if (regionAddress != null) {
			// The start must lie within base to base plus size.
			if ((regionAddress.A() < memoryBase) || (regionAddress.A() > memoryBase + memorySize))
				throw new java.lang.Exception("ERROR: [@ModExt] " + regionName + " region address range must be contained in the " + memoryName + " memory address range (start address test fails)");
			// The end is address plus size. Example: with base 0x80000000 and size 0x10000000, a
			// region at 0x8FFFF000 of 0x1000 bytes ends exactly at the limit and passes, while
			// 0x2000 bytes fails.
			if ((regionAddress.A() + regionSize.A() < memoryBase) || (regionAddress.A() + regionSize.A() > memoryBase + memorySize))
				throw new java.lang.Exception("ERROR: [@ModExt] " + regionName + " region address range must be contained in the " + memoryName + " memory address range (end address test fails)");
			if ((regionAddress.A() % addressAlignment) != 0)
				throw new java.lang.Exception("ERROR: [@ModExt] " + regionName + " region physical address must be aligned to " + addressAlignment + " bytes");
			System.out.println("REMARK: [@ModExt] " + regionName + " region physical address use is discouraged once it can lead to undesired behavior");

		}

		/** Validate the size of the region. */
		if (regionSize.A() > memorySize)
			throw new java.lang.Exception("ERROR: [@ModExt] " + regionName + " region size must be smaller than the " + memoryName + " memory size");
		if ((regionSize.A() % sizeAlignment) != 0)
			throw new java.lang.Exception("ERROR: [@ModExt] " + regionName + " region size must be aligned to " + sizeAlignment + " bytes");
	}

	/** Validate a source pseudo partition. */
	@Override
	protected void validatePseudoPartitionSource(ConnectionTable connectionTable, Channel channel, PortSource portSource) throws java.lang.Throwable {
		super.validatePseudoPartitionSource(connectionTable, channel, portSource);

		/* Verify if the full source physical address was provided. */
		if (portSource.A() == null)
			throw new java.lang.Exception("ERROR: [@ConnectionTable/Channel/Source/PseudoPartition,ChannelIdentifier=" + channel.B().A() + "] Source pseudo partitions should have a physical address declared");
		// The message gives the expected form, a two-byte value appended to the module network
		// address; 0x1111 stands for port 4369.
		if (portSource.A().A(2) == null)
			throw new java.lang.Exception("ERROR: [@ConnectionTable/Channel/Source/PseudoPartition,ChannelIdentifier=" + channel.B().A() + "] Source pseudo partitions should have a physical address declared in the format 0x1111 (for UDP port 4369), which is appended to the module network physical address to form the full physical address");

		/* Verify if a partition source procedure was provided. */
		if (portSource.C() != null)
			throw new java.lang.Exception("ERROR: [@ConnectionTable/Channel/Source/PseudoPartition,ChannelIdentifier=" + channel.B().A() + "] Source pseudo partitions should not have a procedure declared");
	}

	/** Validate a destination pseudo partition. */
	@Override
	protected void validatePseudoPartitionDestination(ConnectionTable connectionTable, Channel channel, DestinationEndpoint portDestination) throws java.lang.Throwable {
		super.validatePseudoPartitionDestination(connectionTable, channel, portDestination);

		/* Verify if the full destination physical address was provided. */
		if (portDestination.A() == null)
			throw new java.lang.Exception("ERROR: [@ConnectionTable/Channel/Destination/PseudoPartition,ChannelIdentifier=" + channel.B().A() + "] Destination pseudo partitions should have a physical address declared");
		// The message gives the expected form: 12 bytes made of a 6-byte MAC, a 4-byte IP and a
		// 2-byte UDP port.
		if (portDestination.A().A(12) == null)
			throw new java.lang.Exception("ERROR: [@ConnectionTable/Channel/Destination/PseudoPartition,ChannelIdentifier=" + channel.B().A() + "] Destination pseudo partitions should have a physical address declared in the format 0x000000000000111111112222 (for MAC address 00:00:00:00:00:00, IP address 17.17.17.17 and UDP port 8738)");

		/* Verify if a partition destination procedure was provided. */
		if (portDestination.C() != null)
			throw new java.lang.Exception("ERROR: [@ConnectionTable/Channel/Destination/PseudoPartition,ChannelIdentifier=" + channel.B().A() + "] Destination pseudo partitions should not have a procedure declared");
	}

	/** Parse and verify the system memory parsed information. */
	private void initSystemRam(SystemMemoryExtension systemMemory) throws java.lang.Throwable {

		/** Detect a malformed configuration and initialize the local RAM memory information. */
		if ((ramBase != null) || (ramSize != null))
			throw new java.lang.Exception("ERROR: [@ModExt] System RAM memory information is (unexpectedly) already defined");
		// B() holds the RAM base and A() holds the RAM size.
		ramBase	= systemMemory.B().A();
		ramSize	= systemMemory.A().A();

		/** Verify the various memory regions and their boundaries. */
		checkRamRegion(ramBase, ramSize, "RAM", "System boot", systemMemory.I(), systemMemory.F(), (4 * 1024), (4 * 1024));
		// Boot, code and data are each given as an (address, size) pair: I/F, H/E and C/D,
		// respectively.
		checkRamRegion(ramBase, ramSize, "RAM", "System code", systemMemory.H(), systemMemory.E(), (4 * 1024), (4 * 1024));
		checkRamRegion(ramBase, ramSize, "RAM", "System data", systemMemory.C(), systemMemory.D(), (4 * 1024), (4 * 1024));
	}

	/** Validate the module memory parsed information. */
	private void validateModuleMemory(ModuleMemoryExtension moduleMemory) throws java.lang.Throwable {

		/** Validate that the system RAM memory information was defined. */
		if ((ramBase == null) || (ramSize == null))
			throw new java.lang.Exception("ERROR: [@ModExt] System RAM memory information not defined");

		/** Verify the various memory regions and their boundaries. */
		checkRamRegion(ramBase, ramSize, "RAM", "Module stack", moduleMemory.E(), moduleMemory.G(), (4 * 1024), (4 * 1024));
		// The stack must be exactly 16384 bytes; any other size is rejected even if it is aligned
		// and in range.
		if (moduleMemory.G().A() != 4 * 4 * 1024)
			throw new java.lang.Exception("ERROR: [@ModExt] Module stack region size must be fixed at " + (4 * 4 * 1024) + " bytes (" + ((4 * 4 * 1024) / 1024) + "KB)");
		checkRamRegion(ramBase, ramSize, "RAM", "Module code", moduleMemory.J(), moduleMemory.C(), (4 * 1024), (4 * 1024));
		checkRamRegion(ramBase, ramSize, "RAM", "Module data", moduleMemory.B(), moduleMemory.I(), (4 * 1024), (4 * 1024));
		checkRamRegion(ramBase, ramSize, "RAM", "Module heap", moduleMemory.A(), moduleMemory.F(), (4 * 1024), (4 * 1024));
		// The first-level table needs 16 KB alignment for both address and size; the other regions
		// need 4 KB.
		checkRamRegion(ramBase, ramSize, "RAM", "Module FL translation table", moduleMemory.K(), moduleMemory.H(), 16 * 1024, 16 * 1024);
		checkRamRegion(ramBase, ramSize, "RAM", "Module SL translation table", moduleMemory.D(), moduleMemory.M(), (4 * 1024), (4 * 1024));
	}

	/** Validate the ARMV7A extended module information. */
	@Override
	public void validateConfiguration(Configuration configuration) throws java.lang.Throwable {
		// The base validation runs before the ARMV7A-specific checks.
		super.validateConfiguration(configuration);

		/* Print debugging information */
		if (isDebug()) System.out.println("Validating extended information for ARMV7A...");
		for (int moduleId = 0; moduleId < configuration.A(); moduleId++) {

			/* Print debugging information */
			if (isDebug()) System.out.println("Validating extended information for ARMV7A for module at Core #" + moduleId + "...");

			/** Retrieve the current module. */
			Module module = (Module) configuration.B().get(moduleId);

			/** Validate the system memory information. */
			if (moduleId == 0) {
				// Only module 0 carries the system-level extension, and it must have exactly one.
				if (module.L().size() != 1)
					throw new java.lang.Exception("ERROR: Exactly one system-level module extended information for ARMV7A entry must be supplied");
				SystemMemoryExtension systemMemory = (SystemMemoryExtension) module.L().get(0);
				initSystemRam(systemMemory);
			} else {
				// Every other module must carry none.
				if (module.L().size() != 0)
					throw new java.lang.Exception("ERROR: No system-level module extended information for ARMV7A entry should be supplied for all but the first module");		
			}

			/** Validate the module memory information. */
			if (module.J().size() != 1)
				throw new java.lang.Exception("ERROR: Exactly one module-level module extended information for ARMV7A entry must be supplied");
			ModuleMemoryExtension moduleMemory = (ModuleMemoryExtension) module.J().get(0);
			validateModuleMemory(moduleMemory);
		}
	}

	/** Preprocess the configuration for ARMV7A. */
	@Override
	public void preprocessConfiguration(Configuration configuration) throws java.lang.Throwable {

        /* Print debugging information */
        if (isDebug()) System.out.println("Preprocessing configuration for ARMV7A...");

		/** Create the system configuration. */
        if (isDebug()) System.out.println("Creating system configuration...");
		SystemLayout systemConfiguration = (SystemLayout) createSystemConfiguration();
		// This relies on validateConfiguration having run, which guarantees exactly one system
		// extension on module 0.
		SystemMemoryExtension systemMemory = (SystemMemoryExtension) ((Module) configuration.B().get(0)).L().get(0);

		/* Print debugging information */
        if (isDebug()) System.out.println("Setting up system configuration memory...");

		/** Setup the system location context. */
		systemConfiguration.baseAddress = systemMemory.B().A();
		// This size bounds the allocation check at the end of this method.
		systemConfiguration.size = systemMemory.A().A();

		/* Print debugging information */
        if (isDebug()) System.out.println("Creating system configuration memory regions...");

		/** Integrate boot region information. */
		systemConfiguration.bootRegion = createMemoryRegion();
		// The physical address stays null when none is declared; the size is always required.
		systemConfiguration.bootRegion.C(systemMemory.I() != null ? systemMemory.I().A() : null);
		systemConfiguration.bootRegion.B(systemMemory.F().A());
		systemConfiguration.bootRegion.A(4096, 4096);

		/** Integrate system code region information. */
		systemConfiguration.sharedMemory = createMemoryRegion();
		systemConfiguration.sharedMemory.C(systemMemory.H() != null ? systemMemory.H().A() : null);
		systemConfiguration.sharedMemory.B(systemMemory.E().A());
		systemConfiguration.sharedMemory.A(4096, 4096);

		/** Integrate system data region information. */
		systemConfiguration.kernelMemory = createMemoryRegion();
		systemConfiguration.kernelMemory.C(systemMemory.C() != null ? systemMemory.C().A() : null);
		systemConfiguration.kernelMemory.B(systemMemory.D().A());
		systemConfiguration.kernelMemory.A(4096, 4096);

		/** Integrate modules information. */
		systemConfiguration.modules = new LinkedList<ModuleConfiguration>();
		for (int moduleId = 0; moduleId < configuration.A(); moduleId++) {

			/* Print debugging information */
			if (isDebug()) System.out.println("Preprocessing module at Core #" + moduleId + "...");

			/** Retrieve the current module. */
			Module module = (Module) configuration.B().get(moduleId);
			// validateConfiguration guarantees exactly one module memory extension per module.
			ModuleMemoryExtension moduleMemory = (ModuleMemoryExtension) module.J().get(0);
			ModuleExtension moduleMemoryExtension = !module.B().isEmpty() ? (ModuleExtension) module.B().get(0) : null;
			CoreExtension moduleCoreExtension = moduleMemoryExtension != null ? (!moduleMemoryExtension.C().isEmpty() ? (CoreExtension) moduleMemoryExtension.C().get(0) : null) : null;

			/** Multiplier applied to the declared stack sizes. */
			final int idlePartitionFactor = 4;

			/* Print debugging information */
			if (isDebug()) System.out.println("Creating module configuration...");

			/** Create the module configuration. */
			ModuleLayout moduleConfiguration = (ModuleLayout) createModuleConfiguration(module);

			/* Print debugging information */
			if (isDebug()) System.out.println("Creating module configuration memory regions...");

			/** Integrate module stack information. */
			moduleConfiguration.stackMemory = createMemoryRegion();
			moduleConfiguration.stackMemory.C(moduleMemory.E() != null ? moduleMemory.E().A() : null);
			moduleConfiguration.stackMemory.B(moduleMemory.G().A());
			moduleConfiguration.stackMemory.A(4096, 4096);

			/** Integrate module code information. */
			moduleConfiguration.codeMemory = createMemoryRegion();
			moduleConfiguration.codeMemory.C(moduleMemory.J() != null ? moduleMemory.J().A() : null);
			moduleConfiguration.codeMemory.B(moduleMemory.C().A());
			moduleConfiguration.codeMemory.A(4096, 4096);

			/** Integrate module data information. */
			moduleConfiguration.dataMemory = createMemoryRegion();
			moduleConfiguration.dataMemory.C(moduleMemory.B() != null ? moduleMemory.B().A() : null);
			moduleConfiguration.dataMemory.B(moduleMemory.I().A());
			moduleConfiguration.dataMemory.A(4096, 4096);

			/** Integrate module heap information. */
			moduleConfiguration.heapMemory = createMemoryRegion();
			moduleConfiguration.heapMemory.C(moduleMemory.A() != null ? moduleMemory.A().A() : null);
			moduleConfiguration.heapMemory.B(moduleMemory.F().A());
			moduleConfiguration.heapMemory.A(4096, 4096);

			/** Integrate module first-level translation table information. */
			moduleConfiguration.flTranslationTable = createMemoryRegion();
			moduleConfiguration.flTranslationTable.C(moduleMemory.K() != null ? moduleMemory.K().A() : null);
			moduleConfiguration.flTranslationTable.B(moduleMemory.H().A());
			// This 16 KB pair matches the 16 KB address and size alignment enforced for this table
			// in validateModuleMemory.
			moduleConfiguration.flTranslationTable.A(16 * 1024, 16 * 1024);

			/** Integrate module second-level translation table information. */
			moduleConfiguration.slTranslationTable = createMemoryRegion();
			moduleConfiguration.slTranslationTable.C(moduleMemory.D() != null ? moduleMemory.D().A() : null);
			moduleConfiguration.slTranslationTable.B(moduleMemory.M().A());
			moduleConfiguration.slTranslationTable.A(4096, 4096);

			/** Integrate the module-level stack region, if declared. */
			if (!healthMonitoringDisabled) {
				if ((moduleMemoryExtension != null) && (moduleMemoryExtension.E() != null)) {
					moduleConfiguration.extraMemory = createMemoryRegion();
					moduleConfiguration.extraMemory.C(null);
					// The region is gated by the module extension's E(), but its size comes from
					// the core extension's A().
					moduleConfiguration.extraMemory.B(moduleCoreExtension != null ? (moduleCoreExtension.A() != null ? moduleCoreExtension.A().A() * idlePartitionFactor : (long) (moduleIdleTimeout * idlePartitionFactor)) : moduleIdleTimeout * idlePartitionFactor);
					moduleConfiguration.extraMemory.A(4096, 4096);
				}
			}

			/** Integrate spare system region information. */
			systemConfiguration.sharedRegion = createMemoryRegion();
			systemConfiguration.sharedRegion.C(null);
			systemConfiguration.sharedRegion.B(4096L);
			systemConfiguration.sharedRegion.A(4096, 4096);

			/** Integrate spare system region information. */
			systemConfiguration.reservedRegion = createMemoryRegion();
			systemConfiguration.reservedRegion.C(null);
			systemConfiguration.reservedRegion.B(4096L);
			systemConfiguration.reservedRegion.A(4096, 4096);

			/** Integrate partition information. */
			moduleConfiguration.partitions = new LinkedList<PartitionConfiguration>();
			for (Partition partition : module.O()) {
				PartitionMemoryEntry partitionMemory = module.A(partition.B());
				PartitionAttributes partitionAttributes = !partition.G().isEmpty() ? (PartitionAttributes) partition.G().get(0) : null;
				PartitionHealthMonitoring partitionHealthMonitoringEntry = module.D(partition.B());
				PartitionHealthMonitoringAttributes partitionHealthMonitoring = partitionHealthMonitoringEntry != null ? (!partitionHealthMonitoringEntry.D().isEmpty() ? (PartitionHealthMonitoringAttributes) partitionHealthMonitoringEntry.D().get(0) : null) : null;
				boolean systemPartition = partitionAttributes != null ? (Boolean.TRUE.equals(partitionAttributes.K())) : false;

				/* Print debugging information */
				if (isDebug()) System.out.println("Creating " + getPartitionNameOf(partition) + " partition configuration...");

				/** Create the partition configuration. */
				PartitionLayout partitionConfiguration = (PartitionLayout) createPartitionConfiguration(partition, systemPartition);

				/* Print debugging information */
				if (isDebug()) System.out.println("Creating " + getPartitionNameOf(partition) + " partition configuration memory regions...");

				/** Integrate memory information. */
				for (MemoryRequirement memoryRequirement : partitionMemory.A()) {
					MemoryType memoryType = null;
					// Unknown type names are ignored here because validatePartitionMemory already
					// rejected them.
					try { memoryType = MemoryType.valueOf(memoryRequirement.B()); } catch (java.lang.Throwable cause) {}
					if (MemoryType.CODE.equals(memoryType)) {
						partitionConfiguration.systemMemory = createMemoryRegion();
						partitionConfiguration.systemMemory.C(memoryRequirement.D() != null ? memoryRequirement.D().A() : null);
						partitionConfiguration.systemMemory.B(memoryRequirement.A().A());
						partitionConfiguration.systemMemory.A(4096, 4096);
					} else if (MemoryType.DATA.equals(memoryType)) {
						partitionConfiguration.portMemory = createMemoryRegion();
						partitionConfiguration.portMemory.C(memoryRequirement.D() != null ? memoryRequirement.D().A() : null);
						partitionConfiguration.portMemory.B(memoryRequirement.A().A());
						partitionConfiguration.portMemory.A(4096, 4096);
						// A DATA requirement yields two regions of the same size. The second has
						// no physical address and is placed at the very end of the layout, so DATA
						// counts twice toward RAM. For example, 64 KB of DATA consumes 128 KB.
						partitionConfiguration.ioMemory = createMemoryRegion();
						partitionConfiguration.ioMemory.C(null);
						partitionConfiguration.ioMemory.B(memoryRequirement.A().A());
						partitionConfiguration.ioMemory.A(4096, 4096);
					} else if (MemoryType.HEAP.equals(memoryType)) {
						partitionConfiguration.errorMemory = createMemoryRegion();
						partitionConfiguration.errorMemory.C(memoryRequirement.D() != null ? memoryRequirement.D().A() : null);
						partitionConfiguration.errorMemory.B(memoryRequirement.A().A());
						partitionConfiguration.errorMemory.A(4096, 4096);
					}
				}

				/** Integrate partition stack information. */
				partitionConfiguration.healthMemory = createMemoryRegion();
				partitionConfiguration.healthMemory.C(null);
				partitionConfiguration.healthMemory.B(partitionAttributes != null ? (partitionAttributes.A() != null ? partitionAttributes.A().A() * idlePartitionFactor : (long) (moduleIdleTimeout * idlePartitionFactor)) : moduleIdleTimeout * idlePartitionFactor);
				partitionConfiguration.healthMemory.A(4096, 4096);

				/** Integrate the optional partition stack regions. */
				if (!healthMonitoringDisabled) {
					if ((partitionAttributes != null) && (partitionAttributes.G() != null)) {
						partitionConfiguration.handlerMemory = createMemoryRegion();
						partitionConfiguration.handlerMemory.C(null);
						// The region is gated by G(), but its size is taken from L().
						partitionConfiguration.handlerMemory.B(partitionAttributes != null ? (partitionAttributes.L() != null ? partitionAttributes.L().A() * idlePartitionFactor : (long) (moduleIdleTimeout * idlePartitionFactor)) : moduleIdleTimeout * idlePartitionFactor);
						partitionConfiguration.handlerMemory.A(4096, 4096);
					}
					if ((partitionHealthMonitoringEntry != null) && (partitionHealthMonitoringEntry.F() != null)) {
						partitionConfiguration.portTableMemory = createMemoryRegion();
						partitionConfiguration.portTableMemory.C(null);
						// The region is gated by the entry's F(), but its size comes from the
						// attributes' B().
						partitionConfiguration.portTableMemory.B(partitionHealthMonitoring != null ? (partitionHealthMonitoring.B() != null ? partitionHealthMonitoring.B().A() * idlePartitionFactor : (long) (moduleIdleTimeout * idlePartitionFactor)) : moduleIdleTimeout * idlePartitionFactor);
						partitionConfiguration.portTableMemory.A(4096, 4096);
					}
				}

				/** Integrate partition gap information. */
				partitionConfiguration.gapRegions = new LinkedList<MemoryRegion>();

				/** Integrate process information. */
				partitionConfiguration.processes = new LinkedList<ProcessConfiguration>();
				// An explicit iterator is used so hasNext() can tell whether this is the last
				// process.
				for (Iterator<Process> iterator = partition.C().iterator(); iterator.hasNext(); ) {
					Process process = iterator.next();

					/* Print debugging information */
					if (isDebug()) System.out.println("Creating " + getPartitionNameOf(partition) + " partition " + getProcessName(process) + " process configuration...");

					/** Create the process configuration. */
					ProcessLayout processConfiguration = (ProcessLayout) createProcessConfiguration(process);

					/* Print debugging information */
					if (isDebug()) System.out.println("Creating " + getPartitionNameOf(partition) + " partition " + getProcessName(process) + " process memory regions...");

					/** Integrate process memory information. */
					processConfiguration.processMemory = createMemoryRegion();
					processConfiguration.processMemory.C(null);
					// A process without a declared size gets moduleIdleTimeout times 4, like the
					// other stacks.
					processConfiguration.processMemory.B(process.D() != null ? process.D().A() * idlePartitionFactor : moduleIdleTimeout * idlePartitionFactor);
					processConfiguration.processMemory.A(4096, 4096);

					/** Integrate gap information. */
					if (iterator.hasNext()) {
						MemoryRegion gapRegion = createMemoryRegion();
						gapRegion.C(null);
						gapRegion.B(4096L);
						gapRegion.A(4096, 4096);
						partitionConfiguration.gapRegions.add(gapRegion);
					}

					/** Integrate process information. */
					partitionConfiguration.processes.add(processConfiguration);
				}

				/** Integrate partition information. */
				moduleConfiguration.partitions.add(partitionConfiguration);
			}

			/** Integrate module information. */
			systemConfiguration.modules.add(moduleConfiguration);

			/* Print debugging information */
			if (isDebug()) System.out.println("Module at Core #" + moduleId + " preprocessed.");
		}

		/* Print debugging information */
		if (isDebug()) System.out.println("Creating memory region list...");

		/** Allocate regions. */
		List<MemoryRegion> regions = new LinkedList<MemoryRegion>();
		// The layout order is boot, system code, then system data. Next come the code and data of
		// each module and its partitions, one spare page, then all stacks, then one spare page.
		// After that come all heaps, the translation tables, and last the second DATA-sized region
		// of each partition.
		regions.add(systemConfiguration.bootRegion);
		regions.add(systemConfiguration.sharedMemory);
		regions.add(systemConfiguration.kernelMemory);
		for (ModuleConfiguration moduleConfiguration : systemConfiguration.modules) {
			regions.add(moduleConfiguration.codeMemory);
			regions.add(moduleConfiguration.dataMemory);
			for (PartitionConfiguration partitionConfiguration : moduleConfiguration.partitions) {
				regions.add(partitionConfiguration.systemMemory);
				regions.add(partitionConfiguration.portMemory);
			}
		}
		regions.add(systemConfiguration.sharedRegion);
		for (ModuleConfiguration moduleConfiguration : systemConfiguration.modules) {
			regions.add(moduleConfiguration.stackMemory);
			if (moduleConfiguration.extraMemory != null)
				regions.add(moduleConfiguration.extraMemory);
			for (PartitionConfiguration partitionConfiguration : moduleConfiguration.partitions) {
				regions.add(partitionConfiguration.healthMemory);
				if (partitionConfiguration.handlerMemory != null) {
					regions.add(partitionConfiguration.handlerMemory);
				}
				if (partitionConfiguration.portTableMemory != null) {
					regions.add(partitionConfiguration.portTableMemory);
				}
				// gapRegions has one entry fewer than processes, so the index advances only
				// between processes. Example: three processes place P0, G0, P1, G1, P2.
				int i = 0;
				for (Iterator<ProcessConfiguration> it = partitionConfiguration.processes.iterator(); it.hasNext(); ) {
					ProcessConfiguration processConfiguration = it.next();
					regions.add(processConfiguration.processMemory);
					if (it.hasNext())
						regions.add(partitionConfiguration.gapRegions.get(i++));
				}
			}
		}
		regions.add(systemConfiguration.reservedRegion);
		for (ModuleConfiguration moduleConfiguration : systemConfiguration.modules) {
			regions.add(moduleConfiguration.heapMemory);
			for (PartitionConfiguration partitionConfiguration : moduleConfiguration.partitions)
				regions.add(partitionConfiguration.errorMemory);
		}
		// The raw double cast is needed because modules is declared as List<ModuleConfiguration>.
		// Every entry was created through the ModuleLayout cast, so the element cast holds.
		for (ModuleLayout moduleConfiguration : (List<ModuleLayout>) (List) systemConfiguration.modules) {
			regions.add(moduleConfiguration.flTranslationTable);
			regions.add(moduleConfiguration.slTranslationTable);
		}
		for (ModuleConfiguration moduleConfiguration : systemConfiguration.modules) {
			for (PartitionConfiguration partitionConfiguration : moduleConfiguration.partitions)
				regions.add(partitionConfiguration.ioMemory);
		}

		/* Print debugging information */
		if (isDebug()) System.out.println("Allocating memory regions...");

		/** Allocate the regions in sequence starting at the RAM base address. */
		long offset = systemConfiguration.baseAddress;
		// Each call takes the running offset and returns the offset where the next region starts,
		// so the order of this list is the RAM layout order. Moving an add() moves every region
		// after it.
		for (MemoryRegion region : regions)
			offset = region.A(offset);
		// The bound is checked only after every region is placed. Example: base 0x80000000 and
		// size 0x10000000 allow a final offset up to 0x90000000, inclusive.
		if (offset > systemConfiguration.baseAddress + systemConfiguration.size)
			throw new java.lang.Exception("RAM memory allocation exceeded available size");

        /* Print debugging information */
        if (isDebug()) System.out.println("Configuration preprocessed for ARMV7A.");

		/** Store the preprocessed system configuration. */
        this.systemConfiguration = systemConfiguration;
    }
}
