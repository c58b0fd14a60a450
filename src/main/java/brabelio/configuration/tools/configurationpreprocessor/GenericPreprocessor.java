/*
 * Supplies a fallback preprocessor whose factory methods return plain subclasses of the base
 * configuration types rather than the ARMv7-A layout types. Validation and preprocessing both
 * defer to ConfigurationPreprocessor. This class sets up no auxiliary or spare memory regions
 * itself.
 */
package brabelio.configuration.tools.configurationpreprocessor;

import brabelio.configuration.parser.Module;
import brabelio.configuration.parser.Partition;
import brabelio.configuration.parser.Process;

/**
 * An empty ConfigurationPreprocessor implementation that adds only debug
 * output to the preprocessing of the base implementation.
 */
public class GenericPreprocessor extends ConfigurationPreprocessor
{
   public GenericPreprocessor() {
      if (this.isDebug()) System.out.println("Initializing generic configuration preprocessor...");
   }

   @Override
   public void validateConfiguration(brabelio.configuration.Configuration sysConfig) throws Throwable {
      // No checks are added here; any rejection comes from the base implementation.
      super.validateConfiguration(sysConfig);
   }

   @Override
   public MemoryRegion createMemoryRegion() {
      return new RegionConfig();
   }

   @Override
   public ProcessConfiguration createProcessConfiguration(Process proc) {
      return new ProcessConfig(proc);
   }

   @Override
   public PartitionConfiguration createPartitionConfiguration(Partition par, boolean isSystem) {
      return new PartitionConfig(par, isSystem);
   }

   @Override
   public ModuleConfiguration createModuleConfiguration(Module module) {
      return new CoreConfig(module);
   }

   @Override
   public SystemConfiguration createSystemConfiguration() {
      return new SystemConfig();
   }

   @Override
   public void preprocess(brabelio.configuration.Configuration sysConfig) throws Throwable {
      // Unlike the ARMv7-A preprocessors, the debug message is printed before the base step rather
      // than after it.
      if (this.isDebug()) System.out.println("Preprocessing generic configuration...");

      super.preprocess(sysConfig);
   }

   /**
    * These subclasses add nothing; each factory method returns one so the base class receives
    * concrete instances of its abstract-looking types.
    */
   public static class SystemConfig extends SystemConfiguration
   {
   }

   public static class CoreConfig extends ModuleConfiguration
   {
      public CoreConfig(Module core) {
         super(core);
      }
   }

   public static class PartitionConfig extends PartitionConfiguration
   {
      public PartitionConfig(Partition par, boolean isSystem) {
         super(par, isSystem);
      }
   }

   public static class ProcessConfig extends ProcessConfiguration
   {
      public ProcessConfig(Process proc) {
         super(proc);
      }
   }

   public static class RegionConfig extends MemoryRegion
   {
   }
}
