/*
 * Turns one module XML file into a tree of objects. The only public way in is parse, which builds
 * a namespace-aware DOM and hands the root element to the private constructor. Each class of this
 * package builds itself the same way, reading attributes with the static readers below and child
 * elements with list, so a whole file is parsed top down in one pass. The find and keys helpers
 * back the tables' lookups by identifier and their identifier lists.
 */
package brabelio.configuration.parser;

import brabelio.configuration.parserresources.ErrorIdentifier;
import brabelio.configuration.parserresources.Identifier;
import brabelio.configuration.parserresources.PhysicalAddress;
import brabelio.configuration.parserresources.SizedValue;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A module configuration file (element Module), one for each core.
 */
public class Module {
	private final Identifier moduleId;
	private final String moduleName;
	private final List<ModuleErrorMapping> systemHMTables;
	private final List<ModuleExtension> moduleHMTables;
	private final List<Partition> partitions;
	private final List<PartitionMemoryEntry> partitionMemories;
	private final List<ModuleSchedule> moduleSchedules;
	private final List<PartitionHealthMonitoring> partitionHMTables;
	private final List<ConnectionTable> connectionTables;
	private final List<ModuleIdleInfo> moduleExtensions;
	private final List<SystemMemoryExtension> systemMemoryExtensions;
	private final List<ModuleMemoryExtension> moduleMemoryExtensions;
	private final List<PortBinding> portBindings;
	private final List<PortConfiguration> portConfigurations;

	private Module(Element element) {
		moduleId = identifier(element, "ModuleId");
		moduleName = text(element, "ModuleName");
		systemHMTables = list(element, "SystemHMTable", ModuleErrorMapping::new);
		// The module passes itself while its constructor is still running, so ModuleExtension and
		// ModuleSchedule objects built here see fields assigned later, such as partitions, as null
		// until the constructor ends.
		moduleHMTables = list(element, "ModuleHMTable", e -> new ModuleExtension(e, this));
		partitions = list(element, "Partition", Partition::new);
		partitionMemories = list(element, "PartitionMemory", PartitionMemoryEntry::new);
		moduleSchedules = list(element, "ModuleSchedule", e -> new ModuleSchedule(e, this));
		partitionHMTables = list(element, "PartitionHMTable", PartitionHealthMonitoring::new);
		connectionTables = list(element, "ConnectionTable", ConnectionTable::new);
		moduleExtensions = list(element, "ModExt", ModuleIdleInfo::new);
		systemMemoryExtensions = list(element, "SystemMemoryExtension", SystemMemoryExtension::new);
		moduleMemoryExtensions = list(element, "ModuleMemoryExtension", ModuleMemoryExtension::new);
		portBindings = list(element, "PortBinding", PortBinding::new);
		portConfigurations = list(element, "PortConfiguration", PortConfiguration::new);
	}

	/**
	 * Reads a module configuration file.
	 * @param file the XML file
	 */
	public static Module parse(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness makes getLocalName return the element name that list matches on;
		// without it, getLocalName gives null for parsed elements and every list would come out
		// empty.
		factory.setNamespaceAware(true);
		// Any parser, I/O or attribute conversion failure leaves parse as an exception, so no
		// partly built Module is returned.
		return new Module(factory.newDocumentBuilder().parse(file).getDocumentElement());
	}

