/*
 * Checks the generic configuration rules by editing the GENERIC example one change at a time and
 * matching the exact error text. It also checks the names given to unnamed processes. Each message
 * names the element path and the identifiers that locate it, such as ChannelIdentifier or
 * PartitionIdentifier.
 */
package brabelio.configuration.tools.templategenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import brabelio.configuration.tools.GeneratorOptions;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of ConfigurationPreprocessor, each broken by one change to the GENERIC example.
 */
public class ConfigurationRulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String failure(String... fromTo) throws Exception {
		// Pairs of found text and replacement, applied to generic/module.xml.
		return Examples.failure(folder.getRoot(), GeneratorOptions.GENERIC, "generic/module.xml", fromTo);
	}

	@Test
	public void partitionIdentifiersAreUnique() throws Exception {
		// Giving partition 3 the identifier 2 makes two partitions share that identifier.
		assertEquals("ERROR: [@Partition,PartitionIdentifier=2] Duplicated partition identifier",
			failure("<Partition PartitionIdentifier=\"3\"", "<Partition PartitionIdentifier=\"2\""));
	}

	@Test
	public void aChannelConnectsPortsOfOneType() throws Exception {
		// Channel 1's destination moves from DISPLAY's POSITION_IN to NAVIGATION's COMMANDS, a
		// queuing port, which gives the sampling-to-queuing mismatch.
		assertEquals("ERROR: [@ConnectionTable/Channel/Destination/StandardPartition,ChannelIdentifier=1,PartitionIdentifier=2] This channel connects a SAMPLINGPORT port to a QUEUINGPORT port",
			failure("PartitionIdentifier=\"3\" PartitionName=\"DISPLAY\" PortName=\"POSITION_IN\"", "PartitionIdentifier=\"2\" PartitionName=\"NAVIGATION\" PortName=\"COMMANDS\""));
	}

	@Test
	public void aQueuingChannelHasOneDestination() throws Exception {
		// An extra empty Destination after the one for COMMANDS gives queuing channel 2 two
		// destinations.
		assertEquals("ERROR: [@ConnectionTable/Channel,ChannelIdentifier=2] Queuing port channels must connect exactly one source to one destination",
			failure("PortName=\"COMMANDS\"/>\n\t\t\t</Destination>", "PortName=\"COMMANDS\"/>\n\t\t\t</Destination>\n\t\t\t<Destination/>"));
		// A pseudo partition source leaves the type to the destinations
		assertEquals("ERROR: [@ConnectionTable/Channel,ChannelIdentifier=2] Queuing port channels must connect exactly one source to one destination",
			failure("<StandardPartition PartitionIdentifier=\"3\" PartitionName=\"DISPLAY\" PortName=\"COMMANDS_OUT\"/>", "<PseudoPartition Address=\"0x1111\"/>",
				"PortName=\"COMMANDS\"/>\n\t\t\t</Destination>", "PortName=\"COMMANDS\"/>\n\t\t\t</Destination>\n\t\t\t<Destination>\n\t\t\t\t<StandardPartition PartitionIdentifier=\"2\" PartitionName=\"NAVIGATION\" PortName=\"COMMANDS\"/>\n\t\t\t</Destination>"));
	}

	@Test
	public void portsNeedTheIoSystemPartition() throws Exception {
		// Renaming the I/O system partition leaves partition 2's sampling ports without one.
		assertEquals("ERROR: [@Partition,PartitionIdentifier=2] The partition has sampling ports but no I/O system partition (which must be called 'SYSTEMPARTITION_IO') is defined",
			failure("PartitionName=\"SYSTEMPARTITION_IO\" SystemPartition", "PartitionName=\"SYSTEMPARTITION\" SystemPartition"));
	}

	@Test
	public void ioSystemPartitionProcessesKeepTheirAttributes() throws Exception {
		// Only BasePriority 10 is allowed, so 11 breaks the rule.
		assertEquals("ERROR: [@Partition,PartitionIdentifier=1] The I/O system partition sampling ports process must have only two attributes: BasePriority=10 and Deadline=SOFT",
			failure("EntryPoint=\"SAMPLINGPORTS\" BasePriority=\"10\"", "EntryPoint=\"SAMPLINGPORTS\" BasePriority=\"11\""));
	}

	@Test
	public void theSystemTableDeclaresEverySystemState() throws Exception {
		// State 9 becomes a dummy entry, which is skipped
		assertEquals("ERROR: [@SystemHMTable] System state identifiers [9] must be declared",
			failure("SystemState=\"9\" Description=\"Operating system\"", "SystemState=\"-1\" Description=\"Dummy system state\""));
	}

	@Test
	public void aPartitionLevelErrorNeedsAnActionInEachPartitionTable() throws Exception {
		// Deleting the ErrorAction for error 1 leaves partition 3's table, in system state 8, with
		// no action for that error.
		assertEquals("ERROR: [@PartitionHMTable,PartitionIdentifier=3,SystemState=8] Error identifiers [1] are mapped to PARTITION level but no actions are defined",
			failure("<ErrorAction ErrorIdentifier=\"1\" Description=\"Deadline missed\" Action=\"COLD_START\"/>", ""));
	}

	@Test
	public void aPeriodicProcessHasNoSuspensionTime() throws Exception {
		// Adds SuspensionTime 0.1 to the periodic READSENSORS process, whose period is 0.05 s.
		assertEquals("ERROR: [@Partition/Process/ProcExt,PartitionIdentifier=2,ProcessName=READSENSORS] Periodic processes shouldn't have a suspension time",
			failure("Period=\"0.05\"", "Period=\"0.05\" SuspensionTime=\"0.1\""));
	}

	@Test
	public void unnamedProcessesAreNumberedInEachPartition() throws Throwable {
		// Strips the names of READSENSORS and REFRESH, so the generator has to supply names.
		File file = Examples.variant(folder.getRoot(), "generic/module.xml", "<Process Name=\"READSENSORS\"", "<Process", "<Process Name=\"REFRESH\">", "<Process>");
		File out = folder.newFolder("out");
		// Calls the generator directly rather than through main, with one configuration file; the
		// four trailing arguments are left null.
		TemplateGenerator.forPlatform(GeneratorOptions.GENERIC).generate(new File[] { file }, GeneratorOptions.GENERIC, out, null, null, null, null);
		String configuration = Examples.read(new File(out, "configuration.c"));
		assertTrue(configuration.contains("NAVIGATION_PARTITION_PROCESS_CONFIGURATION[2] = {\n\n/*PROCESS1 process*/{"));
		// The generated name is also written as the process NAME string.
		assertTrue(configuration.contains("\n\n/*PROCESS2 process*/{\n/*NAME*/(PROCESS_NAME_TYPE) \"PROCESS2\","));
		// DISPLAY starts again at PROCESS1, so the count runs per partition, not per module.
		assertTrue(configuration.contains("DISPLAY_PARTITION_PROCESS_CONFIGURATION[1] = {\n\n/*PROCESS1 process*/{"));
	}
}
