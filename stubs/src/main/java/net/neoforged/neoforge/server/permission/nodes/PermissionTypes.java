// Stand-in for NeoForge's PermissionTypes.
package net.neoforged.neoforge.server.permission.nodes;

/**
 * Only BOOLEAN is defined here; NeoForge also defines INTEGER, STRING and COMPONENT.
 */
public final class PermissionTypes {
    private PermissionTypes() {}

    public static final PermissionType<Boolean> BOOLEAN = new PermissionType<>(Boolean.class, "boolean");
}
