// Stand-in for a Minecraft server running NeoForge: it does NeoForge's part for one mod and no more
// (the mod bus, the @Mod class, the @EventBusSubscriber classes, the setup, permission, command and
// lifecycle events, a server tick event per tick), lets one player join, and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;

public final class StandInServer {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    private final PrintStream out;
    private final List<Class<?>> gameSubscribers = new ArrayList<>();
    private MinecraftServer server;
    private ServerPlayer player;

    public StandInServer(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        org.apache.logging.log4j.core.config.Configurator.setRootLevel(org.apache.logging.log4j.Level.INFO);
        StandInServer s = new StandInServer(System.out);
        s.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!s.handle(line)) return;
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                s.handle("?");
            }
        }
        s.handle("stop");
    }

    public MinecraftServer server() { return server; }

    public ServerPlayer player() { return player; }

    /** Loads the mod found beside META-INF/neoforge.mods.toml, starts the server and lets one player join. */
    public void start() throws IOException, ReflectiveOperationException, URISyntaxException {
        Path toml = Path.of(StandInServer.class.getResource("/META-INF/neoforge.mods.toml").toURI());
        Matcher m = MOD_ID.matcher(Files.readString(toml));
        if (!m.find()) throw new IllegalStateException("No modId in " + toml);
        String modId = m.group(1);
        Path root = toml.getParent().getParent();

        server = new MinecraftServer(c -> out.println("[console] " + render(c)));
        IEventBus modBus = BusBuilder.builder().build();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(p).toString().replace('/', '.').replace('\\', '.');
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, StandInServer.class.getClassLoader()));
            }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !sub.modid().equals(modId)) continue;
            if (sub.bus() == EventBusSubscriber.Bus.MOD) {
                modBus.register(c);
            } else {
                NeoForge.EVENT_BUS.register(c);
                gameSubscribers.add(c);
            }
        }
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            // Only a public constructor that takes just an IEventBus is used here; NeoForge's
            // loader also accepts mod constructors that take the ModContainer or the Dist.
            if (mod != null && mod.value().equals(modId)) c.getConstructor(IEventBus.class).newInstance(modBus);
        }
        modBus.post(new FMLCommonSetupEvent());
        PermissionAPI.initializePermissionAPI(NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes()).getNodes());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        ServerLevel level = server.overworld();
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Steve"), 42L);
        player.setPos(0.5, 64, 0.5);
        player.setConnection((c, actionBar) -> out.println((actionBar ? "[action bar] " : "[chat] ") + render(c)));
        level.addFreshEntity(player);
        server.getPlayerList().placeNewPlayer(player);
        out.println("Server started with mod '" + modId + "'; Steve joined at 0 64 0. Type a line, 'stop' to end.");
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean handle(String line) {
        String[] w = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (w[0]) {
            case "" -> { }
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest);
            case "use" -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
            case "useon" -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND,
                    new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]))));
            case "place" -> place();
            case "slot" -> player.getInventory().selected = Objects.checkIndex(Integer.parseInt(w[1]), 9);
            case "creative", "survival" -> player.getAbilities().instabuild = w[0].equals("creative");
            case "op", "deop" -> player.setPermissionLevel(w[0].equals("op") ? 4 : 0);
            case "grant" -> PermissionAPI.grant(player.getUUID(), w[1]);
            case "tick" -> tick(Integer.parseInt(w[1]));
            case "inv" -> inventory();
            case "party" -> party();
            case "tab" -> out.println("suggestions: " + server.getCommands().getDispatcher()
                    .getCompletionSuggestions(rest.startsWith("/") ? rest.substring(1) : rest, player.createCommandSourceStack())
                    .join().getList());
            case "stop" -> {
                NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
                NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
                gameSubscribers.forEach(NeoForge.EVENT_BUS::unregister);
                out.println("Server stopped.");
                return false;
            }
            default -> {
                if (line.startsWith("/")) {
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                } else {
                    out.println("Lines: /<command>, console <command>, use, useon <x> <y> <z>, place, slot <0-8>, "
                            + "creative, survival, op, deop, grant <node>, tick <n>, inv, party, tab <partial>, stop");
                }
            }
        }
        return true;
    }

    private void place() {
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            out.println("Nothing in hand to place.");
        } else if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player.level(), player.blockPosition(), player)).isCanceled()) {
            out.println("Placing " + held.getItem() + " was refused.");
        } else {
            out.println("Placed " + held.getItem() + ".");
            if (!player.getAbilities().instabuild) held.shrink(1);
        }
    }

    private void tick(int n) {
        ServerLevel level = server.overworld();
        int sounds = level.getSoundCount();
        int particles = level.getParticleCount();
        for (int i = 0; i < n; i++) {
            server.runQueuedTasks();
            // Only the Post tick event is sent in this stub; NeoForge also sends
            // ServerTickEvent.Pre at the start of each tick.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
        out.println("entities alive: " + level.getAllEntities().size() + ", sounds: " + (level.getSoundCount() - sounds)
                + ", particles: " + (level.getParticleCount() - particles));
    }

    private void inventory() {
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.isEmpty()) continue;
            Component name = s.get(DataComponents.CUSTOM_NAME);
            StringBuilder sb = new StringBuilder("slot " + i + (i == player.getInventory().selected ? "*" : "") + ": "
                    + s.getCount() + " x " + (name == null ? s.getItem().toString() : render(name)));
            var lore = s.get(DataComponents.LORE);
            if (lore != null) lore.lines().forEach(l -> sb.append(" | ").append(render(l)));
            var data = s.get(DataComponents.CUSTOM_DATA);
            if (data != null) sb.append(" ").append(data);
            out.println(sb);
        }
    }

    private void party() {
        StorageProxy.getParty(player).join().getAll().forEach(p -> out.println("party: " + describe(p)));
        StorageProxy.getPC(player).join().getAll().forEach(p -> out.println("pc: " + describe(p)));
    }

    private static String describe(Pokemon p) {
        StringBuilder ivs = new StringBuilder();
        StringBuilder evs = new StringBuilder();
        for (BattleStatsType t : BattleStatsType.getEVIVStatValues()) {
            ivs.append(' ').append(p.getIVs().getStat(t));
            evs.append(' ').append(p.getEVs().getStat(t));
        }
        return p.getSpecies().getName() + " form=" + p.getForm() + " palette=" + p.getPalette() + " level="
                + p.getPokemonLevel() + " nature=" + p.getNature().getSerializedName() + " shiny=" + p.isShiny()
                + " IVs" + ivs + " EVs" + evs;
    }

    /** The component as a client shows it: each style, and § codes inside text, as ANSI colour and bold. */
    public static String render(Component c) {
        StringBuilder sb = new StringBuilder();
        render(c, Style.EMPTY, sb, new Style[1]);
        return sb.append("\u001b[0m").toString();
    }

    private static void render(Component c, Style parent, StringBuilder sb, Style[] shown) {
        Style own = c.getStyle().applyTo(parent);
        Style style = own;
        String text = c.getContents();
        for (int i = 0; i < text.length(); i++) {
            ChatFormatting f = text.charAt(i) == '§' && i + 1 < text.length() ? ChatFormatting.getByCode(text.charAt(i + 1)) : null;
            if (f != null) {
                style = style.applyFormat(f);
                i++;
                continue;
            }
            if (shown[0] == null || shown[0].isBold() != style.isBold() || !Objects.equals(shown[0].getColor(), style.getColor())) {
                sb.append("\u001b[0m");
                if (style.isBold()) sb.append("\u001b[1m");
                if (style.getColor() != null) {
                    int rgb = style.getColor().getValue();
                    sb.append("\u001b[38;2;").append(rgb >> 16 & 0xFF).append(';').append(rgb >> 8 & 0xFF).append(';')
                            .append(rgb & 0xFF).append('m');
                }
                shown[0] = style;
            }
            sb.append(text.charAt(i));
        }
        for (Component sibling : c.getSiblings()) render(sibling, own, sb, shown);
    }
}
