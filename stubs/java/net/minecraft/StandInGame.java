// Stand-in for the Minecraft 1.16.5 client's main loop and for the server it plays on, driven by a session
// script, one event per line. After each line the client ticks once (END_CLIENT_TICK, then the queued tasks).
// Packets from the server reach the connection on a network thread, as Netty's do.
// Verbs: spawn ID NAME X Y Z [WEAPON] | move ID X Y Z [air] | swing ID | hurt HEALTH | latency MS | keepalive |
// say TEXT | attack ID [N] | walk X Y Z [N] | key CODE | click LABEL | slide LABEL VALUE | tick N | wait MS |
// screenshot FILE (under the run directory) | quit
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public final class StandInGame {
    private static class_310 client;
    private static final Map<Integer, class_1657> players = new HashMap<>();
    private static long keepAliveId;
    private static final ExecutorService network = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Netty Client IO #0");
        thread.setDaemon(true);
        return thread;
    });

    public static void createClient(File runDirectory) {
        client = new class_310(runDirectory);
        client.joinWorld();
    }

    public static void run(Reader script) throws Exception {
        BufferedReader reader = new BufferedReader(script);
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            try {
                play(line.split("\\s+"), line);
            } catch (RuntimeException e) {
                System.out.println("[SESSION] error in '" + line + "': " + e);
            }
            tick();
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
    }

    private static void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        client.runTasks();
    }

    /** The server's packet reaches the connection on the network thread; this waits until it is handled there. */
    private static void receive(class_2535 connection, class_2596<?> packet) throws Exception {
        try {
            network.submit(() -> connection.channelRead0(null, packet)).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : e;
        }
    }

    private static String rest(String line, int words) {
        String[] parts = line.split("\\s+", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private static void play(String[] w, String line) throws Exception {
        class_746 player = client.field_1724;
        class_2535 connection = client.method_1562().connection();
        switch (w[0]) {
            case "spawn": {
                class_1657 other = new class_1657(Integer.parseInt(w[1]), w[2], new class_1799(rest(line, 6)));
                other.setPos(Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                players.put(other.method_5628(), other);
                client.field_1687.addEntity(other);
                break;
            }
            case "move": {
                class_1657 other = players.get(Integer.parseInt(w[1]));
                other.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                other.setOnGround(!(w.length > 5 && w[5].equals("air")));
                break;
            }
            case "swing":
                receive(connection, new class_2616(Integer.parseInt(w[1]), 0));
                break;
            case "hurt":
                receive(connection, new class_2749(Float.parseFloat(w[1])));
                break;
            case "latency":
                client.method_1562().playerListEntry(player.method_5667()).setLatency(Integer.parseInt(w[1]));
                break;
            case "keepalive":
                receive(connection, new class_2670(++keepAliveId));
                break;
            case "say":
                player.method_3142(rest(line, 1));
                break;
            case "attack": {
                int id = Integer.parseInt(w[1]);
                int times = w.length > 2 ? Integer.parseInt(w[2]) : 1;
                for (int i = 0; i < times; i++) client.method_1562().sendPacket(new class_2824(id));
                break;
            }
            case "walk": {
                double x = Double.parseDouble(w[1]), y = Double.parseDouble(w[2]), z = Double.parseDouble(w[3]);
                int steps = w.length > 4 ? Integer.parseInt(w[4]) : 1;
                double fromX = player.method_23317(), fromY = player.method_23318(), fromZ = player.method_23321();
                for (int i = 1; i <= steps; i++) {
                    double f = (double) i / steps;
                    player.setPos(fromX + (x - fromX) * f, fromY + (y - fromY) * f, fromZ + (z - fromZ) * f);
                    client.method_1562().sendPacket(new class_2828.class_2829(
                            player.method_23317(), player.method_23318(), player.method_23321()));
                }
                break;
            }
            case "key":
                class_304.method_1420(new class_3675.class_306(class_3675.class_307.field_1668, Integer.parseInt(w[1])));
                break;
            case "click":
                widget(rest(line, 1)).press();
                break;
            case "slide": {
                String label = line.substring(6, line.lastIndexOf(' ')).trim();
                ((class_357) widget(label)).setValue(Double.parseDouble(w[w.length - 1]));
                break;
            }
            case "tick":
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    Thread.sleep(50);
                    tick();
                }
                break;
            case "wait":
                Thread.sleep(Long.parseLong(w[1]));
                break;
            case "screenshot":
                File file = new File(rest(line, 1));
                screenshot(file.isAbsolute() ? file : new File(client.field_1697, file.getPath()));
                break;
            default:
                System.out.println("[SESSION] unknown verb: " + w[0]);
        }
    }

    /** The open screen's widget whose text, colour codes stripped, starts with label. */
    private static class_339 widget(String label) {
        if (client.field_1755 == null) throw new IllegalStateException("no screen is open");
        for (class_339 button : client.field_1755.buttons()) {
            if (class_327.strip(button.getMessage().getString()).startsWith(label)) return button;
        }
        throw new IllegalArgumentException("no widget '" + label + "'");
    }

    private static void screenshot(File file) throws Exception {
        int width = client.method_22683().method_4486(), height = client.method_22683().method_4502();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x6B8CBF));
        g.fillRect(0, 0, width, height);
        class_332.canvas = g;
        try {
            HudRenderCallback.EVENT.invoker().onHudRender(new class_4587(), 1.0f);
            if (client.field_1755 != null) client.field_1755.method_25394(new class_4587(), 0, 0, 1.0f);
        } finally {
            class_332.canvas = null;
            g.dispose();
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }
}
