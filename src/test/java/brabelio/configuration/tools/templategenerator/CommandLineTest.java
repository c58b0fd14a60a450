package brabelio.configuration.tools.templategenerator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives TemplateGenerator.main with bad command lines and checks what it prints and what it
 * leaves on disk. capture swaps System.out and System.err for in-memory streams before each test,
 * and release restores them after. This lets the tests read the messages while other tests keep
 * the real console.
 */
public class CommandLineTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream systemOut;
	private PrintStream systemErr;

	@Before
	public void capture() {
		systemOut = System.out;
		systemErr = System.err;
		// Autoflush pushes println output through, so toString sees it without an explicit flush.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void release() {
		System.setOut(systemOut);
		System.setErr(systemErr);
	}

	private final String example = Examples.file("generic/module.xml").getPath();

	@Test
	public void printsTheUsageWithFewerThanThreeArguments() {
		// Two arguments are one short of platform, output directory and a configuration file.
		TemplateGenerator.main(new String[] { "GENERIC", folder.getRoot().getPath() });
		assertTrue(out.toString().startsWith("Usage:"));
	}

	@Test
	public void rejectsAnUnknownPlatform() {
		File output = new File(folder.getRoot(), "out");
		TemplateGenerator.main(new String[] { "ARMV8", output.getPath(), example });
		assertEquals("Target platform does not exist", err.toString().trim());
		// An unknown platform is rejected before the output directory is created.
		assertFalse(output.exists());
	}

	@Test
	public void rejectsAnOutputPathThatIsAFile() throws Exception {
		File output = folder.newFile("out");
		TemplateGenerator.main(new String[] { "GENERIC", output.getPath(), example });
		assertEquals("Output directory is a file", err.toString().trim());
		// The existing file must stay empty.
		assertEquals(0, output.length());
	}

	@Test
	public void rejectsAMissingConfigurationFileBeforeWriting() {
		File output = new File(folder.getRoot(), "out");
		File missing = new File(folder.getRoot(), "core1.xml");
		TemplateGenerator.main(new String[] { "GENERIC", output.getPath(), example, missing.getPath() });
		assertEquals("Configuration file '" + missing + "' does not exist", err.toString().trim());
		// list returns null for a directory that does not exist, so this passes only if the
		// directory was created and holds nothing, meaning no file is written once a configuration
		// file is missing.
		assertArrayEquals(new String[0], output.list());
	}
}
