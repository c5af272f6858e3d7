// Stand-in for NeoForge's UnregisteredPermissionException: a node was queried that nobody gathered.
package net.neoforged.neoforge.server.permission.exceptions;

import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public class UnregisteredPermissionException extends RuntimeException {
    public UnregisteredPermissionException(PermissionNode<?> node) {
        super("Tried to query PermissionNode '" + node.getNodeName() + "' although it has not been registered");
    }
}
