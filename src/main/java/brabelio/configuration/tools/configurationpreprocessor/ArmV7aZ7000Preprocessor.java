/*
 * Validates and preprocesses a configuration for a multi-core Z7000 board, building on the ARMv7-A
 * base preprocessor. validateConfiguration runs the base checks, then requires exactly one port
 * configuration per module. preprocess runs the base step and gives the system an auxiliary
 * region. It then gives each module, in index order, its own spare region. The create* overrides
 * return the nested layout subclasses, which the casts in preprocess depend on.
 */
package brabelio.configuration.tools.configurationpreprocessor;

import brabelio.configuration.parser.Module;
import brabelio.configuration.parser.Partition;
import brabelio.configuration.parser.PortConfiguration;
import brabelio.configuration.parser.Process;

public class ArmV7aZ7000Preprocessor extends Armv7aPreprocessor
{
   public ArmV7aZ7000Preprocessor() {
      if (this.isDebug()) System.out.println("Initializing configuration preprocessor for ARMV7A Z7000...");
   }

   private void validateModuleExt(PortConfiguration portConfiguration) throws Throwable {
   }

   @Override
   public void validateConfiguration(brabelio.configuration.Configuration sysConfig) throws Throwable {
      // The base checks run before the per-module checks, so base errors are reported first.
      super.validateConfiguration(sysConfig);
      if (this.isDebug()) System.out.println("Validating extended information for ARMV7A Z7000...");
      // Any number of modules is accepted; with zero modules the loop body never runs.
      for (int c = 0; c < sysConfig.getModuleCount(); ++c) {
         if (this.isDebug()) System.out.println("Validating extended information for ARMV7A Z7000 for module at Core #" + c + "...");
         Module core = sysConfig.getModules().get(c);
         // Each module needs exactly one port configuration. preprocess reads index 0 without
         // checking, so zero or several entries must be rejected here.
         if (core.getPortConfigurations().size() != 1) throw new Exception("ERROR: Exactly one module-level module extended information for ARMV7A Z7000 entry must be supplied");
         validateModuleExt(core.getPortConfigurations().get(0));
      }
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
      super.preprocess(sysConfig);
      if (this.isDebug()) System.out.println("Preprocessing configuration for ARMV7A Z7000...");
      // The cast needs systemConfiguration to be a SystemLayout; SystemConfig, returned by
      // createSystemConfiguration, extends it.
      SystemLayout confSys = (SystemLayout)systemConfiguration;
      confSys.auxiliaryRegion = createMemoryRegion();
      // 0x40000000 + 0xC0000000 = 0x100000000, so the auxiliary region reaches the top of the
      // 32-bit address space.
      confSys.auxiliaryRegion.setAddress(0x40000000L);
      confSys.auxiliaryRegion.setSize(0xC0000000L);
      // The loop bound comes from getModuleCount, but the same index c reads confSys.modules, so
      // both must have the same length and order.
      for (int c = 0; c < sysConfig.getModuleCount(); ++c) {
         if (this.isDebug()) System.out.println("Preprocessing module at Core #" + c + "...");
         if (this.isDebug()) System.out.println("Creating system configuration specific memory regions...");
         ModuleLayout confMod = (ModuleLayout)confSys.modules.get(c);
         // Core c gets a 0x1000-byte spare region at 0x1000 * c. Core 0 gets 0x0, core 1 gets
         // 0x1000 and core 2 gets 0x2000, so the regions sit next to each other without
         // overlapping.
         confMod.spareModuleRegion = createMemoryRegion();
         // 0x1000L is a long, so the product is computed in long arithmetic and cannot overflow
         // int for large core indices.
         confMod.spareModuleRegion.setAddress(0x1000L * c);
         confMod.spareModuleRegion.setSize(0x1000L);
         if (this.isDebug()) System.out.println("Module at Core #" + c + " preprocessed.");
      }
   }

   /**
    * These nested classes add no members; the factory methods return them so the created objects
    * carry the layout fields that preprocess assigns.
    */
   public static class SystemConfig extends SystemLayout
   {
   }

   public static class CoreConfig extends ModuleLayout
   {
      public CoreConfig(Module core) {
         super(core);
      }
   }

   public static class PartitionConfig extends PartitionLayout
   {
      public PartitionConfig(Partition par, boolean isSystem) {
         super(par, isSystem);
      }
   }

   public static class ProcessConfig extends ProcessLayout
   {
      public ProcessConfig(Process proc) {
         super(proc);
      }
   }

   public static class RegionConfig extends PlainMemoryRegion
   {
   }
}
