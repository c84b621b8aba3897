// Stand-in for the game's launcher / Fabric Loader: reads fabric.mod.json, runs the entrypoints, then typed commands.
package net.fabricmc.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class Launcher {
    public static PrintStream out = System.out;

    /** Every line the host reports goes through here. */
    public static void print(String line) {
        out.println(line);
    }

    private static final List<String> LOADED_MODS = new ArrayList<>();
    private static boolean modsInitialized;

    private final MinecraftServer server;
    private final class_3218 world;
    private final class_3222 player;
    private boolean connected = true;

    private Launcher() {
        server = new MinecraftServer();
        world = server.hostWorld();
        player = new class_3222(server, world, "Steve");
        player.method_5814(0.5, 64.0, 0.5);
        player.method_36456(0.0f);
        player.method_36457(0.0f);
        player.method_5847(0.0f);
        player.method_5636(0.0f);
        server.hostAddPlayer(player);
        class_310.hostSetUp(server, player);
    }

    /** Loads the mods on the class path (once per JVM), then sets up a server, its world, Steve and the client. */
    public static Launcher start() {
        loadMods();
        return new Launcher();
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3218 world() {
        return world;
    }

    public class_3222 player() {
        return player;
    }

    public static List<String> hostLoadedMods() {
        return List.copyOf(LOADED_MODS);
    }

    public static void main(String[] args) throws IOException {
        Launcher launcher = start();
        Reader reader = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new InputStreamReader(System.in, StandardCharsets.UTF_8);
        try (BufferedReader in = new BufferedReader(reader)) {
            String line;
            while ((line = in.readLine()) != null) {
                launcher.command(line);
            }
        }
        out.flush();
    }

    // ---- the start: fabric.mod.json entrypoints ----

    private static synchronized void loadMods() {
        if (modsInitialized) {
            return;
        }
        modsInitialized = true;
        List<Map<String, Object>> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = Launcher.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    Object json = new Json(new String(in.readAllBytes(), StandardCharsets.UTF_8)).parse();
                    // A file whose top level is not a JSON object is skipped silently here; Fabric
                    // Loader rejects it as invalid mod metadata.
                    if (json instanceof Map<?, ?> map) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> mod = (Map<String, Object>) map;
                        mods.add(mod);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read fabric.mod.json", e);
        }
        List<String> names = new ArrayList<>();
        for (Map<String, Object> mod : mods) {
            // A mod without an id is listed as "null" here, while Fabric Loader refuses metadata
            // that has no id.
            String id = String.valueOf(mod.get("id"));
            LOADED_MODS.add(id);
            names.add(id + " " + mod.get("version"));
        }
        print("[loader] Loading " + mods.size() + " mod" + (mods.size() == 1 ? "" : "s") + ": " + String.join(", ", names));
        for (Map<String, Object> mod : mods) {
            for (String cls : entrypoints(mod, "main")) {
                print("[loader] main entrypoint " + cls);
                instantiate(cls, ModInitializer.class).onInitialize();
            }
        }
        for (Map<String, Object> mod : mods) {
            for (String cls : entrypoints(mod, "client")) {
                print("[loader] client entrypoint " + cls);
                instantiate(cls, ClientModInitializer.class).onInitializeClient();
            }
        }
    }

    private static List<String> entrypoints(Map<String, Object> mod, String kind) {
        List<String> result = new ArrayList<>();
        if (mod.get("entrypoints") instanceof Map<?, ?> eps && eps.get(kind) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof String s) {
                    result.add(s);
                } else if (o instanceof Map<?, ?> m && m.get("value") instanceof String s) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    private static <T> T instantiate(String className, Class<T> type) {
        try {
            // Only a public-or-not no-argument constructor is used here; Fabric's default adapter
            // also accepts Class::field and Class::method references as entrypoint values.
            Class<?> cls = Class.forName(className, true, Launcher.class.getClassLoader());
            return type.cast(cls.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Could not create entrypoint " + className + " as " + type.getSimpleName(), e);
        }
    }

    // ---- the game loop ----

    /** One game tick: the server (world, then its end-of-tick events), then the client. */
    public void tick() {
        // Server and client tick one after the other on this one thread; in the game the
        // integrated server runs on its own thread.
        server.hostTick();
        if (connected) {
            class_310.method_1551().hostTick();
        }
    }

    /** Runs one typed command line and prints what happens. */
    public void command(String rawLine) {
        String line = rawLine;
        int hash = line.indexOf('#');
        if (hash >= 0) {
            line = line.substring(0, hash);
        }
        line = line.strip();
        if (line.isEmpty()) {
            return;
        }
        print("> " + line);
        String[] a = line.split("\\s+");
        try {
            run(a);
        } catch (RuntimeException e) {
            print("[error] " + e);
            e.printStackTrace(System.err);
        }
    }

    private void run(String[] a) {
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "give" -> give(arg(a, 1));
            case "slot" -> slot(Integer.parseInt(arg(a, 1)));
            case "sneak" -> sneak(arg(a, 1));
            case "look" -> look(Float.parseFloat(arg(a, 1)), Float.parseFloat(arg(a, 2)));
            case "tp" -> tp(num(a, 1), num(a, 2), num(a, 3));
            case "use" -> use();
            case "release" -> release();
            case "swing" -> swing();
            case "attack" -> attack(Integer.parseInt(arg(a, 1)));
            case "interact" -> interact(Integer.parseInt(arg(a, 1)));
            case "hurt" -> hurt(a);
            case "spawn" -> spawn(arg(a, 1), num(a, 2), num(a, 3), num(a, 4));
            case "player" -> addPlayer(arg(a, 1), num(a, 2), num(a, 3), num(a, 4));
            case "block" -> block((int) Math.floor(num(a, 1)), (int) Math.floor(num(a, 2)), (int) Math.floor(num(a, 3)), arg(a, 4));
            case "drop" -> drop();
            case "tick" -> ticks(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "run" -> runSeconds(num(a, 1));
            case "tooltip" -> tooltip();
            case "status" -> status();
            case "die" -> die();
            case "disconnect" -> disconnect();
            default -> print("unknown command: " + a[0]
                    + " (give, slot, sneak, look, tp, use, release, swing, attack, interact, hurt, spawn, player,"
                    + " block, drop, tick, run, tooltip, status, die, disconnect)");
        }
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) {
            throw new IllegalArgumentException("missing argument " + i + " for " + a[0]);
        }
        return a[i];
    }

    private static double num(String[] a, int i) {
        return Double.parseDouble(arg(a, i));
    }

    private boolean needPlayer() {
        if (!connected) {
            print("Steve has disconnected");
        }
        return connected;
    }

    private class_1297 entity(int number) {
        class_1297 e = world.hostEntity(number);
        if (e == null) {
            print("no entity #" + number);
        }
        return e;
    }

    // ---- commands ----

    private void give(String id) {
        if (!needPlayer()) {
            return;
        }
        class_1792 item = class_7923.field_41178.hostGet(id);
        if (item == null) {
            print("unknown item: " + id);
            return;
        }
        class_1661 inv = player.method_31548();
        // Overwrites the selected slot with a single default stack; the game's /give instead
        // inserts into the inventory and drops what does not fit.
        inv.method_5447(inv.field_7545, item.method_7854());
    }

    private void slot(int slot) {
        if (!needPlayer()) {
            return;
        }
        if (slot < 0 || slot > 8) {
            print("slot must be 0-8");
            return;
        }
        class_1661 inv = player.method_31548();
        inv.field_7545 = slot;
        print("selected slot " + slot + ": " + inv.method_5438(slot).hostDescribe());
    }

    private void sneak(String onOff) {
        if (!needPlayer()) {
            return;
        }
        boolean on = onOff.equalsIgnoreCase("on");
        player.method_5660(on);
        print(player.hostLabel() + (on ? " sneaks" : " stands up"));
    }

    private void look(float yaw, float pitch) {
        if (!needPlayer()) {
            return;
        }
        player.method_36456(yaw);
        player.method_36457(pitch);
        player.method_5847(yaw);
        player.method_5636(yaw);
        print(player.hostLabel() + " looks at yaw " + fmt1(yaw) + ", pitch " + fmt1(pitch));
    }

    private void tp(double x, double y, double z) {
        if (!needPlayer()) {
            return;
        }
        player.method_5859(x, y, z);
        print(player.hostLabel() + " at " + pos(player));
    }

    /** Right-click with the held item: Item.use on the client side, then the server side, as the game does. */
    private void use() {
        if (!needPlayer()) {
            return;
        }
        class_1268 hand = class_1268.field_5808;
        class_310 client = class_310.method_1551();
        class_1657 clientPlayer = client.field_1724;
        class_1799 clientStack = clientPlayer.method_5998(hand);
        if (clientStack.method_7960()) {
            print("nothing in hand");
            return;
        }
        class_1269 clientResult = clientStack.method_7909().method_7836(client.field_1687, clientPlayer, hand);
        startUsing(clientPlayer, hand, clientResult);
        class_1799 stack = player.method_5998(hand);
        // The server call goes straight to Item.use, skipping what the game's interactItem does
        // first, such as the item-cooldown check and Fabric's UseItemCallback.
        class_1269 serverResult = stack.method_7960() ? class_1269.field_5811
                : stack.method_7909().method_7836(world, player, hand);
        startUsing(player, hand, serverResult);
        print("use: client " + clientResult + ", server " + serverResult);
    }

    private static void startUsing(class_1309 user, class_1268 hand, class_1269 result) {
        if (result == class_1269.field_21466 && !user.method_6115()) {
            user.method_6019(hand);
        }
    }

    private void release() {
        if (!needPlayer()) {
            return;
        }
        boolean wasUsing = player.method_6115();
        class_1657 clientPlayer = class_310.method_1551().field_1724;
        if (clientPlayer.method_6115()) {
            clientPlayer.method_6075();
        }
        if (wasUsing) {
            player.method_6075();
            print(player.hostLabel() + " stops using " + player.method_6047().hostDescribe());
        } else {
            print(player.hostLabel() + " is not using an item");
        }
    }

    private void swing() {
        if (!needPlayer()) {
            return;
        }
        class_310.method_1551().field_1724.method_23667(class_1268.field_5808, false);
        player.method_23667(class_1268.field_5808, false);
        print(player.hostLabel() + " swings the main hand");
    }

    /** A melee hit as the game does it: the attack, then the arm swing. */
    private void attack(int n) {
        if (!needPlayer()) {
            return;
        }
        class_1297 target = entity(n);
        if (target == null) {
            return;
        }
        print(player.hostLabel() + " attacks " + target.hostLabel() + " (cooldown " + fmt2(player.method_7261(0.5f)) + ")");
        player.hostAttack(target);
        player.method_23667(class_1268.field_5808, false);
    }

    /** Right-click on an entity: Fabric's UseEntityCallback (a plain interact packet has no hit position). */
    private void interact(int n) {
        if (!needPlayer()) {
            return;
        }
        class_1297 target = entity(n);
        if (target == null) {
            return;
        }
        // Only the callback runs; when it passes, the game would go on to the player's own entity
        // interaction, which does not happen here.
        class_1269 r = UseEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, target, null);
        print("interact " + target.hostLabel() + ": " + r);
    }

    private void hurt(String[] a) {
        String who = arg(a, 1);
        float amount = Float.parseFloat(arg(a, 2));
        class_1297 target;
        if (who.equalsIgnoreCase("me")) {
            if (!needPlayer()) {
                return;
            }
            target = player;
        } else {
            target = entity(Integer.parseInt(who));
            if (target == null) {
                return;
            }
        }
        class_1282 source;
        if (a.length > 3) {
            if (!a[3].equalsIgnoreCase("by") || a.length < 5) {
                print("usage: hurt <me|n> <amount> [by <n>]");
                return;
            }
            class_1297 attacker = entity(Integer.parseInt(a[4]));
            if (attacker == null) {
                return;
            }
            if (!(attacker instanceof class_1309 living)) {
                print(attacker.hostLabel() + " is not a living entity");
                return;
            }
            source = world.method_48963().hostMobAttack(living);
        } else {
            source = world.method_48963().hostVoid();
        }
        if (!target.method_64397(world, source, amount)) {
            print(target.hostLabel() + " took no damage");
        }
    }

    private void spawn(String name, double x, double y, double z) {
        class_1297 e = class_1297.hostCreate(name, world);
        if (e == null) {
            print("unknown mob: " + name);
            return;
        }
        e.method_5814(x, y, z);
        world.method_8649(e);
    }

    private void addPlayer(String name, double x, double y, double z) {
        class_3222 p = new class_3222(server, world, name);
        p.method_5814(x, y, z);
        server.hostAddPlayer(p);
    }

    private void block(int x, int y, int z, String name) {
        class_2248 b = class_2246.hostGet(name);
        if (b == null) {
            print("unknown block: " + name);
            return;
        }
        world.method_8501(new class_2338(x, y, z), b.method_9564());
    }

    /** Throws the whole held stack as the game's drop does (PlayerEntity.dropItem with the look direction). */
    private void drop() {
        if (!needPlayer()) {
            return;
        }
        class_1661 inv = player.method_31548();
        class_1799 held = inv.method_5438(inv.field_7545);
        if (held.method_7960()) {
            print("nothing in hand");
            return;
        }
        class_1799 stack = inv.method_5441(inv.field_7545);
        class_1542 item = new class_1542(world, player.method_23317(), player.method_23320() - 0.3, player.method_23321(), stack);
        item.method_6982(40);
        class_5819 random = player.method_59922();
        float rad = (float) (Math.PI / 180.0);
        float sinPitch = (float) Math.sin(player.method_36455() * rad);
        float cosPitch = (float) Math.cos(player.method_36455() * rad);
        float sinYaw = (float) Math.sin(player.method_36454() * rad);
        float cosYaw = (float) Math.cos(player.method_36454() * rad);
        float angle = random.method_43057() * (float) (Math.PI * 2);
        float spread = 0.02f * random.method_43057();
        item.method_18800(
                -sinYaw * cosPitch * 0.3f + Math.cos(angle) * spread,
                -sinPitch * 0.3f + 0.1f + (random.method_43057() - random.method_43057()) * 0.1f,
                cosYaw * cosPitch * 0.3f + Math.sin(angle) * spread);
        world.method_8649(item);
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** Ticks at the game's pace, 20 a second, sleeping out each 50 ms so wall-clock cooldowns keep step. */
    private void runSeconds(double seconds) {
        int n = (int) Math.round(seconds * 20);
        long start = System.nanoTime();
        for (int i = 0; i < n; i++) {
            tick();
            long due = start + (i + 1) * 50_000_000L;
            long wait = due - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void tooltip() {
        if (!needPlayer()) {
            return;
        }
        class_1799 stack = player.method_6047();
        if (stack.method_7960()) {
            print("nothing in hand");
            return;
        }
        for (class_2561 text : stack.hostTooltip()) {
            print("[tooltip] " + text.hostPlain());
        }
    }

    private void status() {
        print("[status] tick " + world.method_8510());
        if (connected) {
            print("[status] " + player.hostLabel() + " #" + player.hostNumber + " at " + pos(player)
                    + " yaw " + fmt1(player.method_36454()) + " pitch " + fmt1(player.method_36455())
                    + " health " + fmt1(player.method_6032()) + "/" + fmt1(player.method_6063())
                    + (player.method_29504() ? " (dead)" : "")
                    + (player.method_6115() ? " using " + player.method_6030().hostDescribe() : ""));
            print("[status]   effects: " + effects(player));
            print("[status]   tags: " + player.method_5752());
            class_1661 inv = player.method_31548();
            print("[status]   selected slot " + inv.field_7545 + ": " + inv.method_5438(inv.field_7545).hostDescribe());
            List<String> slots = new ArrayList<>();
            for (int i = 0; i < inv.method_5439(); i++) {
                class_1799 s = inv.method_5438(i);
                if (!s.method_7960()) {
                    slots.add(i + ": " + s.hostDescribe());
                }
            }
            print("[status]   inventory: " + (slots.isEmpty() ? "empty" : String.join("; ", slots)));
        }
        for (class_1297 e : world.hostEntities()) {
            if (e == player || e.method_31481()) {
                continue;
            }
            StringBuilder sb = new StringBuilder("[status] #" + e.hostNumber + " " + e.hostLabel() + " at " + pos(e));
            if (e instanceof class_1309 living) {
                sb.append(" health ").append(fmt1(living.method_6032())).append('/').append(fmt1(living.method_6063()));
                String fx = effects(living);
                if (!fx.equals("none")) {
                    sb.append(" effects ").append(fx);
                }
            }
            if (!e.method_5752().isEmpty()) {
                sb.append(" tags ").append(e.method_5752());
            }
            if (!e.hostFlags().isEmpty()) {
                sb.append(" (").append(e.hostFlags()).append(')');
            }
            if (e instanceof class_1309 living && !living.method_6047().method_7960()) {
                sb.append(" holding ").append(living.method_6047().hostDescribe());
            } else if (e instanceof class_1542 item) {
                sb.append(" stack ").append(item.method_6983().hostDescribe());
            }
            print(sb.toString());
        }
    }

    private static String effects(class_1309 living) {
        Collection<class_1293> all = living.method_6026();
        if (all.isEmpty()) {
            return "none";
        }
        List<String> parts = new ArrayList<>();
        for (class_1293 fx : all) {
            parts.add(fx.hostDescribe());
        }
        return String.join(", ", parts);
    }

    private void die() {
        if (!needPlayer()) {
            return;
        }
        player.method_64397(world, world.method_48963().hostVoid(), Float.MAX_VALUE);
    }

    private void disconnect() {
        if (!needPlayer()) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        server.hostRemovePlayer(player);
        connected = false;
        print(player.hostLabel() + " left the game");
    }

    // ---- formatting ----

    private static String pos(class_1297 e) {
        return "(" + fmt2(e.method_23317()) + ", " + fmt2(e.method_23318()) + ", " + fmt2(e.method_23321()) + ")";
    }

    private static String fmt1(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static String fmt2(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    // ---- a tiny JSON reader for fabric.mod.json ----

    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            skip();
            if (i != s.length()) {
                throw error("trailing characters");
            }
            return v;
        }

        private Object value() {
            skip();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            switch (c) {
                case '{':
                    return object();
                case '[':
                    return array();
                case '"':
                    return string();
                default:
                    if (s.startsWith("true", i)) {
                        i += 4;
                        return Boolean.TRUE;
                    } else if (s.startsWith("false", i)) {
                        i += 5;
                        return Boolean.FALSE;
                    } else if (s.startsWith("null", i)) {
                        i += 4;
                        return null;
                    }
                    return number();
            }
        }

        private Map<String, Object> object() {
            Map<String, Object> map = new LinkedHashMap<>();
            i++;
            skip();
            if (peek() == '}') {
                i++;
                return map;
            }
            while (true) {
                skip();
                String key = string();
                skip();
                expect(':');
                map.put(key, value());
                skip();
                if (peek() == ',') {
                    i++;
                } else {
                    expect('}');
                    return map;
                }
            }
        }

        private List<Object> array() {
            List<Object> list = new ArrayList<>();
            i++;
            skip();
            if (peek() == ']') {
                i++;
                return list;
            }
            while (true) {
                list.add(value());
                skip();
                if (peek() == ',') {
                    i++;
                } else {
                    expect(']');
                    return list;
                }
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n' -> sb.append('\n');
                        case 't' -> sb.append('\t');
                        case 'r' -> sb.append('\r');
                        case 'b' -> sb.append('\b');
                        case 'f' -> sb.append('\f');
                        case 'u' -> {
                            sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                        }
                        default -> sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        private Number number() {
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            if (start == i) {
                throw error("unexpected character '" + s.charAt(i) + "'");
            }
            return Double.parseDouble(s.substring(start, i));
        }

        private char peek() {
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            return s.charAt(i);
        }

        private void expect(char c) {
            if (peek() != c) {
                throw error("expected '" + c + "'");
            }
            i++;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("fabric.mod.json: " + what + " at " + i);
        }
    }
}
