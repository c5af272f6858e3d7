// Stand-in for NeoForge's PermissionAPI with a plain handler: only gathered nodes may be queried
// (by name), a node granted to the player is true, and otherwise the node's default resolver decides.
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.exceptions.UnregisteredPermissionException;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

public final class PermissionAPI {
    private PermissionAPI() {}

    private static final Set<String> REGISTERED = new HashSet<>();
    private static final Map<UUID, Set<String>> GRANTED = new HashMap<>();

    /** Called with the nodes gathered at start. */
    public static void initializePermissionAPI(Collection<PermissionNode<?>> nodes) {
        REGISTERED.clear();
        nodes.forEach(n -> REGISTERED.add(n.getNodeName()));
    }

    /** What a permissions mod does when an admin grants a node. */
    public static void grant(UUID player, String nodeName) {
        GRANTED.computeIfAbsent(player, k -> new HashSet<>()).add(nodeName);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!REGISTERED.contains(node.getNodeName())) throw new UnregisteredPermissionException(node);
        if (node.getType() == PermissionTypes.BOOLEAN
                && GRANTED.getOrDefault(player.getUUID(), Set.of()).contains(node.getNodeName())) {
            return (T) Boolean.TRUE;
        }
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }
}
