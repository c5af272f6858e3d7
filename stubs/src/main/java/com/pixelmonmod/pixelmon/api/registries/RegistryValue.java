// Stand-in for Pixelmon's RegistryValue: a lazily looked-up registry entry.
package com.pixelmonmod.pixelmon.api.registries;

public record RegistryValue<T>(T value) {
    public T getValueUnsafe() { return value; }
}
