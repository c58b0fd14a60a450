/*
 * Validates the ARMV7A memory and pseudo-partition extensions of a parsed configuration, then
 * turns that configuration into a memory map laid out in RAM. validateConfiguration runs the
 * generic checks and then, module by module, reads the single system memory extension of module 0
 * into ramBase and ramSize. It then checks every module's regions against that RAM range.
 * validatePartitionMemory requires exactly one CODE, DATA and HEAP requirement per partition, each
 * 4KB-aligned. preprocess reads the same extension lists by index, builds the nested layout
 * objects and their regions, and places every region in one fixed order from the RAM base. Running
 * it on an unvalidated configuration can fail on those indexed reads.
 */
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
 * preprocess casts the objects returned by createSystemConfiguration, createModuleConfiguration,
 * createPartitionConfiguration and createProcessConfiguration to the nested layout classes below.
 * A concrete subclass's factories must therefore produce those subclasses, or the casts throw
 * ClassCastException.
 */
public abstract class Armv7aPreprocessor extends ConfigurationPreprocessor {
	
	/** Module configuration holding the ARMV7A translation table regions. */
	public abstract static class ModuleLayout extends ModuleConfiguration {
		/**
		 * preprocess fills flTranslationTable and slTranslationTable from the module memory
		 * extension and places them after every heap in the allocation order.
		 */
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
		/**
		 * preprocess sets systemPartition to true only when the partition's first extension has
		 * PredefinedSystemPartition equal to Boolean.TRUE.
		 */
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
	 * All five ARMV7A fault identifiers (codes 100 to 104) go to ErrorIdentifier.initialize while
	 * the object is being constructed. This comes before any validation or preprocessing call on
	 * the instance. Each identifier lists the same nine system states.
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
		// The generic partition memory checks run first; the rules below only add ARMV7A
		// constraints on top of them.
		super.validatePartitionMemory(partitionMemory);

		/** Select the corresponding partition name. */
		if (!partitionNames.containsKey(partitionMemory.getPartitionIdentifier()))
			throw new java.lang.Exception("ERROR: [@PartitionMemory,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] Partition memory entry declared for non-existing partition");
		// The check above tests only for the key, so an identifier mapped to a null name still
		// gets here. That is why partitionName may be null below, and why the remark block handles
		// that case separately.
		String partitionName = partitionNames.get(partitionMemory.getPartitionIdentifier());

		/* Print debugging information */
		if (isDebug()) System.out.println("Validating " + partitionName + " partition memory for ARMV7A...");

		/** Check the partition name used by the entry, if any. */
		if (partitionName != null) {
			// These REMARK lines only print a notice and validation continues; an absent or
			// mismatched name in the memory entry never rejects the configuration.
			if (partitionMemory.getPartitionName() == null)
				System.out.println("REMARK: [@PartitionMemory,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] The partition name '" + partitionName + "' is not being used");
			else if (!partitionName.equals(partitionMemory.getPartitionName()))
				System.out.println("REMARK: [@PartitionMemory,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] The correct partition name '" + partitionName + "' (same as in partition definition) is not being used");
		} else if (partitionMemory.getPartitionName() != null)
			System.out.println("REMARK: [@PartitionMemory,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] A partition name is being used, but a partition name is not declared in the partition definition");

		/** Track which memory requirement types were found. */
		boolean codeFound = false, dataFound = false, heapFound = false;

		/** Iterate over all memory requirements entries. */
		for (MemoryRequirement memoryRequirement : partitionMemory.getMemoryRequirements()) {

			/** Retrieve the memory type. */
			MemoryType memoryType = null;
			// Enum.valueOf throws for a name that is not a constant and for a null name. Both are
			// swallowed here, so either case leaves memoryType null and the next line reports an
			// unknown type.
			try { memoryType = MemoryType.valueOf(memoryRequirement.getType()); } catch (java.lang.Throwable cause) {}
			if (memoryType == null)
				throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] Memory requirements have unknown type");

			/** Retrieve the memory access. */
			MemoryAccess memoryAccess = null;
			// Same pattern as for the type: a null or unrecognised access string leaves
			// memoryAccess null and is rejected just below.
			try { memoryAccess = MemoryAccess.valueOf(memoryRequirement.getAccess()); } catch (java.lang.Throwable cause) {}
			if (memoryAccess == null)
				throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] Memory requirements have unknown access");

			/* Print debugging information */
			if (isDebug()) System.out.println("Validating " + partitionName + " partition " + memoryType + " memory...");

