package brabelio.configuration.parser;

import org.w3c.dom.Element;

/**
 * The extension of a queuing port (element QueuingPort/PortExt).
 */
public class QueuingPortAttributes {
	private final String queuingDiscipline;

	QueuingPortAttributes(Element element) {
		queuingDiscipline = Module.text(element, "QueuingDiscipline");
	}

	/**
	 * Gets the queuing discipline, FIFO or PRIORITY.
	 */
	public String getQueuingDiscipline() {
		return queuingDiscipline;
	}
}
