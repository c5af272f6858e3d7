/*
 * Turns a right-click with a booster chest item into a pack opening on the server, and stops the
 * item from being placed as a block. Both right-click handlers pass only a server-side player
 * holding a booster into openBooster. openBooster resolves the pack, refuses while that player
 * already has an active animation, starts the animation, records the pending pack with
 * RewardService and consumes one item. The placement handler covers clicks that would otherwise
 * place the chest.
 */
package me.spin.unbox.listener;

import me.spin.unbox.Unbox;
import me.spin.unbox.animation.BoosterAnimationFactory;
import me.spin.unbox.animation.BoosterAnimationManager;
import me.spin.unbox.animation.IBoosterAnimation;
import me.spin.unbox.item.BoosterItemUtil;
import me.spin.unbox.pack.PackManager;
import me.spin.unbox.reward.RewardService;
import me.spin.unbox.util.ColorTranslator;
import me.spin.unbox.util.Gradients;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "unbox")
public final class BoosterUseListener {
    private BoosterUseListener(){}

    /**
     * Air click: the animation is anchored at the player's own block position. The event is
     * cancelled only when opening succeeded, so after a failure the normal item use still goes
     * ahead.
     */
    @SubscribeEvent
    public static void onRightClickItem(final PlayerInteractEvent.RightClickItem e) {
        if (!(e.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        var stack = e.getItemStack();
        if (stack.isEmpty()) return;
        if (!BoosterItemUtil.isBoosterChest(stack)) return;

        var origin = player.blockPosition();
        if (openBooster(player, level, e.getHand(), origin, stack)) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        var stack = e.getItemStack();
        if (stack.isEmpty()) return;
        if (!BoosterItemUtil.isBoosterChest(stack)) return;

        // Cancelled before opening is tried, even if opening then fails, so a booster held against
        // a block is never used on that block.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);

        // The animation starts in the space above the clicked block; clicking a block at y=64
        // gives an origin at y=65.
        var origin = e.getPos().above();
        openBooster(player, level, e.getHand(), origin, stack);
    }

    @SubscribeEvent
    public static void onEntityPlace(final BlockEvent.EntityPlaceEvent e) {
        if (!(e.getLevel() instanceof ServerLevel)) return;

        // The event does not say which hand placed the block, so both hands are checked, and a
        // booster in either hand blocks any placement by that player.
        if (e.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
            var main = sp.getMainHandItem();
            var off  = sp.getOffhandItem();
            boolean isBooster =
                    BoosterItemUtil.isBoosterChest(main) || BoosterItemUtil.isBoosterChest(off);
            if (isBooster) {
                e.setCanceled(true);
            }
        }
    }

    /**
     * Returns true only when the animation started; every earlier exit shows an action-bar message
     * and leaves the stack untouched.
     */
    private static boolean openBooster(ServerPlayer player, ServerLevel level,
                                       InteractionHand hand, BlockPos origin, ItemStack stack) {
        final String packId = BoosterItemUtil.getBoosterId(stack);
        var pack = PackManager.byIdOrName(packId);
        if (pack == null) {
            player.displayClientMessage(ColorTranslator.translateToComponent("&c[Unbox] Unknown pack: &f" + packId), true);
            return false;
        }

        if (BoosterAnimationManager.isActive(player)) {
            player.displayClientMessage(Gradients.neon("You’re already opening a pack! Please wait for it to finish."), true);
            return false;
        }

        // The animation comes from the item's tag first, then the pack's own animation, then
        // "default". A tag written when the item was made wins over a later change to the pack.
        String animKey = readCustomString(stack, "unbox_animation");
        if (animKey == null || animKey.isBlank()) {
            animKey = (pack.animation != null && !pack.animation.isBlank()) ? pack.animation : "default";
        }

        IBoosterAnimation anim = BoosterAnimationFactory.create(animKey, player, level, origin);
        boolean started;
        // Any error while starting is logged by its message only and treated as a refused start,
        // so the player sees the busy message.
        try {
            started = BoosterAnimationManager.tryStart(player, level, origin, anim);
        } catch (Throwable t) {
            started = false;
            Unbox.getLogger().error("[Unbox] Failed to start animation '{}': {}", animKey, t.getMessage());
        }

        if (!started) {
            player.displayClientMessage(Gradients.neon("You’re already opening a pack!"), true);
            return false;
        }

        // Recorded only after the animation has started, and before the item is taken.
        RewardService.setPendingPack(player, pack.id);

        // Players with instant-build ability keep the item; otherwise one is removed and the
        // inventory is marked changed.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
            player.getInventory().setChanged();
        }

        var opening = Gradients.lush("Opening ")
                .copy()
                .append(ColorTranslator.translateToComponent(pack.name))
                .append(Gradients.lush(" ..."));
        player.displayClientMessage(opening, true);

        return true;
    }

    /**
     * Returns null when the stack has no custom data or lacks the key; copyTag reads from a copy,
     * so the stack's data is not altered.
     */
    private static String readCustomString(ItemStack stack, String key) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        var tag = data.copyTag();
        return tag.contains(key) ? tag.getString(key) : null;
    }
}
