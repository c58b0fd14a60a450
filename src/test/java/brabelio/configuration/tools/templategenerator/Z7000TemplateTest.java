/*
 * Generates the two-core Z7000 example from one module file per core and checks the returned
 * files, the memory layout that getSystemConfiguration exposes once generate has run, and the
 * shared configuration source. The test takes module 0 as core 0, matching the order the files are
 * passed in.
 */
package brabelio.configuration.tools.templategenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import brabelio.configuration.tools.GeneratorOptions;
import brabelio.configuration.tools.configurationpreprocessor.Armv7aPreprocessor.ModuleLayout;
import brabelio.configuration.tools.configurationpreprocessor.ConfigurationPreprocessor.ModuleConfiguration;
import brabelio.configuration.tools.configurationpreprocessor.ConfigurationPreprocessor.PartitionConfiguration;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Z7000TemplateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void laysOutBothCoresAndWritesTheirFiles() throws Throwable {
		File out = folder.getRoot();
		TemplateGenerator generator = TemplateGenerator.forPlatform(GeneratorOptions.ARMV7A_Z7000);
		List<File> files = generator.generate(new File[] { Examples.file("z7000/core0.xml"), Examples.file("z7000/core1.xml") }, GeneratorOptions.ARMV7A_Z7000, out, null, null, null, null);
		assertEquals(12, files.size());
		assertTrue(new File(out, "sensors_partition.c").isFile());
		assertTrue(new File(out, "actuators_partition.c").isFile());

		List<ModuleConfiguration> modules = generator.getSystemConfiguration().modules;
		ModuleConfiguration core0 = modules.get(0);
		ModuleConfiguration core1 = modules.get(1);
		// Core 1's code follows the data of core 0's last partition; its stack and heap come after
		// core 0's too
		PartitionConfiguration sensors = core0.partitions.get(1);
		// Address plus size is the first address past that partition's data, so equality means no
		// gap and no overlap between the two cores.
		assertEquals(sensors.dataRegion.getAddress() + sensors.dataRegion.getSize(), (long) core1.codeRegion.getAddress());
		assertTrue(core1.stackRegion.getAddress() > core0.stackRegion.getAddress());
		assertTrue(core1.heapRegion.getAddress() > core0.heapRegion.getAddress());
		// Each core's spare module region starts at 0x1000 times its index: 0 for core 0, 0x1000
		// for core 1. The cast relies on the modules being ModuleLayout instances.
		for (int core = 0; core < 2; core++)
			assertEquals(0x1000L * core, (long) ((ModuleLayout) modules.get(core)).spareModuleRegion.getAddress());

		// File names and C identifiers follow the module file name: core0.xml gives core0_module.c
		// and the CORE0_MODULE_ prefix.
		for (int core = 0; core < 2; core++) {
			String source = Examples.read(new File(out, "core" + core + "_module.c"));
			assertTrue(source.contains("void (*ENTRYPOINT_CORE" + core + ")(void) = CORE" + core + "_MODULE_DEFAULTPARTITION;"));
			assertTrue(source.contains("MODULE_CONFIGURATION_TYPE *MODULE_CONFIGURATION_CORE" + core + " = &CORE" + core + "_MODULE_CONFIGURATION;"));
		}
		String configuration = Examples.read(new File(out, "configuration.c"));
		assertTrue(configuration.contains("#include \"core0_module.h\"\n#include \"core1_module.h\""));
		// The code address is written in decimal, the way Java turns the number into a string.
		assertTrue(configuration.contains("/*MODULE_CODE_ADDRESS*/(SYSTEM_ADDRESS_TYPE) " + core1.codeRegion.getAddress() + ","));
		// The system health monitoring tables are system-wide: one definition, however many cores
		assertEquals(1, configuration.split("SYSTEM_CONFIGURATION_HEALTHMONITORING = \\{", -1).length - 1);
	}
}
