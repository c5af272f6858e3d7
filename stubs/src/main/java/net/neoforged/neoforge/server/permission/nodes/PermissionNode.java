// Stand-in for NeoForge's PermissionNode: a named permission with its type and default resolver.
package net.neoforged.neoforge.server.permission.nodes;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PermissionNode<T> {
    private final String nodeName;
    private final PermissionType<T> type;
    private final PermissionResolver<T> defaultResolver;

    /**
     * Unlike NeoForge, whose constructor also takes the node's dynamic context keys, this stub
     * takes none.
     */
    public PermissionNode(ResourceLocation id, PermissionType<T> type, PermissionResolver<T> defaultResolver) {
        this.nodeName = id.getNamespace() + "." + id.getPath();
        this.type = type;
        this.defaultResolver = defaultResolver;
    }

    public String getNodeName() { return nodeName; }

    public PermissionType<T> getType() { return type; }

    public PermissionResolver<T> getDefaultResolver() { return defaultResolver; }

    @FunctionalInterface
    public interface PermissionResolver<T> {
        T resolve(ServerPlayer player, UUID playerUUID, PermissionDynamicContext<?>... context);
    }
}
