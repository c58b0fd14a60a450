package brabelio.configuration;

import brabelio.configuration.parser.Module;

import java.util.Arrays;
import java.util.List;

/**
 * A system configuration: the modules, one for each core, in core order.
 */
public class Configuration {
	private final int moduleCount;
	private final List<Module> modules;

	public Configuration(int moduleCount, Module[] modules) {
		this.moduleCount = moduleCount;
		this.modules = Arrays.asList(modules);
	}

	public int getModuleCount() {
		return moduleCount;
	}

	public List<Module> getModules() {
		return modules;
	}
}
