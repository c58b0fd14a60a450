/*
 * Runs the generator on the AM335X example through main and checks the memory layout written to
 * configuration.c and ARMV7A_AM335X.cmd. Addresses are read back from configuration.c with field
 * and compared in pairs, so each check fixes the gap between neighbouring regions rather than
 * every absolute address.
 */
package brabelio.configuration.tools.templategenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Am335xTemplateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The value of the first field of that name after the marker in configuration.c. */
	private static long field(String text, String marker, String name) {
		// The search starts at the marker, so it takes the first field of that name inside the
		// chosen initializer; the same field name appears once for each module or partition.
		int start = text.indexOf("/*" + name + "*/", text.indexOf(marker));
		String value = text.substring(text.indexOf(") ", start) + 2, text.indexOf(",", start));
		return Long.parseLong(value);
	}

	@Test
	public void laysOutTheExampleAndWritesItsMemoryMap() throws Exception {
		File out = folder.getRoot();
		// The arguments are the platform, the output directory and then the configuration files.
		TemplateGenerator.main(new String[] { "ARMV7A_AM335X", out.getPath(), Examples.file("am335x/module.xml").getPath() });
		String configuration = Examples.read(new File(out, "configuration.c"));
		String system = "SYSTEM_CONFIGURATION_TYPE SYSTEM_CONFIGURATION = {";
		String module = "MODULE_CONFIGURATION_TYPE CONTROLLER_MODULE_CONFIGURATION = {";
		String io = "/*SYSTEMPARTITION_IO partition*/{";
		String telemetry = "/*TELEMETRY partition*/{";

		// From the RAM base 0x80000000: boot (0x1000), system code and data, then the module's
		// code and data, then each partition's code and data, a spare page and the stacks
		assertEquals(0x80001000L, field(configuration, system, "SYSTEM_CODE_ADDRESS"));
		// The module code starts 0x100000 bytes after the system data address.
		assertEquals(field(configuration, system, "SYSTEM_DATA_ADDRESS") + 0x100000L, field(configuration, module, "MODULE_CODE_ADDRESS"));
		assertEquals(field(configuration, module, "MODULE_CODE_ADDRESS") + 0x10000L, field(configuration, module, "MODULE_DATA_ADDRESS"));
		assertEquals(field(configuration, module, "MODULE_DATA_ADDRESS") + 0x10000L, field(configuration, io, "PARTITION_CODE_ADDRESS"));
		// Only 0x2000 bytes separate the I/O partition's data start from the telemetry code.
		assertEquals(field(configuration, io, "PARTITION_DATA_ADDRESS") + 0x2000L, field(configuration, telemetry, "PARTITION_CODE_ADDRESS"));
		// Telemetry data takes 0x4000 bytes, and then one spare 0x1000 page comes before the
		// module stack.
		assertEquals(field(configuration, telemetry, "PARTITION_DATA_ADDRESS") + 0x4000L + 0x1000L, field(configuration, module, "MODULE_STACK_ADDRESS"));
		assertEquals(16384L, field(configuration, module, "MODULE_STACK_SIZE"));

		// Pseudo partitions: a 2-byte UDP port, and MAC, IP and UDP port
		assertTrue(configuration.contains("SAMPLINGPORT1_SOURCE_PSEUDOPARTITION = {\n/*PHYSICAL_ADDRESS*/{ 17, 17 } };"));
		// Twelve bytes: the six-byte MAC, the four-byte IP and the two-byte UDP port.
		assertTrue(configuration.contains("QUEUINGPORT1_DESTINATION_PSEUDOPARTITION = {\n/*PHYSICAL_ADDRESS*/{ 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 10, 0, 0, 2, 34, 34 } };"));
		assertTrue(configuration.contains("/*MODULE_NETWORK_PHYSICAL_ADDRESS*/{ 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x01, 10, 0, 0, 1 } };"));
		assertTrue(configuration.contains("/*PORT_SYSTEM_CONFIGURATION*/(SYSTEM_ADDRESS_TYPE) &PORT_SYSTEM_CONFIGURATION };"));

		String map = Examples.read(new File(out, "ARMV7A_AM335X.cmd"));
		assertTrue(map.contains("\tDDR_SYSTEM_BOOT: o = 0x80000000 l = 0x00001000 /* Boot region */"));
		// The map writes the same address in uppercase hex, with length 0x8000 taken from the
		// example's CODE requirement.
		assertTrue(map.contains("\tDDR_TELEMETRY_PARTITION_CODE: o = 0x" + Long.toHexString(field(configuration, telemetry, "PARTITION_CODE_ADDRESS")).toUpperCase() + " l = 0x00008000 /* Code region */"));
		for (String partition: new String[] { "SYSTEMPARTITION_IO", "TELEMETRY" })
			for (String region: new String[] { "DATA", "DEFAULTPROCESS_STACK", "ERRORHANDLER_STACK", "HEAP", "DATA_IMAGE" })
				assertTrue(partition + " " + region, map.contains("\tDDR_" + partition + "_PARTITION_" + region + ": o = 0x"));
		// The predefined I/O partition's objects come from the operating system
		assertTrue(map.contains("\t.systempartition_io_partition_code { brabelio_systempartition_io_partition*.obj(.text),"));
		// Other partitions take .bss, .const and .data from their own object files.
		assertTrue(map.contains("\t.telemetry_partition_data { telemetry_partition*.obj(.bss, .const, .data),"));
	}
}