	public Identifier getModuleId() {
		return moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public List<ModuleErrorMapping> getSystemHMTables() {
		return systemHMTables;
	}

	public List<ModuleExtension> getModuleHMTables() {
		return moduleHMTables;
	}

	public List<Partition> getPartitions() {
		return partitions;
	}

	public List<PartitionMemoryEntry> getPartitionMemories() {
		return partitionMemories;
	}

	/**
	 * Gets the partition memory entry of a partition, or null.
	 * @param partitionId the partition identifier
	 */
	public PartitionMemoryEntry findPartitionMemoryEntry(Identifier partitionId) {
		// The partition identifier is compared through Identifier.equals, unlike the error tables,
		// which compare the results of getValue.
		return find(partitionMemories, PartitionMemoryEntry::getPartitionIdentifier, partitionId);
	}

	public List<ModuleSchedule> getModuleSchedules() {
		return moduleSchedules;
	}

	public List<PartitionHealthMonitoring> getPartitionHMTables() {
		return partitionHMTables;
	}

	/**
	 * Gets the partition health monitoring table of a partition, or null.
	 * @param partitionId the partition identifier
	 */
	public PartitionHealthMonitoring findPartitionHealthMonitoring(Identifier partitionId) {
		return find(partitionHMTables, PartitionHealthMonitoring::getPartitionIdentifier, partitionId);
	}

	public List<ConnectionTable> getConnectionTables() {
		return connectionTables;
	}

	public List<ModuleIdleInfo> getModuleExtensions() {
		return moduleExtensions;
	}

	public List<SystemMemoryExtension> getSystemMemoryExtensions() {
		return systemMemoryExtensions;
	}

	public List<ModuleMemoryExtension> getModuleMemoryExtensions() {
		return moduleMemoryExtensions;
	}

	public List<PortBinding> getPortBindings() {
		return portBindings;
	}

	public List<PortConfiguration> getPortConfigurations() {
		return portConfigurations;
	}

	/**
	 * Builds one object from each child element with the given local name, in document order.
	 */
	static <T> List<T> list(Element parent, String name, Function<Element, T> factory) {
		// Walks only direct children, skipping text and comment nodes, so nested elements with the
		// same name are not collected; the result is a new list, empty when nothing matches.
		List<T> list = new ArrayList<T>();
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if(node instanceof Element && name.equals(node.getLocalName()))
				list.add(factory.apply((Element)node));
		return list;
	}

	/**
	 * Gets the first item whose key equals the value, or null.
	 */
	static <T> T find(List<T> items, Function<T, ?> key, Object value) {
		// Calls equals on value, so a null value throws NullPointerException; the first match in
		// list order wins and later duplicates are never returned.
		for(T item: items)
			if(value.equals(key.apply(item)))
				return item;
		return null;
	}

	/**
	 * Gets the key of each item, in order.
	 */
	static <T, K> List<K> keys(List<T> items, Function<T, K> key) {
		// Keeps list order and one key per item, including null keys and duplicates, so the result
		// size always equals items.size().
		List<K> keys = new ArrayList<K>();
		for(T item: items)
			keys.add(key.apply(item));
		return keys;
	}

	/*
	 * Attribute readers: each gives null for an attribute that is not there.
	 */
	static String text(Element element, String name) {
		// hasAttribute is checked first because DOM getAttribute returns an empty string, not
		// null, for a missing attribute.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	static Identifier identifier(Element element, String name) {
		// Reads the text as a decimal long: "12" gives Identifier 12, while "x" throws
		// NumberFormatException.
		return element.hasAttribute(name) ? new Identifier(Long.valueOf(text(element, name))) : null;
	}

	static ErrorIdentifier errorIdentifier(Element element, String name) {
		return element.hasAttribute(name) ? new ErrorIdentifier(Long.valueOf(text(element, name))) : null;
	}

	static SizedValue size(Element element, String name) {
		// The raw text is passed on unchanged; its format is interpreted by SizedValue.
		return element.hasAttribute(name) ? new SizedValue(text(element, name)) : null;
	}

	static PhysicalAddress address(Element element, String name) {
		return element.hasAttribute(name) ? new PhysicalAddress(text(element, name)) : null;
	}

	/** Reads a time in seconds. */
	static BigDecimal time(Element element, String name) {
		// BigDecimal keeps decimal text exact, so "0.025" stays 0.025 rather than a binary
		// approximation.
		return element.hasAttribute(name) ? new BigDecimal(text(element, name)) : null;
	}

	static Integer number(Element element, String name) {
		// Integer.valueOf accepts only decimal integers in int range; "3000000000" throws
		// NumberFormatException.
		return element.hasAttribute(name) ? Integer.valueOf(text(element, name)) : null;
	}

	static Boolean flag(Element element, String name) {
		// Exactly "true" or "1" give TRUE; any other present text, including "TRUE" or "yes",
		// gives FALSE rather than failing.
		return element.hasAttribute(name) ? Boolean.valueOf("true".equals(text(element, name)) || "1".equals(text(element, name))) : null;
	}

	static <E extends Enum<E>> E choice(Element element, String name, Class<E> type) {
		// Enum.valueOf needs the exact constant name, so "SOFT" gives SOFT but "soft" throws
		// IllegalArgumentException.
		return element.hasAttribute(name) ? Enum.valueOf(type, text(element, name)) : null;
	}
}
