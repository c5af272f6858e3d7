// Stand-in for Minecraft's HoverEvent: text shown when the pointer rests on a component.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {
    public enum Action { SHOW_TEXT }
}
