/*
 * Runs the generator through its command-line entry point on the generic example module, then
 * checks which files land in the output folder and a few lines of the generated C source. The
 * arguments are the platform name, the output folder and then the module files, in that order.
 */
package brabelio.configuration.tools.templategenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenericTemplateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheTemplatesOfTheExample() throws Exception {
		File out = new File(folder.getRoot(), "out");
		// The output folder does not exist yet, so the run itself must create it, or out.list()
		// below returns null and the set cannot be built.
		TemplateGenerator.main(new String[] { "GENERIC", out.getPath(), Examples.file("generic/module.xml").getPath() });

		// The predefined I/O system partition gets no files
		assertEquals(new TreeSet<>(Arrays.asList("configuration.h", "configuration.c", "system.h", "system.c",
				"flight_module.h", "flight_module.c", "navigation_partition.h", "navigation_partition.c",
				"display_partition.h", "display_partition.c")), new TreeSet<>(Set.of(out.list())));

		// Each check is an exact substring match, so any change to spacing, casts or the comment
		// markers in the generated text breaks it.
		String navigation = Examples.read(new File(out, "navigation_partition.c"));
		assertTrue(navigation.contains("/*PERIOD*/(SYSTEM_TIME_TYPE) 50000000,"));
		assertTrue(navigation.contains("SUSPEND_SELF(500000000, &RETURN_CODE);"));
		assertTrue(navigation.contains("CREATE_QUEUING_PORT((QUEUING_PORT_NAME_TYPE) \"COMMANDS\", DESTINATION, 32, 8, FIFO,"));

		String configuration = Examples.read(new File(out, "configuration.c"));
		// DISPLAY lists its windows out of order: they are written by start time
		assertTrue(configuration.contains("/*1*/{/*START*/(SYSTEM_TIME_TYPE) 250000000, /*DURATION*/(SYSTEM_TIME_TYPE) 150000000, /*PERIOD_START*/(BOOLEAN_TYPE) true },"));
		assertTrue(configuration.contains("/*SAMPLINGPORT_NAME*/(SAMPLING_PORT_NAME_TYPE) \"POSITION_IN\" };"));

		assertTrue(Examples.read(new File(out, "flight_module.c")).contains("void (*ENTRYPOINT_CORE0)(void) = FLIGHT_MODULE_DEFAULTPARTITION;"));
	}
}
