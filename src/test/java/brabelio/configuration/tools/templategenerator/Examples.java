package brabelio.configuration.tools.templategenerator;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import brabelio.configuration.tools.GeneratorOptions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads the example module files and runs the generator on them or on changed copies.
 */
final class Examples {
	private Examples() {
	}

	static File file(String name) {
		return new File("examples", name);
	}

	/**
	 * Copies an example into the folder, replacing each "from" text (which must occur) by the
	 * "to" text that follows it.
	 */
	static File variant(File folder, String name, String... fromTo) throws IOException {
		String text = read(file(name));
		for (int i = 0; i < fromTo.length; i += 2) {
			assertTrue("example text not found: " + fromTo[i], text.contains(fromTo[i]));
			text = text.replace(fromTo[i], fromTo[i + 1]);
		}
		File copy = new File(folder, name.replace('/', '_'));
		Files.writeString(copy.toPath(), text);
		return copy;
	}

	/**
	 * Runs the generator and returns the message it stops with.
	 */
	static String failure(GeneratorOptions platform, File outputDirectory, File... moduleFiles) {
		try {
			TemplateGenerator.forPlatform(platform).generate(moduleFiles, platform, outputDirectory, null, null, null, null);
		} catch (Throwable throwable) {
			return throwable.getMessage();
		}
		fail("the configuration was accepted");
		return null;
	}

	/**
	 * Runs the generator on a changed copy of an example and returns the message it stops with.
	 */
	static String failure(File folder, GeneratorOptions platform, String name, String... fromTo) throws IOException {
		File out = new File(folder, "out");
		out.mkdir();
		return failure(platform, out, variant(folder, name, fromTo));
	}

	static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}
}