			/** Validate the memory requirements according to the designated memory type. */
			if (MemoryType.CODE.equals(memoryType)) {
				// CODE must be READ_ONLY, while DATA and HEAP below must be READ_WRITE. A CODE
				// entry declared READ_WRITE fails here before the size or duplicate checks run.
				if (!MemoryAccess.READ_ONLY.equals(memoryAccess))
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] Memory requirements of type CODE must have READ_ONLY access");
				// The minimum sizes apply only when this partition's name equals ioPartitionName:
				// 8192 bytes for CODE and DATA, and 786432 bytes (768 * 1024) for HEAP. A HEAP of
				// 512KB for that partition fails, while the same HEAP in any other partition
				// passes this test.
				if (ioPartitionName.equals(partitionName)) {
					// This minimum is checked before the 4KB size alignment further down, so an
					// undersized and unaligned entry reports the size minimum first.
					if (memoryRequirement.getSize().getValue() < 8L * 1024L)
						throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] Memory requirements of type CODE for the I/O system partition must have size equal or bigger than 8KB");
				}
				// The flag is set only after the first CODE entry is accepted. A second CODE entry
				// therefore throws here, and the check after the loop catches a missing one, so
				// together they enforce exactly one.
				if (codeFound)
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] There must be exactly one memory requirements of type CODE");
				codeFound = true;
			} else if (MemoryType.DATA.equals(memoryType)) {
				if (!MemoryAccess.READ_WRITE.equals(memoryAccess))
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] Memory requirements of type DATA must have READ_WRITE access");
				if (ioPartitionName.equals(partitionName)) {
					// Same 8192-byte minimum as for CODE, applied to the DATA requirement of the
					// ioPartitionName partition.
					if (memoryRequirement.getSize().getValue() < 8L * 1024L)
						throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] Memory requirements of type DATA for the I/O system partition must have size equal or bigger than 8KB");
				}
				// As with CODE, a repeated DATA entry is rejected here and a missing one after the
				// loop.
				if (dataFound)
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] There must be exactly one memory requirements of type DATA");
				dataFound = true;
			} else if (MemoryType.HEAP.equals(memoryType)) {
				if (!MemoryAccess.READ_WRITE.equals(memoryAccess))
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] Memory requirements of type HEAP must have READ_WRITE access");
				if (ioPartitionName.equals(partitionName)) {
					// HEAP has the larger floor for the ioPartitionName partition: 768 * 1024 =
					// 786432 bytes, which is itself a multiple of 4096 and so also passes the
					// alignment check below.
					if (memoryRequirement.getSize().getValue() < 768L * 1024L)
						throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] Memory requirements of type HEAP for the I/O system partition must have size equal or bigger than 768KB");
				}
				// A second HEAP entry is rejected here; dataFound and codeFound work the same way
				// for their types.
				if (heapFound)
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] There must be exactly one memory requirements of type HEAP");
				heapFound = true;
			} else
				throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] Memory requirements have unknown access type");

			/** Validate the physical address of the memory requirements. */
			if (memoryRequirement.getPhysicalAddress() != null) {
				// Addresses must be multiples of 4096: 0x80001000 passes, while 0x80000800 leaves
				// a remainder of 2048 and is rejected. The remark below prints for every explicit
				// address, even one that passes.
				if ((memoryRequirement.getPhysicalAddress().getValue() % (4L * 1024L)) != 0)
					throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] Physical address must be aligned to " + (4 * 1024) + " bytes");
				System.out.println("REMARK: [@PartitionMemory,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] The use of physical addresses is discouraged once it can lead to undesired behavior");
			}

			/** Validate the size of the memory requirements. */
			if ((memoryRequirement.getSize().getValue() % (4L * 1024L)) != 0)
				throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] Size must be aligned to " + (4 * 1024) + " bytes");
		}

		/** There must be exactly one of each type of memory requirements. */
		if (!codeFound || !dataFound || !heapFound)
			throw new java.lang.Exception("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=" + partitionMemory.getPartitionIdentifier().getValue() + "] There must be exactly one of each CODE, DATA and HEAP memory requirements");
	}

	/** Validate the memory location range. */
	private void checkRamRegion(long memoryBase, long memorySize, String memoryName, String regionName, SizedValue regionAddress, SizedValue regionSize, int addressAlignment, int sizeAlignment) throws java.lang.Throwable {

		/** Validate the physical address of the region. */
		if (regionAddress != null) {
			// The start test accepts any address from memoryBase up to and including memoryBase +
			// memorySize. An address exactly at the end therefore passes here, and only the end
			// test below rejects it, unless the size is zero. regionSize must be non-null, since
			// it is read whether or not an address is given.
			if ((regionAddress.getValue() < memoryBase) || (regionAddress.getValue() > memoryBase + memorySize))
				throw new java.lang.Exception("ERROR: [@ModExt] " + regionName + " region address range must be contained in the " + memoryName + " memory address range (start address test fails)");
			// The end test uses address + size, so with base 0x80000000 and size 0x10000000, a
			// region at 0x8FFFF000 of size 0x1000 ends exactly at 0x90000000 and is accepted. One
			// byte larger fails.
			if ((regionAddress.getValue() + regionSize.getValue() < memoryBase) || (regionAddress.getValue() + regionSize.getValue() > memoryBase + memorySize))
				throw new java.lang.Exception("ERROR: [@ModExt] " + regionName + " region address range must be contained in the " + memoryName + " memory address range (end address test fails)");
			// The address alignment is checked only when an explicit address exists; the size
			// checks below run in every case.
			if ((regionAddress.getValue() % addressAlignment) != 0)
				throw new java.lang.Exception("ERROR: [@ModExt] " + regionName + " region physical address must be aligned to " + addressAlignment + " bytes");
			// Printed once for each region that has an explicit address, after all its address
			// checks have passed.
			System.out.println("REMARK: [@ModExt] " + regionName + " region physical address use is discouraged once it can lead to undesired behavior");

		}

		/** Validate the size of the region. */
		if (regionSize.getValue() > memorySize)
			throw new java.lang.Exception("ERROR: [@ModExt] " + regionName + " region size must be smaller than the " + memoryName + " memory size");
		// The size must be a multiple of sizeAlignment. For the first-level translation table
		// (16384), a 16KB size passes, but 12KB leaves a remainder of 12288 and fails.
		if ((regionSize.getValue() % sizeAlignment) != 0)
			throw new java.lang.Exception("ERROR: [@ModExt] " + regionName + " region size must be aligned to " + sizeAlignment + " bytes");
	}

	/** Validate a source pseudo partition. */
	@Override
	protected void validatePseudoPartitionSource(ConnectionTable connectionTable, Channel channel, PortSource portSource) throws java.lang.Throwable {
		// The generic pseudo-partition source checks run before the ARMV7A address and procedure
		// rules below.
		super.validatePseudoPartitionSource(connectionTable, channel, portSource);

		/* Verify if the full source physical address was provided. */
		if (portSource.getAddress() == null)
			throw new java.lang.Exception("ERROR: [@ConnectionTable/Channel/Source/PseudoPartition,ChannelIdentifier=" + channel.getChannelIdentifier().getValue() + "] Source pseudo partitions should have a physical address declared");
		// A source address must be readable through getPhysicalAddress(2). A null result is
		// reported as the wrong format. The message describes a two-byte value holding only the
		// UDP port, which is combined with the module network address.
		if (portSource.getAddress().getPhysicalAddress(2) == null)
			throw new java.lang.Exception("ERROR: [@ConnectionTable/Channel/Source/PseudoPartition,ChannelIdentifier=" + channel.getChannelIdentifier().getValue() + "] Source pseudo partitions should have a physical address declared in the format 0x1111 (for UDP port 4369), which is appended to the module network physical address to form the full physical address");

		/* Verify if a partition source procedure was provided. */
		if (portSource.getProcedure() != null)
			throw new java.lang.Exception("ERROR: [@ConnectionTable/Channel/Source/PseudoPartition,ChannelIdentifier=" + channel.getChannelIdentifier().getValue() + "] Source pseudo partitions should not have a procedure declared");
	}

	/** Validate a destination pseudo partition. */
	@Override
	protected void validatePseudoPartitionDestination(ConnectionTable connectionTable, Channel channel, DestinationEndpoint portDestination) throws java.lang.Throwable {
		// The generic destination checks run first, mirroring validatePseudoPartitionSource.
		super.validatePseudoPartitionDestination(connectionTable, channel, portDestination);

		/* Verify if the full destination physical address was provided. */
		if (portDestination.getAddress() == null)
			throw new java.lang.Exception("ERROR: [@ConnectionTable/Channel/Destination/PseudoPartition,ChannelIdentifier=" + channel.getChannelIdentifier().getValue() + "] Destination pseudo partitions should have a physical address declared");
		// Destinations use getPhysicalAddress(12). The message's example splits into 6 bytes of
		// MAC address, 4 bytes of IP address and 2 bytes of UDP port, giving 12 bytes in total.
		if (portDestination.getAddress().getPhysicalAddress(12) == null)
			throw new java.lang.Exception("ERROR: [@ConnectionTable/Channel/Destination/PseudoPartition,ChannelIdentifier=" + channel.getChannelIdentifier().getValue() + "] Destination pseudo partitions should have a physical address declared in the format 0x000000000000111111112222 (for MAC address 00:00:00:00:00:00, IP address 17.17.17.17 and UDP port 8738)");

		/* Verify if a partition destination procedure was provided. */
		if (portDestination.getProcedure() != null)
			throw new java.lang.Exception("ERROR: [@ConnectionTable/Channel/Destination/PseudoPartition,ChannelIdentifier=" + channel.getChannelIdentifier().getValue() + "] Destination pseudo partitions should not have a procedure declared");
	}

	/** Parse and verify the system memory parsed information. */
	private void initSystemRam(SystemMemoryExtension systemMemory) throws java.lang.Throwable {

		/** Detect a malformed configuration and initialize the local RAM memory information. */
		if ((ramBase != null) || (ramSize != null))
			throw new java.lang.Exception("ERROR: [@ModExt] System RAM memory information is (unexpectedly) already defined");
		// The null check above makes this a one-time assignment per instance. Calling
		// validateConfiguration a second time on the same object fails there, because module 0
		// reaches initSystemRam again.
		ramBase	= systemMemory.getRamBase().getValue();
		// ramBase and ramSize stay set after validation. validateModuleMemory reads them for every
		// module, including module 0, which runs after this call.
		ramSize	= systemMemory.getRamSize().getValue();

		/** Verify the various memory regions and their boundaries. */
		checkRamRegion(ramBase, ramSize, "RAM", "System boot", systemMemory.getBootAddress(), systemMemory.getBootSize(), (4 * 1024), (4 * 1024));
		// Boot, code and data are each given as an (address, size) pair.
		checkRamRegion(ramBase, ramSize, "RAM", "System code", systemMemory.getCodeAddress(), systemMemory.getCodeSize(), (4 * 1024), (4 * 1024));
		// The boot, code and data regions are all checked against the full RAM range with 4KB
		// alignment for both address and size; no stricter rule applies to system regions.
		checkRamRegion(ramBase, ramSize, "RAM", "System data", systemMemory.getDataAddress(), systemMemory.getDataSize(), (4 * 1024), (4 * 1024));
	}

	/** Validate the module memory parsed information. */
	private void validateModuleMemory(ModuleMemoryExtension moduleMemory) throws java.lang.Throwable {

		/** Validate that the system RAM memory information was defined. */
		if ((ramBase == null) || (ramSize == null))
			throw new java.lang.Exception("ERROR: [@ModExt] System RAM memory information not defined");

		/** Verify the various memory regions and their boundaries. */
		checkRamRegion(ramBase, ramSize, "RAM", "Module stack", moduleMemory.getStackAddress(), moduleMemory.getStackSize(), (4 * 1024), (4 * 1024));
		// The stack size must equal exactly 16384 bytes (4 * 4 * 1024). checkRamRegion runs first,
		// so an unaligned stack size such as 10000 reports the 4KB alignment error rather than
		// this fixed-size error.
		if (moduleMemory.getStackSize().getValue() != 4 * 4 * 1024)
			throw new java.lang.Exception("ERROR: [@ModExt] Module stack region size must be fixed at " + (4 * 4 * 1024) + " bytes (" + ((4 * 4 * 1024) / 1024) + "KB)");
		checkRamRegion(ramBase, ramSize, "RAM", "Module code", moduleMemory.getCodeAddress(), moduleMemory.getCodeSize(), (4 * 1024), (4 * 1024));
		checkRamRegion(ramBase, ramSize, "RAM", "Module data", moduleMemory.getDataAddress(), moduleMemory.getDataSize(), (4 * 1024), (4 * 1024));
		checkRamRegion(ramBase, ramSize, "RAM", "Module heap", moduleMemory.getHeapAddress(), moduleMemory.getHeapSize(), (4 * 1024), (4 * 1024));
		// The first-level translation table needs 16KB alignment for both address and size, four
		// times the 4KB used by the other module regions, including the second-level table below.
		checkRamRegion(ramBase, ramSize, "RAM", "Module FL translation table", moduleMemory.getFlTranslationTableAddress(), moduleMemory.getFlTranslationTableSize(), 16 * 1024, 16 * 1024);
		checkRamRegion(ramBase, ramSize, "RAM", "Module SL translation table", moduleMemory.getSlTranslationTableAddress(), moduleMemory.getSlTranslationTableSize(), (4 * 1024), (4 * 1024));
	}

	/** Validate the ARMV7A extended module information. */
	@Override
	public void validateConfiguration(Configuration configuration) throws java.lang.Throwable {
		// The generic configuration validation runs first; the ARMV7A extension checks only happen
		// if it succeeds.
		super.validateConfiguration(configuration);

		/* Print debugging information */
		if (isDebug()) System.out.println("Validating extended information for ARMV7A...");
		// moduleId is both the index into getModules() and the core number shown in the debug
		// output.
		for (int moduleId = 0; moduleId < configuration.getModuleCount(); moduleId++) {

			/* Print debugging information */
			if (isDebug()) System.out.println("Validating extended information for ARMV7A for module at Core #" + moduleId + "...");

			/** Retrieve the current module. */
			Module module = configuration.getModules().get(moduleId);

			/** Validate the system memory information. */
			if (moduleId == 0) {
				// Only module 0 may, and must, carry exactly one system memory extension. Every
				// other module must carry none, so there is a single source for the RAM base and
				// size.
				if (module.getSystemMemoryExtensions().size() != 1)
					throw new java.lang.Exception("ERROR: Exactly one system-level module extended information for ARMV7A entry must be supplied");
				SystemMemoryExtension systemMemory = module.getSystemMemoryExtensions().get(0);
				// This must come before validateModuleMemory for module 0 below, since that method
				// throws when ramBase or ramSize is still null.
				initSystemRam(systemMemory);
			} else {
				// Any system memory extension on a later module is an error, even when it would
				// agree with module 0's values.
				if (module.getSystemMemoryExtensions().size() != 0)
					throw new java.lang.Exception("ERROR: No system-level module extended information for ARMV7A entry should be supplied for all but the first module");		
			}

			/** Validate the module memory information. */
			if (module.getModuleMemoryExtensions().size() != 1)
				throw new java.lang.Exception("ERROR: Exactly one module-level module extended information for ARMV7A entry must be supplied");
			// Each module, module 0 included, must supply exactly one module memory extension, so
			// the get(0) here and in preprocess always finds an entry once this check has passed.
			ModuleMemoryExtension moduleMemory = module.getModuleMemoryExtensions().get(0);
			// The regions of every module are checked against the one RAM range taken from module
			// 0.
			validateModuleMemory(moduleMemory);
		}
	}

	/** Preprocess the configuration for ARMV7A. */
	@Override
	public void preprocess(Configuration configuration) throws java.lang.Throwable {

        /* Print debugging information */
        if (isDebug()) System.out.println("Preprocessing configuration for ARMV7A...");

		/** Create the system configuration. */
        if (isDebug()) System.out.println("Creating system configuration...");
		// The cast requires createSystemConfiguration to return a SystemLayout, since the RAM
		// fields and the boot, shared and reserved regions are declared there.
		SystemLayout systemConfiguration = (SystemLayout) createSystemConfiguration();
		// This reads module 0's first system memory extension directly; validateConfiguration is
		// what guarantees that exactly one such entry exists.
		SystemMemoryExtension systemMemory = configuration.getModules().get(0).getSystemMemoryExtensions().get(0);

		/* Print debugging information */
        if (isDebug()) System.out.println("Setting up system configuration memory...");

		/** Setup the system location context. */
		systemConfiguration.baseAddress = systemMemory.getRamBase().getValue();
		// baseAddress is where allocation starts, and baseAddress + size is the limit checked once
		// every region is placed.
		systemConfiguration.size = systemMemory.getRamSize().getValue();

		/* Print debugging information */
        if (isDebug()) System.out.println("Creating system configuration memory regions...");

		/** Integrate boot region information. */
		systemConfiguration.bootRegion = createMemoryRegion();
		// An unset boot address is passed as null; a configured one keeps the value that
		// checkRamRegion already verified against RAM.
		systemConfiguration.bootRegion.setAddress(systemMemory.getBootAddress() != null ? systemMemory.getBootAddress().getValue() : null);
		systemConfiguration.bootRegion.setSize(systemMemory.getBootSize().getValue());
		// The 4096 alignments match the 4KB address and size checks that validation applied to the
		// system boot, code and data regions.
		systemConfiguration.bootRegion.setAlignments(4096, 4096);

		/** Integrate system code region information. */
		systemConfiguration.codeRegion = createMemoryRegion();
		systemConfiguration.codeRegion.setAddress(systemMemory.getCodeAddress() != null ? systemMemory.getCodeAddress().getValue() : null);
		systemConfiguration.codeRegion.setSize(systemMemory.getCodeSize().getValue());
		systemConfiguration.codeRegion.setAlignments(4096, 4096);

		/** Integrate system data region information. */
		systemConfiguration.dataRegion = createMemoryRegion();
		systemConfiguration.dataRegion.setAddress(systemMemory.getDataAddress() != null ? systemMemory.getDataAddress().getValue() : null);
		systemConfiguration.dataRegion.setSize(systemMemory.getDataSize().getValue());
		systemConfiguration.dataRegion.setAlignments(4096, 4096);

		/** Integrate modules information. */
		systemConfiguration.modules = new LinkedList<ModuleConfiguration>();
		// Each module contributes one ModuleLayout, added to systemConfiguration.modules in module
		// order. That order decides where each module's regions fall in the allocation list.
		for (int moduleId = 0; moduleId < configuration.getModuleCount(); moduleId++) {

			/* Print debugging information */
			if (isDebug()) System.out.println("Preprocessing module at Core #" + moduleId + "...");

			/** Retrieve the current module. */
			Module module = configuration.getModules().get(moduleId);
			// Exactly one module memory extension is guaranteed by validation, so the first entry
			// is the only one.
			ModuleMemoryExtension moduleMemory = module.getModuleMemoryExtensions().get(0);
			// The health monitoring table is optional. An empty list yields null, which later
			// skips the module callback stack.
			ModuleExtension moduleExtension = !module.getModuleHMTables().isEmpty() ? module.getModuleHMTables().get(0) : null;
			// The core extension is looked up only when a module table exists, and only its first
			// entry is used. Otherwise it stays null and the callback stack falls back to
			// defaultStackSize.
			CoreExtension moduleCoreExtension = moduleExtension != null ? (!moduleExtension.getModuleHMExtensions().isEmpty() ? moduleExtension.getModuleHMExtensions().get(0) : null) : null;

			/** Multiplier applied to the declared stack sizes. */
			final int stackSizeFactor = 4;

			/* Print debugging information */
			if (isDebug()) System.out.println("Creating module configuration...");

			/** Create the module configuration. */
			ModuleLayout moduleConfiguration = (ModuleLayout) createModuleConfiguration(module);

			/* Print debugging information */
			if (isDebug()) System.out.println("Creating module configuration memory regions...");

			/** Integrate module stack information. */
			moduleConfiguration.stackRegion = createMemoryRegion();
			// The module stack keeps its declared size (16384 bytes, as validation requires).
			// Unlike the callback, partition and process stacks, it is not multiplied by
			// stackSizeFactor.
			moduleConfiguration.stackRegion.setAddress(moduleMemory.getStackAddress() != null ? moduleMemory.getStackAddress().getValue() : null);
			moduleConfiguration.stackRegion.setSize(moduleMemory.getStackSize().getValue());
			moduleConfiguration.stackRegion.setAlignments(4096, 4096);

			/** Integrate module code information. */
			moduleConfiguration.codeRegion = createMemoryRegion();
			moduleConfiguration.codeRegion.setAddress(moduleMemory.getCodeAddress() != null ? moduleMemory.getCodeAddress().getValue() : null);
			moduleConfiguration.codeRegion.setSize(moduleMemory.getCodeSize().getValue());
			moduleConfiguration.codeRegion.setAlignments(4096, 4096);

			/** Integrate module data information. */
			moduleConfiguration.dataRegion = createMemoryRegion();
			moduleConfiguration.dataRegion.setAddress(moduleMemory.getDataAddress() != null ? moduleMemory.getDataAddress().getValue() : null);
			moduleConfiguration.dataRegion.setSize(moduleMemory.getDataSize().getValue());
			moduleConfiguration.dataRegion.setAlignments(4096, 4096);

			/** Integrate module heap information. */
			moduleConfiguration.heapRegion = createMemoryRegion();
			moduleConfiguration.heapRegion.setAddress(moduleMemory.getHeapAddress() != null ? moduleMemory.getHeapAddress().getValue() : null);
			moduleConfiguration.heapRegion.setSize(moduleMemory.getHeapSize().getValue());
			moduleConfiguration.heapRegion.setAlignments(4096, 4096);

			/** Integrate module first-level translation table information. */
			moduleConfiguration.flTranslationTable = createMemoryRegion();
			moduleConfiguration.flTranslationTable.setAddress(moduleMemory.getFlTranslationTableAddress() != null ? moduleMemory.getFlTranslationTableAddress().getValue() : null);
			moduleConfiguration.flTranslationTable.setSize(moduleMemory.getFlTranslationTableSize().getValue());
			// The 16KB alignments match the first-level translation table checks in
			// validateModuleMemory.
			moduleConfiguration.flTranslationTable.setAlignments(16 * 1024, 16 * 1024);

			/** Integrate module second-level translation table information. */
			moduleConfiguration.slTranslationTable = createMemoryRegion();
			moduleConfiguration.slTranslationTable.setAddress(moduleMemory.getSlTranslationTableAddress() != null ? moduleMemory.getSlTranslationTableAddress().getValue() : null);
			moduleConfiguration.slTranslationTable.setSize(moduleMemory.getSlTranslationTableSize().getValue());
			// The second-level table uses 4KB alignments, matching its validation.
			moduleConfiguration.slTranslationTable.setAlignments(4096, 4096);

			/** Integrate the module-level stack region, if declared. */
			if (!healthMonitoringDisabled) {
				// The callback stack is created only when health monitoring is enabled and the
				// module table names a callback. Otherwise the field keeps whatever
				// createModuleConfiguration set, and the allocation list adds it only when it is
				// non-null.
				if ((moduleExtension != null) && (moduleExtension.getCallbackName() != null)) {
					moduleConfiguration.callbackStackRegion = createMemoryRegion();
					moduleConfiguration.callbackStackRegion.setAddress(null);
					// The region is gated by the module table's callback name, but its size
					// comes from the core extension's stack size.
					moduleConfiguration.callbackStackRegion.setSize(moduleCoreExtension != null ? (moduleCoreExtension.getStackSize() != null ? moduleCoreExtension.getStackSize().getValue() * stackSizeFactor : defaultStackSize * stackSizeFactor) : defaultStackSize * stackSizeFactor);
					// Size example: a core extension stack size of 1024 gives 1024 * 4 = 4096
					// bytes. With no core extension, or no stack size in it, the region gets
					// defaultStackSize * 4.
					moduleConfiguration.callbackStackRegion.setAlignments(4096, 4096);
				}
			}

			/** Integrate spare system region information. */
			systemConfiguration.sharedRegion = createMemoryRegion();
			// This runs once per module, and each pass replaces the previous object. The system
			// therefore ends with a single 4096-byte shared region and a single 4096-byte reserved
			// region, whatever the module count.
			systemConfiguration.sharedRegion.setAddress(null);
			systemConfiguration.sharedRegion.setSize(4096L);
			systemConfiguration.sharedRegion.setAlignments(4096, 4096);

			/** Integrate spare system region information. */
			systemConfiguration.reservedRegion = createMemoryRegion();
			systemConfiguration.reservedRegion.setAddress(null);
			systemConfiguration.reservedRegion.setSize(4096L);
			systemConfiguration.reservedRegion.setAlignments(4096, 4096);

			/** Integrate partition information. */
			moduleConfiguration.partitions = new LinkedList<PartitionConfiguration>();
			// Partitions are kept in the module's declared order, which is also the order their
			// regions take inside each group of the allocation list.
			for (Partition partition : module.getPartitions()) {
				// The entry's requirements are iterated directly below, so every partition must
				// have a matching partition memory entry.
				PartitionMemoryEntry partitionMemory = module.findPartitionMemoryEntry(partition.getPartitionIdentifier());
				// Only the first partition extension is used; without one, the stack sizes fall
				// back to defaultStackSize and no error handler stack is created.
				PartitionAttributes partitionAttributes = !partition.getPartitionExtensions().isEmpty() ? partition.getPartitionExtensions().get(0) : null;
				PartitionHealthMonitoring partitionHealthMonitoringEntry = module.findPartitionHealthMonitoring(partition.getPartitionIdentifier());
				// The health monitoring attributes are taken only when an entry exists with at
				// least one extension. The entry alone decides whether a callback stack exists,
				// while these attributes only set its size.
				PartitionHealthMonitoringAttributes partitionHealthMonitoring = partitionHealthMonitoringEntry != null ? (!partitionHealthMonitoringEntry.getPartitionHMExtensions().isEmpty() ? partitionHealthMonitoringEntry.getPartitionHMExtensions().get(0) : null) : null;
				// A missing attribute object or a null flag both count as not a system partition.
				boolean systemPartition = partitionAttributes != null ? (Boolean.TRUE.equals(partitionAttributes.getPredefinedSystemPartition())) : false;

				/* Print debugging information */
				if (isDebug()) System.out.println("Creating " + getPartitionNameOf(partition) + " partition configuration...");

				/** Create the partition configuration. */
				PartitionLayout partitionConfiguration = (PartitionLayout) createPartitionConfiguration(partition, systemPartition);

				/* Print debugging information */
				if (isDebug()) System.out.println("Creating " + getPartitionNameOf(partition) + " partition configuration memory regions...");

				/** Integrate memory information. */
				for (MemoryRequirement memoryRequirement : partitionMemory.getMemoryRequirements()) {
					MemoryType memoryType = null;
					// Unknown type strings become null here and match none of the branches below;
					// validatePartitionMemory has already rejected such entries.
					try { memoryType = MemoryType.valueOf(memoryRequirement.getType()); } catch (java.lang.Throwable cause) {}
					if (MemoryType.CODE.equals(memoryType)) {
						partitionConfiguration.codeRegion = createMemoryRegion();
						partitionConfiguration.codeRegion.setAddress(memoryRequirement.getPhysicalAddress() != null ? memoryRequirement.getPhysicalAddress().getValue() : null);
						partitionConfiguration.codeRegion.setSize(memoryRequirement.getSize().getValue());
						partitionConfiguration.codeRegion.setAlignments(4096, 4096);
					} else if (MemoryType.DATA.equals(memoryType)) {
						partitionConfiguration.dataRegion = createMemoryRegion();
						partitionConfiguration.dataRegion.setAddress(memoryRequirement.getPhysicalAddress() != null ? memoryRequirement.getPhysicalAddress().getValue() : null);
						partitionConfiguration.dataRegion.setSize(memoryRequirement.getSize().getValue());
						partitionConfiguration.dataRegion.setAlignments(4096, 4096);
						// Each DATA requirement also gets a data image region of the same size and
						// no fixed address. For a 64KB DATA entry, two 64KB regions are created,
						// and the image is placed last of all in RAM.
						partitionConfiguration.dataImageRegion = createMemoryRegion();
						partitionConfiguration.dataImageRegion.setAddress(null);
						partitionConfiguration.dataImageRegion.setSize(memoryRequirement.getSize().getValue());
						partitionConfiguration.dataImageRegion.setAlignments(4096, 4096);
					} else if (MemoryType.HEAP.equals(memoryType)) {
						partitionConfiguration.heapRegion = createMemoryRegion();
						partitionConfiguration.heapRegion.setAddress(memoryRequirement.getPhysicalAddress() != null ? memoryRequirement.getPhysicalAddress().getValue() : null);
						partitionConfiguration.heapRegion.setSize(memoryRequirement.getSize().getValue());
						partitionConfiguration.heapRegion.setAlignments(4096, 4096);
					}
				}

				/** Integrate partition stack information. */
				partitionConfiguration.stackRegion = createMemoryRegion();
				partitionConfiguration.stackRegion.setAddress(null);
				// Partition stack size example: an attribute stack size of 2048 gives 8192 bytes.
				// Without attributes, or without a stack size, it is defaultStackSize * 4.
				partitionConfiguration.stackRegion.setSize(partitionAttributes != null ? (partitionAttributes.getStackSize() != null ? partitionAttributes.getStackSize().getValue() * stackSizeFactor : defaultStackSize * stackSizeFactor) : defaultStackSize * stackSizeFactor);
				partitionConfiguration.stackRegion.setAlignments(4096, 4096);

				/** Integrate the optional partition stack regions. */
				if (!healthMonitoringDisabled) {
					// The error handler stack exists only with health monitoring enabled and an
					// error handler name. Its size comes from the error handler stack size times
					// 4, or defaultStackSize * 4 when that size is absent.
					if ((partitionAttributes != null) && (partitionAttributes.getErrorHandlerName() != null)) {
						partitionConfiguration.errorHandlerStackRegion = createMemoryRegion();
						partitionConfiguration.errorHandlerStackRegion.setAddress(null);
						// The region is gated by the error handler name, but its size is taken
						// from the error handler stack size.
						partitionConfiguration.errorHandlerStackRegion.setSize(partitionAttributes != null ? (partitionAttributes.getErrorHandlerStackSize() != null ? partitionAttributes.getErrorHandlerStackSize().getValue() * stackSizeFactor : defaultStackSize * stackSizeFactor) : defaultStackSize * stackSizeFactor);
						partitionConfiguration.errorHandlerStackRegion.setAlignments(4096, 4096);
					}
					// The callback stack needs a health monitoring entry with a callback name.
					// With no attributes, or no callback stack size, it falls back to
					// defaultStackSize * 4.
					if ((partitionHealthMonitoringEntry != null) && (partitionHealthMonitoringEntry.getCallbackName() != null)) {
						partitionConfiguration.callbackStackRegion = createMemoryRegion();
						partitionConfiguration.callbackStackRegion.setAddress(null);
						// The region is gated by the entry's callback name, but its size comes
						// from the attributes' callback stack size.
						partitionConfiguration.callbackStackRegion.setSize(partitionHealthMonitoring != null ? (partitionHealthMonitoring.getCallbackStackSize() != null ? partitionHealthMonitoring.getCallbackStackSize().getValue() * stackSizeFactor : defaultStackSize * stackSizeFactor) : defaultStackSize * stackSizeFactor);
						partitionConfiguration.callbackStackRegion.setAlignments(4096, 4096);
					}
				}

				/** Integrate partition gap information. */
				partitionConfiguration.gapRegions = new LinkedList<MemoryRegion>();

				/** Integrate process information. */
				partitionConfiguration.processes = new LinkedList<ProcessConfiguration>();
				// An explicit iterator is used so that hasNext() can tell whether the current
				// process is the last one, which decides whether a gap follows it.
				for (Iterator<Process> iterator = partition.getProcesses().iterator(); iterator.hasNext(); ) {
					Process process = iterator.next();

					/* Print debugging information */
					if (isDebug()) System.out.println("Creating " + getPartitionNameOf(partition) + " partition " + getProcessName(process) + " process configuration...");

					/** Create the process configuration. */
					ProcessLayout processConfiguration = (ProcessLayout) createProcessConfiguration(process);

					/* Print debugging information */
					if (isDebug()) System.out.println("Creating " + getPartitionNameOf(partition) + " partition " + getProcessName(process) + " process memory regions...");

					/** Integrate process memory information. */
					processConfiguration.stackRegion = createMemoryRegion();
					// Process stacks have no fixed address; allocate decides where they go.
					processConfiguration.stackRegion.setAddress(null);
					// A process without a declared size gets defaultStackSize times 4, like the
					// other stacks.
					processConfiguration.stackRegion.setSize(process.getStackSize() != null ? process.getStackSize().getValue() * stackSizeFactor : defaultStackSize * stackSizeFactor);
					processConfiguration.stackRegion.setAlignments(4096, 4096);

					/** Integrate gap information. */
					if (iterator.hasNext()) {
						// A gap follows every process except the last, so n processes produce n -
						// 1 gaps. Three processes give two 4096-byte gaps, and a partition with
						// zero or one process gets none.
						MemoryRegion gapRegion = createMemoryRegion();
						gapRegion.setAddress(null);
						gapRegion.setSize(4096L);
						gapRegion.setAlignments(4096, 4096);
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
		// The allocation order is: boot, system code and data; each module's code and data,
		// followed by its partitions' code and data; the shared region; all stacks; the reserved
		// region; all heaps; the translation tables; and finally the data images.
		regions.add(systemConfiguration.bootRegion);
		regions.add(systemConfiguration.codeRegion);
		regions.add(systemConfiguration.dataRegion);
		for (ModuleConfiguration moduleConfiguration : systemConfiguration.modules) {
			regions.add(moduleConfiguration.codeRegion);
			regions.add(moduleConfiguration.dataRegion);
			for (PartitionConfiguration partitionConfiguration : moduleConfiguration.partitions) {
				regions.add(partitionConfiguration.codeRegion);
				regions.add(partitionConfiguration.dataRegion);
			}
		}
		// The single shared region separates every code and data region from the block of stacks
		// that follows.
		regions.add(systemConfiguration.sharedRegion);
		for (ModuleConfiguration moduleConfiguration : systemConfiguration.modules) {
			regions.add(moduleConfiguration.stackRegion);
			// The optional stacks are added only when created, so a module without a callback adds
			// only its fixed stack region.
			if (moduleConfiguration.callbackStackRegion != null)
				regions.add(moduleConfiguration.callbackStackRegion);
			for (PartitionConfiguration partitionConfiguration : moduleConfiguration.partitions) {
				regions.add(partitionConfiguration.stackRegion);
				if (partitionConfiguration.errorHandlerStackRegion != null) {
					regions.add(partitionConfiguration.errorHandlerStackRegion);
				}
				if (partitionConfiguration.callbackStackRegion != null) {
					regions.add(partitionConfiguration.callbackStackRegion);
				}
				// i indexes gapRegions in the order they were filled. The gap is added after every
				// process except the last, so gap i lands between process i and process i + 1.
				int i = 0;
				for (Iterator<ProcessConfiguration> it = partitionConfiguration.processes.iterator(); it.hasNext(); ) {
					ProcessConfiguration processConfiguration = it.next();
					regions.add(processConfiguration.stackRegion);
					if (it.hasNext())
						regions.add(partitionConfiguration.gapRegions.get(i++));
				}
			}
		}
		// The reserved region separates the stacks from the heaps that follow.
		regions.add(systemConfiguration.reservedRegion);
		for (ModuleConfiguration moduleConfiguration : systemConfiguration.modules) {
			regions.add(moduleConfiguration.heapRegion);
			for (PartitionConfiguration partitionConfiguration : moduleConfiguration.partitions)
				regions.add(partitionConfiguration.heapRegion);
		}
		// The raw double cast exposes the ModuleLayout translation table fields. It holds because
		// every element of modules was added as a ModuleLayout in the loop above.
		for (ModuleLayout moduleConfiguration : (List<ModuleLayout>) (List) systemConfiguration.modules) {
			regions.add(moduleConfiguration.flTranslationTable);
			regions.add(moduleConfiguration.slTranslationTable);
		}
		// Data image regions come last, after all translation tables.
		for (ModuleConfiguration moduleConfiguration : systemConfiguration.modules) {
			for (PartitionConfiguration partitionConfiguration : moduleConfiguration.partitions)
				regions.add(partitionConfiguration.dataImageRegion);
		}

		/* Print debugging information */
		if (isDebug()) System.out.println("Allocating memory regions...");

		/** Allocate the regions in sequence starting at the RAM base address. */
		long offset = systemConfiguration.baseAddress;
		// Regions are placed strictly in list order. Each allocate call receives the running
		// offset and returns the offset where the next region begins.
		for (MemoryRegion region : regions)
			offset = region.allocate(offset);
		// The limit is checked only after every region is placed. With base 0x80000000 and size
		// 0x01000000, an end offset of exactly 0x81000000 is accepted, and anything beyond it
		// throws. this.systemConfiguration is assigned only after this check passes.
		if (offset > systemConfiguration.baseAddress + systemConfiguration.size)
			throw new java.lang.Exception("RAM memory allocation exceeded available size");

        /* Print debugging information */
        if (isDebug()) System.out.println("Configuration preprocessed for ARMV7A.");

		/** Store the preprocessed system configuration. */
        this.systemConfiguration = systemConfiguration;
    }
}
