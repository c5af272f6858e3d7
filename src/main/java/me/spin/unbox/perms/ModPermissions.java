/*
 * Declares three boolean permission nodes in the "unbox" namespace and hands them to NeoForge's
 * permission system when it gathers nodes on the game event bus. Each node's default resolver
 * returns false, so a player lacks all three unless a permission handler grants them.
 */
package me.spin.unbox.perms;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

@EventBusSubscriber(modid = "unbox", bus = EventBusSubscriber.Bus.GAME)
public final class ModPermissions {

    private ModPermissions() {}

    // minimum
    public static final PermissionNode<Boolean> UNBOX_RATES =
            new PermissionNode<>(
                    ResourceLocation.fromNamespaceAndPath("unbox", "rates"),
                    PermissionTypes.BOOLEAN,
                    (player, uuid, ctx) -> false
            );

    // advanced info
    public static final PermissionNode<Boolean> UNBOX_ADVANCED_RATES =
            new PermissionNode<>(
                    ResourceLocation.fromNamespaceAndPath("unbox", "rates.advanced"),
                    PermissionTypes.BOOLEAN,
                    (player, uuid, ctx) -> false
            );

    public static final PermissionNode<Boolean> UNBOX_ADMIN =
            new PermissionNode<>(
                    ResourceLocation.fromNamespaceAndPath("unbox", "admin"),
                    PermissionTypes.BOOLEAN,
                    (player, uuid, ctx) -> false
            );

    /**
     * NeoForge fires this while collecting permission nodes, and a node must be added here for the
     * permission handler to resolve it. All three nodes are added, each in its own call.
     */
    @SubscribeEvent
    public static void onGatherPermissionNodes(PermissionGatherEvent.Nodes event) {
        event.addNodes(UNBOX_RATES);
        event.addNodes(UNBOX_ADVANCED_RATES);
        event.addNodes(UNBOX_ADMIN);
    }
}
