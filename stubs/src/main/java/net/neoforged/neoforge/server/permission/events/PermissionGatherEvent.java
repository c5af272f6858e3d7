// Stand-in for NeoForge's PermissionGatherEvent; Nodes collects the nodes that mods register.
package net.neoforged.neoforge.server.permission.events;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public abstract class PermissionGatherEvent extends Event {

    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        /**
         * A node added twice is kept twice in this stub, unlike NeoForge, which throws on a
         * duplicate node.
         */
        public void addNodes(PermissionNode<?>... toAdd) { nodes.addAll(List.of(toAdd)); }

        public List<PermissionNode<?>> getNodes() { return nodes; }
    }
}
