package brabelio.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Writes text files.
 */
public class FileWriter {
	/**
	 * Writes the lines to the file, each followed by a line separator, replacing its contents.
	 */
	public static void write(List<String> lines, File file) throws IOException {
		Files.write(file.toPath(), lines);
	}
}
