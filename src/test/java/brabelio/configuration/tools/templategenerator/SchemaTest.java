/*
 * Checks that schema validation rejects a queuing port that lacks its MaxMessages attribute, using
 * a copy of the generic example with that attribute removed.
 */
package brabelio.configuration.tools.templategenerator;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import brabelio.configuration.tools.configurationpreprocessor.ConfigurationPreprocessor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

public class SchemaTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rejectsAQueuingPortWithoutItsMessageCount() throws Exception {
		try {
			// Examples.variant asserts the text is present, so the test also fails if the example
			// stops declaring MaxMessages="8".
			ConfigurationPreprocessor.validateXmlSchema(Examples.variant(folder.getRoot(), "generic/module.xml", " MaxMessages=\"8\"", ""));
			fail("the file was accepted");
		} catch (SAXException exception) {
			assertTrue(exception.getMessage(), exception.getMessage().contains("'MaxMessages' must appear on element 'QueuingPort'"));
		}
	}
}
