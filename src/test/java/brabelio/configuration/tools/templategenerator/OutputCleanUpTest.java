/*
 * Checks what generate deletes from its output folder before it writes: three placeholder files
 * are made first, then the include regex (fourth argument) and the set of excluded names (seventh)
 * decide what goes.
 */
package brabelio.configuration.tools.templategenerator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import brabelio.configuration.tools.GeneratorOptions;

import java.io.File;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The clean-up of existing files that generate does before it writes.
 */
public class OutputCleanUpTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File generate(String includeRegex, Set<String> excludeNames) throws Throwable {
		// The temporary root itself is the output folder, so the placeholders sit beside the
		// generated files.
		File out = folder.getRoot();
		for (String name: new String[] { "old.c", "main.c", "notes.txt" })
			new File(out, name).createNewFile();
		TemplateGenerator.forPlatform(GeneratorOptions.GENERIC).generate(new File[] { Examples.file("generic/module.xml") }, GeneratorOptions.GENERIC, out, includeRegex, null, null, excludeNames);
		return out;
	}

	@Test
	public void deletesWhatTheIncludeRegexMatchesUnlessExcluded() throws Throwable {
		File out = generate(".*\\.c", Set.of("main.c"));
		// old.c matches the regex and is not excluded, so it is removed; main.c also matches but
		// is spared by the exclusion.
		assertFalse(new File(out, "old.c").exists());
		assertTrue(new File(out, "main.c").exists());
		// notes.txt does not match ".*\\.c", so it stays without being excluded.
		assertTrue(new File(out, "notes.txt").exists());
	}

	@Test
	public void deletesNothingWithoutAnIncludeFilter() throws Throwable {
		File out = generate(null, null);
		assertTrue(new File(out, "old.c").exists());
		assertTrue(new File(out, "main.c").exists());
	}
}
