// Stand-in for NeoForge's FMLCommonSetupEvent, posted on the mod bus once the mod is constructed.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
