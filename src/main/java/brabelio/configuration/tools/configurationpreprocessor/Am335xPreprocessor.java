/*
 * Validates and preprocesses a configuration for the single-core AM335X board, building on the
 * ARMv7-A base preprocessor. validateConfiguration runs the base checks first. It then requires
 * one module with one port binding whose physical address decodes at length 10. preprocess runs
 * the base step, then attaches a system-wide auxiliary memory region and one spare region to
 * module 0. The create* overrides return the nested subclasses, so objects built through them are
 * the layout types that the casts in preprocess depend on.
 */
package brabelio.configuration.tools.configurationpreprocessor;

import brabelio.configuration.parser.Module;
import brabelio.configuration.parser.Partition;
import brabelio.configuration.parser.PortBinding;
import brabelio.configuration.parser.Process;

public class Am335xPreprocessor extends Armv7aPreprocessor
{
   public Am335xPreprocessor() {
      if (this.isDebug()) System.out.println("Initializing configuration preprocessor for ARMV7A AM335X...");
   }

   /**
    * Rejects a binding that has no address, then one where getPhysicalAddress(10) returns null;
    * both cases throw a plain Exception, which validateConfiguration passes on to its caller.
    */
   private void validateNetworkAddress(PortBinding portBinding) throws Throwable {
      if (portBinding.getPhysicalAddress() == null) throw new Exception("ERROR: [@ModExt] The module network physical address must be supplied");
      // An address that is not 10 bytes long counts as malformed. The message shows the expected
      // format.
      if (portBinding.getPhysicalAddress().getPhysicalAddress(10) == null) throw new Exception("ERROR: [@ModExt] A valid module network physical address must be supplied in the format 0x00000000000011111111 (for MAC address 00:00:00:00:00:00 and IP address 17.17.17.17)");
   }

   @Override
   public void validateConfiguration(brabelio.configuration.Configuration sysConfig) throws Throwable {
      // The base checks run first, so AM335X-specific errors only appear for configurations that
      // already pass them.
      super.validateConfiguration(sysConfig);
      if (this.isDebug()) System.out.println("Validating extended information for ARMV7A AM335X...");
      // The AM335X is single-core, so preprocess reads only module 0.
      if (sysConfig.getModuleCount() != 1) throw new Exception("ERROR: Exactly one module must be supplied for the single-core ARMV7A AM335X");
      Module core = sysConfig.getModules().get(0);
      // Exactly one port binding is required because preprocess reads index 0 without
      // checking.
      if (core.getPortBindings().size() != 1) throw new Exception("ERROR: Exactly one module extended information for ARMV7A AM335X entry must be supplied");
      validateNetworkAddress(core.getPortBindings().get(0));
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
      if (this.isDebug()) System.out.println("Preprocessing configuration for ARMV7A AM335X...");
      // The cast needs systemConfiguration to be a SystemLayout; SystemConfig, returned by
      // createSystemConfiguration, extends it.
      SystemLayout confSys = (SystemLayout)systemConfiguration;
      confSys.auxiliaryRegion = createMemoryRegion();
      // The auxiliary region starts at 0x44000000 and ends just below 0x80000000 (0x44000000 +
      // 0x3C000000).
      confSys.auxiliaryRegion.setAddress(0x44000000L);
      confSys.auxiliaryRegion.setSize(0x3C000000L);
      if (this.isDebug()) System.out.println("Creating system configuration specific memory regions...");
      // Only module 0 is given a spare region, relying on the single-module rule that
      // validateConfiguration enforces.
      ModuleLayout confMod = (ModuleLayout)confSys.modules.get(0);
      confMod.spareModuleRegion = createMemoryRegion();
      // The spare region is one 0x1000-byte block covering 0x40300000 up to 0x40301000.
      confMod.spareModuleRegion.setAddress(0x40300000L); confMod.spareModuleRegion.setSize(0x1000L);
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
