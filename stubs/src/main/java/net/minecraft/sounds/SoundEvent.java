// Stand-in for Minecraft's SoundEvent; it is its own holder, so constants read either way.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public record SoundEvent(String location) implements Holder<SoundEvent> {
    @Override
    public SoundEvent value() { return this; }
}
