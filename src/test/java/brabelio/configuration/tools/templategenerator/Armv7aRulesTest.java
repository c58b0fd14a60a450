/*
 * Checks each ARMV7A layout rule by making one textual change to the AM335X example and comparing
 * the exact error message the generator reports. Messages carry the element path and identifiers
 * in brackets, so any change to their wording breaks these tests.
 */
package brabelio.configuration.tools.templategenerator;

import static org.junit.Assert.assertEquals;

import brabelio.configuration.tools.GeneratorOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of Armv7aPreprocessor and Am335xPreprocessor, each broken by one change to the
 * ARMV7A_AM335X example.
 */
public class Armv7aRulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String failure(String... fromTo) throws Exception {
		// fromTo holds pairs, as the tests pass them: text found in the example, then its
		// replacement.
		return Examples.failure(folder.getRoot(), GeneratorOptions.ARMV7A_AM335X, "am335x/module.xml", fromTo);
	}

	@Test
	public void codeIsReadOnly() throws Exception {
		assertEquals("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=2] Memory requirements of type CODE must have READ_ONLY access",
			failure("Type=\"CODE\" Size=\"0x8000\" Access=\"READ_ONLY\"", "Type=\"CODE\" Size=\"0x8000\" Access=\"READ_WRITE\""));
	}

	@Test
	public void sizesAreAlignedToFourKilobytes() throws Exception {
		// 0x10800 is 67584 bytes, 2048 past a multiple of 4096, while 0x10000 is exactly 16 pages.
		assertEquals("ERROR: [@PartitionMemory/MemoryRequirements,PartitionIdentifier=2] Size must be aligned to 4096 bytes",
			failure("Type=\"HEAP\" Size=\"0x10000\"", "Type=\"HEAP\" Size=\"0x10800\""));
	}

	@Test
	public void theModuleStackIsSixteenKilobytes() throws Exception {
		assertEquals("ERROR: [@ModExt] Module stack region size must be fixed at 16384 bytes (16KB)",
			failure("StackSize=\"16384\"", "StackSize=\"32768\""));
	}

	@Test
	public void aRegionLiesInRam() throws Exception {
		// Adding BootAddress 0x70000000 puts the boot region below the RAM base 0x80000000, so the
		// start-address check trips.
		assertEquals("ERROR: [@ModExt] System boot region address range must be contained in the RAM memory address range (start address test fails)",
			failure("BootSize=", "BootAddress=\"0x70000000\" BootSize="));
	}

	@Test
	public void theLayoutFitsInRam() throws Exception {
		// A RAM of 0x400000 bytes (4 MiB) cannot hold the layout; this message has no ERROR prefix
		// and no path.
		assertEquals("RAM memory allocation exceeded available size", failure("RamSize=\"0x10000000\"", "RamSize=\"0x400000\""));
	}

	@Test
	public void aPseudoSourceAddressIsAUdpPort() throws Exception {
		// 0x111111 gives three bytes where a two-byte UDP port is required.
		assertEquals("ERROR: [@ConnectionTable/Channel/Source/PseudoPartition,ChannelIdentifier=1] Source pseudo partitions should have a physical address declared in the format 0x1111 (for UDP port 4369), which is appended to the module network physical address to form the full physical address",
			failure("Address=\"0x1111\"", "Address=\"0x111111\""));
	}

	@Test
	public void theAm335xHasOneModule() throws Exception {
		// Two configuration files give two modules, which the single-module AM335X rejects.
		assertEquals("ERROR: Exactly one module must be supplied for the single-core ARMV7A AM335X",
			Examples.failure(GeneratorOptions.ARMV7A_AM335X, folder.getRoot(), Examples.file("z7000/core0.xml"), Examples.file("z7000/core1.xml")));
	}

	@Test
	public void theAm335xModuleHasANetworkAddress() throws Exception {
		// Replacing the attribute, with its leading space, by nothing removes it from the module
		// extension.
		assertEquals("ERROR: [@ModExt] The module network physical address must be supplied",
			failure(" PhysicalAddress=\"0x0A0B0C0D0E010A000001\"", ""));
	}
}
