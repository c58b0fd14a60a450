package brabelio.configuration.tools.templategenerator;

import brabelio.configuration.Configuration;
import brabelio.configuration.parser.Channel;
import brabelio.configuration.parser.ConnectionTable;
import brabelio.configuration.parser.DestinationEndpoint;
import brabelio.configuration.parser.PortBinding;
import brabelio.configuration.parser.PortSource;
import brabelio.configuration.tools.GeneratorOptions;
import brabelio.configuration.tools.configurationpreprocessor.Am335xPreprocessor.CoreConfig;
import brabelio.configuration.tools.configurationpreprocessor.Am335xPreprocessor.ProcessConfig;
import brabelio.configuration.tools.configurationpreprocessor.Am335xPreprocessor.PartitionConfig;
import brabelio.configuration.tools.configurationpreprocessor.Am335xPreprocessor.SystemConfig;
import brabelio.configuration.tools.configurationpreprocessor.ConfigurationPreprocessor.ModuleConfiguration;
import brabelio.configuration.tools.configurationpreprocessor.ConfigurationPreprocessor.SystemConfiguration;
import brabelio.tools.FileWriter;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Template generator for the AM335x port, which also writes the memory map file ARMV7A_AM335X.cmd.
 */
public class MemoryMapTemplateGenerator extends TemplateGenerator {
	/**
	 * Generate the AM335x memory map configuration file.
	 * 
	 * @param configuration configuration with mapped memory
	 * @param memoryMapFile the AM335x memory map configuration file to write
	 * 
	 * @throws Throwable Thrown in case of error
	 */
	protected void writeMemoryMap(Configuration configuration, File memoryMapFile) throws Throwable {
		// Create directories
		if (!memoryMapFile.getCanonicalFile().getParentFile().isDirectory()) {
			// mkdirs reports false on failure, which is turned into an exception before the file
			// is written.
			if (!memoryMapFile.getCanonicalFile().getParentFile().mkdirs()) {
				throw new Exception("Directory cannot be created");
			}
		}
		
		// Get the system configuration
		SystemConfig systemConfig = (SystemConfig)getSystemConfiguration();
		// Only the first module is written into the map. An empty module list makes get(0) throw,
		// and a module that is not a CoreConfig fails the cast.
		CoreConfig moduleConfig = (CoreConfig)systemConfig.modules.get(0);
		
		// Add the contents corresponding to the module configuration
		List<String> contents = new LinkedList<>();
		contents.add("// Reset handler");
		contents.add("-e PORT_RESETHANDLER");
		contents.add("");
		contents.add("// Suppresses #10063-D warning");
		contents.add("--diag_suppress=10063");
		contents.add("");
		contents.add("// Suppresses #10068-D warning");
		contents.add("--diag_suppress=10068");
		contents.add("");
		contents.add("// Core #0 module stack region");
		// The start symbol takes the region's end and the end symbol takes its base address, so
		// _core0_module_stack_start is the higher of the two. For a region at 0x80100000 of size
		// 0x1000, start is the end value and end is 0x80100000.
		contents.add("_core0_module_stack_start = " + moduleConfig.stackRegion.getEndHex() + ";");
		contents.add("_core0_module_stack_end = " + moduleConfig.stackRegion.getAddressHex() + ";");
		contents.add("");
		contents.add("MEMORY");
		contents.add("{");
		contents.add("");
		contents.add("\t/* Internal SRAM */");
		contents.add("");
		contents.add("\t/* Vector table region */");
		contents.add("\tSRAM_VECTORTABLE: o = " + moduleConfig.spareModuleRegion.getAddressHex() + " l = " + moduleConfig.spareModuleRegion.getSizeHex());
		contents.add("");
		contents.add("\t/* Peripherals */");
		contents.add("");
		contents.add("\t/* Peripherals region */");
		contents.add("\tPERIPHERALS: o = " + systemConfig.auxiliaryRegion.getAddressHex() + " l = " + systemConfig.auxiliaryRegion.getSizeHex());
		contents.add("");
		contents.add("\t/* External DDR Bank 0 */");
		contents.add("");
		contents.add("\t/* System regions */");
		contents.add("\tDDR_SYSTEM_BOOT: o = " + systemConfig.bootRegion.getAddressHex() + " l = " + systemConfig.bootRegion.getSizeHex() + " /* Boot region */");
		contents.add("\tDDR_SYSTEM_CODE: o = " + systemConfig.codeRegion.getAddressHex() + " l = " + systemConfig.codeRegion.getSizeHex() + " /* Code region */");
		contents.add("\tDDR_SYSTEM_DATA: o = " + systemConfig.dataRegion.getAddressHex() + " l = " + systemConfig.dataRegion.getSizeHex() + " /* Data region */");
		contents.add("");
		contents.add("\t/* " + getModuleName(moduleConfig.module) + " module regions */");
		// Region names are built as DDR_ plus the uppercased identifier. The SECTIONS entries
		// below must derive the same names, or the linker finds no matching region.
		contents.add("\tDDR_" + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_MODULE_CODE: o = " + moduleConfig.codeRegion.getAddressHex() + " l = " + moduleConfig.codeRegion.getSizeHex() + " /* Code region */");
		contents.add("\tDDR_" + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_MODULE_DATA: o = " + moduleConfig.dataRegion.getAddressHex() + " l = " + moduleConfig.dataRegion.getSizeHex() + " /* Data region */");
		for (PartitionConfig partitionConfig: (List<PartitionConfig>) (List) moduleConfig.partitions) {
			contents.add("");
			contents.add("\t/* " + getPartitionName(partitionConfig.partition) + " partition regions */");
			contents.add("\tDDR_" + toIdentifier(getPartitionName(partitionConfig.partition)).toUpperCase() + "_PARTITION_CODE: o = " + partitionConfig.codeRegion.getAddressHex() + " l = " + partitionConfig.codeRegion.getSizeHex() + " /* Code region */");
			contents.add("\tDDR_" + toIdentifier(getPartitionName(partitionConfig.partition)).toUpperCase() + "_PARTITION_DATA: o = " + partitionConfig.dataRegion.getAddressHex() + " l = " + partitionConfig.dataRegion.getSizeHex() + " /* Data region */");
		}
		contents.add("");
		contents.add("\t/* Stack regions */");
		// Separator regions are emitted only as comments, not as MEMORY entries, so the linker
		// places nothing in them.
		contents.add("\t/* o = " + systemConfig.sharedRegion.getAddressHex() + " l = " + systemConfig.sharedRegion.getSizeHex() + " - Stack area start separator region */");
		contents.add("\tDDR_" + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_MODULE_STACK: o = " + moduleConfig.stackRegion.getAddressHex() + " l = " + moduleConfig.stackRegion.getSizeHex() + " /* " + getModuleName(moduleConfig.module) + " module stack region */");
		// This region is optional. When it is null, no MEMORY entry is written for it.
		if (moduleConfig.callbackStackRegion != null) {
			contents.add("\tDDR_" + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_MODULE_HMCALLBACK_STACK: o = " + moduleConfig.callbackStackRegion.getAddressHex() + " l = " + moduleConfig.callbackStackRegion.getSizeHex() + " /* " + getModuleName(moduleConfig.module) + " module HM callback stack region */");
		}
		for (PartitionConfig partitionConfig: (List<PartitionConfig>) (List) moduleConfig.partitions) {
			contents.add("\tDDR_" + toIdentifier(getPartitionName(partitionConfig.partition)).toUpperCase() + "_PARTITION_DEFAULTPROCESS_STACK: o = " + partitionConfig.stackRegion.getAddressHex() + " l = " + partitionConfig.stackRegion.getSizeHex() + " /* " + getPartitionName(partitionConfig.partition) + " partition default process stack region */");
			// The error handler stack is optional and is skipped when null.
			if (partitionConfig.errorHandlerStackRegion != null) {
				contents.add("\tDDR_" + toIdentifier(getPartitionName(partitionConfig.partition)).toUpperCase() + "_PARTITION_ERRORHANDLER_STACK: o = " + partitionConfig.errorHandlerStackRegion.getAddressHex() + " l = " + partitionConfig.errorHandlerStackRegion.getSizeHex() + " /* " + getPartitionName(partitionConfig.partition) + " partition error handler stack region */");
			}
			// The HM callback stack is optional and is skipped when null.
			if (partitionConfig.callbackStackRegion != null) {
				contents.add("\tDDR_" + toIdentifier(getPartitionName(partitionConfig.partition)).toUpperCase() + "_PARTITION_HMCALLBACK_STACK: o = " + partitionConfig.callbackStackRegion.getAddressHex() + " l = " + partitionConfig.callbackStackRegion.getSizeHex() + " /* " + getPartitionName(partitionConfig.partition) + " partition HM callback stack region */");
			}
			// i indexes gapRegions. There is one separator between each pair of
			// consecutive process stacks and none after the last, so n processes need n-1
			// separators. For example, 3 processes use separators 0 and 1.
			int i = 0;
			for (Iterator<ProcessConfig> processIterator = ((List<ProcessConfig>) (List) partitionConfig.processes).iterator(); processIterator.hasNext();) {
				ProcessConfig processConfig = processIterator.next();
				contents.add("\tDDR_" + toIdentifier(getPartitionName(partitionConfig.partition)).toUpperCase() + "_PARTITION_" + toIdentifier(getProcessName(processConfig.process)).toUpperCase() + "_PROCESS_STACK: o = " + processConfig.stackRegion.getAddressHex() + " l = " + processConfig.stackRegion.getSizeHex() + " /* " + getPartitionName(partitionConfig.partition) + " partition " + getProcessName(processConfig.process) + " process stack region */");
				// This skips the separator after the last process. That keeps i within the n-1
				// separators, and the stack area end separator follows instead.
				if (processIterator.hasNext()) {
					contents.add("\t/* o = " + partitionConfig.gapRegions.get(i).getAddressHex() + " l = " + partitionConfig.gapRegions.get(i).getSizeHex() + " - Process stack separator region */");
					i++;
				}
			}
		}
		// Together with the start separator, this brackets every stack region listed above. The
		// system configuration's stack area spans both separators.
		contents.add("\t/* o = " + systemConfig.reservedRegion.getAddressHex() + " l = " + systemConfig.reservedRegion.getSizeHex() + " - Stack area end separator region */");
		contents.add("");
		contents.add("\t/* Heap regions */");
		contents.add("\tDDR_" + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_MODULE_HEAP: o = " + moduleConfig.heapRegion.getAddressHex() + " l = " + moduleConfig.heapRegion.getSizeHex() + " /* " + getModuleName(moduleConfig.module) + " module heap region */");
		for (PartitionConfig partitionConfig: (List<PartitionConfig>) (List) moduleConfig.partitions) {
			contents.add("\tDDR_" + toIdentifier(getPartitionName(partitionConfig.partition)).toUpperCase() + "_PARTITION_HEAP: o = " + partitionConfig.heapRegion.getAddressHex() + " l = " + partitionConfig.heapRegion.getSizeHex() + " /* " + getPartitionName(partitionConfig.partition) + " partition heap region */");
		}
		contents.add("");
		contents.add("\t/* Translation table regions */");
		contents.add("\tDDR_" + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_MODULE_FLTRANSLATIONTABLE: o = " + moduleConfig.flTranslationTable.getAddressHex() + " l = " + moduleConfig.flTranslationTable.getSizeHex() + " /* " + getModuleName(moduleConfig.module) + " module FL translation table region */");
		contents.add("\tDDR_" + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_MODULE_SLTRANSLATIONTABLE: o = " + moduleConfig.slTranslationTable.getAddressHex() + " l = " + moduleConfig.slTranslationTable.getSizeHex() + " /* " + getModuleName(moduleConfig.module) + " module SL translation table region */");
		contents.add("");
		contents.add("\t/* Data regions' image regions */");
		for (PartitionConfig partitionConfig: (List<PartitionConfig>) (List) moduleConfig.partitions) {
			contents.add("\tDDR_" + toIdentifier(getPartitionName(partitionConfig.partition)).toUpperCase() + "_PARTITION_DATA_IMAGE: o = " + partitionConfig.dataImageRegion.getAddressHex() + " l = " + partitionConfig.dataImageRegion.getSizeHex() + " /* " + getPartitionName(partitionConfig.partition) + " partition data image region */");
		}
		contents.add("}");
		contents.add("");
		contents.add("SECTIONS");
		contents.add("{");
		contents.add("");
		contents.add("\t/* External DDR Bank 0 */");
		contents.add("");
		contents.add("\t/* System region */");
		// These generic sections collect the .boot, .text, .bss, .const and .data input that goes
		// into the system regions.
		contents.add("\t.boot > DDR_SYSTEM_BOOT");
		contents.add("\t.text > DDR_SYSTEM_CODE");
		
		contents.add("\t.bss > DDR_SYSTEM_DATA");
		// These define _bss_start and _bss_end at the run bounds of .bss.
		contents.add("\t\tRUN_START(_bss_start)");
		contents.add("\t\tRUN_END(_bss_end)");
		
		contents.add("\t.const > DDR_SYSTEM_DATA");
		contents.add("\t.data > DDR_SYSTEM_DATA");
		contents.add("");
		contents.add("\t/* System regions */");
		// The first pattern matches loose object files. The angle bracket form matches same-named
		// object members inside any library, so library code is placed in the same region.
		contents.add("\t.system_code { configuration*.obj(.text), *<configuration*.obj>(.text) } > DDR_SYSTEM_CODE");
		contents.add("\t.system_data { configuration*.obj(.bss, .const, .data), *<configuration*.obj>(.bss, .const, .data) } > DDR_SYSTEM_DATA");
		contents.add("");
		contents.add("\t/* " + getModuleName(moduleConfig.module) + " module regions */");
		// Section names and object patterns use the lowercased identifier, while the target region
		// uses the uppercased one to match the MEMORY entries.
		contents.add("\t." + toIdentifier(getModuleName(moduleConfig.module)).toLowerCase() + "_module_code { " + toIdentifier(getModuleName(moduleConfig.module)).toLowerCase() + "_module*.obj(.text), *<" + toIdentifier(getModuleName(moduleConfig.module)).toLowerCase() + "_module*.obj>(.text) } > DDR_" + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_MODULE_CODE");
		contents.add("\t." + toIdentifier(getModuleName(moduleConfig.module)).toLowerCase() + "_module_data { " + toIdentifier(getModuleName(moduleConfig.module)).toLowerCase() + "_module*.obj(.bss, .const, .data), *<" + toIdentifier(getModuleName(moduleConfig.module)).toLowerCase() + "_module*.obj>(.bss, .const, .data) } > DDR_" + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_MODULE_DATA");
		for (PartitionConfig partitionConfig: (List<PartitionConfig>) (List) moduleConfig.partitions) {
			// Object file patterns get an brabelio_ prefix only for partitions flagged systemPartition.
			// The output section and region names never carry the prefix.
			String partitionPattern = ((partitionConfig.systemPartition)?"brabelio_":"") + toIdentifier(getPartitionName(partitionConfig.partition)).toLowerCase() + "_partition*.obj";
			contents.add("");
			contents.add("\t/* " + getPartitionName(partitionConfig.partition) + " partition regions */");
			contents.add("\t." + toIdentifier(getPartitionName(partitionConfig.partition)).toLowerCase() + "_partition_code { " + partitionPattern + "(.text), *<" + partitionPattern + ">(.text) } > DDR_" + toIdentifier(getPartitionName(partitionConfig.partition)).toUpperCase() + "_PARTITION_CODE");
			contents.add("\t." + toIdentifier(getPartitionName(partitionConfig.partition)).toLowerCase() + "_partition_data { " + partitionPattern + "(.bss, .const, .data), *<" + partitionPattern + ">(.bss, .const, .data) } > DDR_" + toIdentifier(getPartitionName(partitionConfig.partition)).toUpperCase() + "_PARTITION_DATA");
		}
		contents.add("}");
				
		// Write the contents to the memory map configuration file
		FileWriter.write(contents, memoryMapFile);
	}
	
	/**
	 * The base class output is produced first. The memory map is then written into the same output
	 * directory, but it is not added to the returned list.
	 */
	@Override
	public List<File> generate(File[] moduleFiles, GeneratorOptions options, File outputDirectory, String includeFilterRegex, String excludeFilterRegex, Set<String> includeFileNames, Set<String> excludeFileNames) throws Throwable {
		// Call the base class
		List<File> result = super.generate(moduleFiles, options, outputDirectory, includeFilterRegex, excludeFilterRegex, includeFileNames, excludeFileNames);
		
		// Write the memory map
		writeMemoryMap(configuration, new File(outputDirectory, "ARMV7A_AM335X.cmd"));
		
		// Return the files of the base class
		return result;
	}
	
	/**
	 * Add a port sampling port source to the list of source port contents.
	 * 
	 * @param contents the list of source port contents
	 * @param systemConfig Mapped system configuration
	 * @param moduleConfig Mapped module configuration
	 * @param connectionTable Port mapped connection table
	 * @param channel Port mapped channel
	 * @param source Channel port sampling source
	 * @param channelIndex Channel index
	 * @throws Throwable Thrown in case of error
	 */
	@Override
	protected void addSamplingPortSourceEntry(List<String> contents, SystemConfiguration systemConfig, ModuleConfiguration moduleConfig, ConnectionTable connectionTable, Channel channel, PortSource source, int channelIndex) throws Throwable {
		contents.add("");
		contents.add("// Port " + getModuleName(moduleConfig.module) + " module configuration connection table sampling port source pseudo partition");
		contents.add("static PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORTMAPPING_PSEUDOPARTITION_TYPE " + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_SOURCE_PSEUDOPARTITION = {");
		// A source address is requested in the 2-byte form, one of the lengths
		// formatPhysicalAddress accepts.
		contents.add("/*PHYSICAL_ADDRESS*/{ " + formatPhysicalAddress(source.getAddress().getPhysicalAddress(2)) + " } };");
	}
	
	/**
	 * Add a port sampling port destination to the list of source port contents.
	 * 
	 * @param contents the list of source port contents
	 * @param systemConfig Mapped system configuration
	 * @param moduleConfig Mapped module configuration
	 * @param connectionTable Port mapped connection table
	 * @param channel Port mapped channel
	 * @param destination Channel port sampling destination
	 * @param channelIndex Channel index
	 * @param channelDestinationIndex Channel destination index
	 * @throws Throwable Thrown in case of error
	 */
	@Override
	protected void addSamplingPortDestinationEntry(List<String> contents, SystemConfiguration systemConfig, ModuleConfiguration moduleConfig, ConnectionTable connectionTable, Channel channel, DestinationEndpoint destination, int channelIndex, int channelDestinationIndex) throws Throwable {
		contents.add("");
		contents.add("// Port " + getModuleName(moduleConfig.module) + " module configuration connection table sampling port destination pseudo partition");
		contents.add("static PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORTMAPPING_PSEUDOPARTITION_TYPE " + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_SAMPLINGPORT" + channelIndex + "_DESTINATION" + channelDestinationIndex + "_PSEUDOPARTITION = {");
		// A destination address is requested in the 12-byte form, which is printed as 6 hex values
		// followed by 6 decimal values.
		contents.add("/*PHYSICAL_ADDRESS*/{ " + formatPhysicalAddress(destination.getAddress().getPhysicalAddress(12)) + " } };");
	}
	
	/**
	 * Add a port queuing port source to the list of source port contents.
	 * 
	 * @param contents the list of source port contents
	 * @param systemConfig Mapped system configuration
	 * @param moduleConfig Mapped module configuration
	 * @param connectionTable Port mapped connection table
	 * @param channel Port mapped channel
	 * @param source Channel port queuing source
	 * @param channelIndex Channel index
	 * @throws Throwable Thrown in case of error
	 */
	@Override
	protected void addQueuingPortSourceEntry(List<String> contents, SystemConfiguration systemConfig, ModuleConfiguration moduleConfig, ConnectionTable connectionTable, Channel channel, PortSource source, int channelIndex) throws Throwable {
		contents.add("");
		contents.add("// Port " + getModuleName(moduleConfig.module) + " module configuration connection table queuing port source pseudo partition");
		contents.add("static PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORTMAPPING_PSEUDOPARTITION_TYPE " + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_SOURCE_PSEUDOPARTITION = {");
		contents.add("/*PHYSICAL_ADDRESS*/{ " + formatPhysicalAddress(source.getAddress().getPhysicalAddress(2)) + " } };");
	}
	
	/**
	 * Add a port queuing port destination to the list of source port contents.
	 * 
	 * @param contents the list of source port contents
	 * @param systemConfig Mapped system configuration
	 * @param moduleConfig Mapped module configuration
	 * @param connectionTable Port mapped connection table
	 * @param channel Port mapped channel
	 * @param destination Channel port queuing destination
	 * @param channelIndex Channel index
	 * @throws Throwable Thrown in case of error
	 */
	@Override
	protected void addQueuingPortDestinationEntry(List<String> contents, SystemConfiguration systemConfig, ModuleConfiguration moduleConfig, ConnectionTable connectionTable, Channel channel, DestinationEndpoint destination, int channelIndex) throws Throwable {
		contents.add("");
		contents.add("// Port " + getModuleName(moduleConfig.module) + " module configuration connection table queuing port destination pseudo partition");
		contents.add("static PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORTMAPPING_PSEUDOPARTITION_TYPE " + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION_CONNECTIONTABLE_QUEUINGPORT" + channelIndex + "_DESTINATION_PSEUDOPARTITION = {");
		// As for sampling ports, a queuing destination uses the 12-byte form.
		contents.add("/*PHYSICAL_ADDRESS*/{ " + formatPhysicalAddress(destination.getAddress().getPhysicalAddress(12)) + " } };");
	}
	
	/**
	 * Add the port module configuration to the list of port contents.
	 * 
	 * @param contents the list of port contents
	 * @param systemConfig Mapped system configuration
	 * @param moduleConfig Mapped module configuration
	 * @return Returns true if the module configuration was added to the list of port contents
	 * @throws Throwable Thrown in case of error
	 */
	@Override
	protected boolean addPortModuleConfiguration(List<String> contents, SystemConfiguration systemConfig, ModuleConfiguration moduleConfig) throws Throwable {
		// This cast assumes the module configuration was produced by the AM335x preprocessor and
		// fails otherwise.
		CoreConfig coreConfig = (CoreConfig)moduleConfig;
		// Only the module's first port binding supplies the network address. A module without
		// bindings makes get(0) throw.
		PortBinding portBinding = moduleConfig.module.getPortBindings().get(0);
		contents.add("");
		contents.add("// Port " + getModuleName(moduleConfig.module) + " module configuration");
		contents.add("static PORT_MODULE_CONFIGURATION_TYPE " + toIdentifier(getModuleName(moduleConfig.module)).toUpperCase() + "_PORT_MODULE_CONFIGURATION = {");
		contents.add("/*VECTORTABLE_ADDRESS*/(portADDRESS) " + coreConfig.spareModuleRegion.getAddressHex() + ",");
		contents.add("/*VECTORTABLE_SIZE*/(portSIZE) " + coreConfig.spareModuleRegion.getSizeHex() + ",");
		contents.add("/*MODULE_FLTRANSLATIONTABLE_ADDRESS*/(portADDRESS) " + coreConfig.flTranslationTable.getAddressHex() + ",");
		contents.add("/*MODULE_FLTRANSLATIONTABLE_SIZE*/(portSIZE) " + coreConfig.flTranslationTable.getSizeHex() + ",");
		contents.add("/*MODULE_SLTRANSLATIONTABLE_ADDRESS*/(portADDRESS) " + coreConfig.slTranslationTable.getAddressHex() + ",");
		contents.add("/*MODULE_SLTRANSLATIONTABLE_SIZE*/(portSIZE) " + coreConfig.slTranslationTable.getSizeHex() + ",");
		contents.add("/*MODULE_GLOBAL_FLTRANSLATIONTABLE_ADDRESS (Filled by the operating system)*/(portUINTBASE *) null,");
		// The network address is requested in the 10-byte form, printed as 6 hex values followed
		// by 4 decimal values.
		contents.add("/*MODULE_NETWORK_PHYSICAL_ADDRESS*/{ " + formatPhysicalAddress(portBinding.getPhysicalAddress().getPhysicalAddress(10)) + " } };");
		return true;
	}
	
	/**
	 * Add the port system configuration to the list of port contents.
	 * 
	 * @param contents the list of port contents
	 * @param systemConfig Mapped system configuration
	 * @return Returns true if the system configuration was added to the list of port contents
	 * @throws Throwable Thrown in case of error
	 */
	@Override
	protected boolean addSystemConfiguration(List<String> contents, SystemConfiguration systemConfig) throws Throwable {
		// This cast assumes the system configuration was produced by the AM335x preprocessor.
		SystemConfig systemLayout = (SystemConfig)systemConfig;
		contents.add("");
		contents.add("// Port system configuration");
		contents.add("static PORT_SYSTEM_CONFIGURATION_TYPE PORT_SYSTEM_CONFIGURATION = {");
		contents.add("/*STACK_AREA_START_ADDRESS*/(portADDRESS) " + systemLayout.sharedRegion.getAddressHex() + ",");
		// The stack area runs from the start separator's base to the end separator's end, so both
		// separators lie inside the reported bounds.
		contents.add("/*STACK_AREA_END_ADDRESS*/(portADDRESS) " + systemLayout.reservedRegion.getEndHex() + ",");
		contents.add("/*PERIPHERALS_ADDRESS*/(portADDRESS) " + systemLayout.auxiliaryRegion.getAddressHex() + ",");
		contents.add("/*PERIPHERALS_SIZE*/(portSIZE) " + systemLayout.auxiliaryRegion.getSizeHex() + ",");
		contents.add("/*SYSTEM_BOOT_ADDRESS*/(portADDRESS) " + systemLayout.bootRegion.getAddressHex() + ",");
		contents.add("/*SYSTEM_BOOT_SIZE*/(portSIZE) " + systemLayout.bootRegion.getSizeHex() + " };");
		return true;
	}
	
	/**
	 * Get a formated physical address from a binary physical address.
	 * 
	 * @param physicalAddress Binary physical address
	 * @return Formated physical address, or null if the address is null or has an unsupported length
	 */
	private static String formatPhysicalAddress(byte[] physicalAddress) {
		if (physicalAddress == null) {
			return null;
		}
		// Only lengths 2, 10 and 12 are accepted. Any other length yields null, which string
		// concatenation writes into the output as the text null.
		if ((physicalAddress.length != 2) && (physicalAddress.length != 10) && (physicalAddress.length != 12)) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		// For 10 or 12 bytes, the first six bytes are written as two-digit hex values.
		if (physicalAddress.length >= 10) {
			for (int i = 0; i < 6; i++) {
				// The mask keeps the byte unsigned, so -1 becomes ff rather than ffffffff.
				String part = Integer.toHexString(physicalAddress[i] & 0xFF);
				// Single-digit values are zero padded, so 5 is written as 0x05.
				if (part.length() < 2) {
					part = "0" + part;
				}
				result.append((((result.length() == 0)?"":", ") + "0x" + part));
			}
		}
		// The remaining bytes after the sixth are written in decimal. For 10 bytes this gives four
		// decimal values, and for 12 bytes six.
		if (physicalAddress.length >= 10) {
			// result is never empty here because the hex loop already ran, so a separator always
			// precedes each part.
			for (int i = 6; i < physicalAddress.length; i++) {
				String part = Integer.toString(physicalAddress[i] & 0xFF);
				result.append(", " + part);
			}
		}
		else {
			// For 2 bytes, both bytes are written in decimal with no hex part. For example, bytes
			// 1 and 200 give "1, 200".
			for (int i = 0; i < physicalAddress.length; i++) {
				String part = Integer.toString(physicalAddress[i] & 0xFF);
				result.append(((result.length() == 0)?"":", ") + part);
			}
		}
		return result.toString();
	}
}
