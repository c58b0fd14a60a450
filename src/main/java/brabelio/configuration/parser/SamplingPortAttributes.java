package brabelio.configuration.parser;

import org.w3c.dom.Element;

/**
 * The extension of a sampling port (element SamplingPort/PortExt).
 */
public class SamplingPortAttributes {
	private final String queuingDiscipline;

	SamplingPortAttributes(Element element) {
		queuingDiscipline = Module.text(element, "QueuingDiscipline");
	}

	public String getQueuingDiscipline() {
		return queuingDiscipline;
	}
}
