/*
 * Sets up the mod. The constructor adds a common-setup listener to the mod event bus. That
 * listener prepares pack folders, writes default pack files, loads packs, then prepares and loads
 * the Discord webhook settings. Static handlers picked up through @EventBusSubscriber register the
 * six commands, and the four server lifecycle handlers do nothing. A static instance and a shared
 * logger are exposed to other classes.
 */
package me.spin.unbox;

import me.spin.unbox.command.AdvancedRatesCommand;
import me.spin.unbox.command.GiveBoosterCommand;
import me.spin.unbox.command.GivePackCommand;
import me.spin.unbox.command.RatesCommand;
import me.spin.unbox.command.ReloadPacksCommand;
import me.spin.unbox.command.WebhookCommand;
import me.spin.unbox.integrations.discord.DiscordWebhookClient;
import me.spin.unbox.integrations.discord.WebhookBootstrapper;
import me.spin.unbox.pack.PackBootstrapper;
import me.spin.unbox.pack.PackLoader;
import me.spin.unbox.pack.PackManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(Unbox.MOD_ID)
@EventBusSubscriber(modid = Unbox.MOD_ID)
public class Unbox {
    public static final String MOD_ID = "unbox";

    /**
     * Shared logger named after the mod id; getLogger returns this same object.
     */
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    /**
     * Set once by the constructor, so getInstance returns null until the mod loader has built this
     * class.
     */
    private static Unbox instance;

    public Unbox(IEventBus bus) {
        instance = this;
        // onModLoad carries no @SubscribeEvent, so it is added here by hand to the bus the loader
        // passes into the constructor.
        bus.addListener(Unbox::onModLoad);
    }

    public static void onModLoad(final FMLCommonSetupEvent event) {
        // Order matters here: the folders must exist before default packs are written into them,
        // and the reload runs only after the folders and default files are in place.
        PackLoader.ensureFolders();
        PackBootstrapper.writeAll(false);
        PackManager.reload();
        // ensure default webhook JSON and load Discord webhook config
        WebhookBootstrapper.ensureFile();
        DiscordWebhookClient.reload();
    }

    @SubscribeEvent
    public static void onServerStarting(final ServerStartingEvent event) { }

    @SubscribeEvent
    public static void onServerStarted(final ServerStartedEvent event) { }

    @SubscribeEvent
    public static void onCommandRegister(final RegisterCommandsEvent event) {
        // Each command class adds its own nodes to the dispatcher that this event hands over.
        GiveBoosterCommand.register(event.getDispatcher());
        ReloadPacksCommand.register(event.getDispatcher());
        GivePackCommand.register(event.getDispatcher());
        AdvancedRatesCommand.register(event.getDispatcher());
        RatesCommand.register(event.getDispatcher());
        WebhookCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerStopping(final ServerStoppingEvent event) { }

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event) { }

    public static Unbox getInstance() {
        return instance;
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
