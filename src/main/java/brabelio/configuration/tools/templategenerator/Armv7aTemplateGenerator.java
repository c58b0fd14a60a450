package brabelio.configuration.tools.templategenerator;

/**
 * Template generator for the ARMV7A Z7000 target, which writes the same files as the generic one.
 */
public class Armv7aTemplateGenerator extends TemplateGenerator {
}
