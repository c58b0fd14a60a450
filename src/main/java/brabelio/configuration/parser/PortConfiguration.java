package brabelio.configuration.parser;

import org.w3c.dom.Element;

/**
 * The ARMV7A Z7000 extension of a module (element Module/PortConfiguration), which holds no
 * attributes.
 */
public class PortConfiguration {
	PortConfiguration(Element element) {
	}
}
