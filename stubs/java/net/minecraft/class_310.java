// Stand-in for Minecraft 1.16.5's MinecraftClient (intermediary class_310): the client singleton with its player,
// world, options, window, text renderer, run directory, open screen, network handler and task queue.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 extends class_1255 {
    private static class_310 instance;

    public final File field_1697;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    private final class_1041 window = new class_1041(854, 480);
    private class_634 networkHandler;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_1041 method_22683() {
        return window;
    }

    public void method_1507(class_437 screen) {
        this.field_1755 = screen;
        if (screen != null) screen.init(this, window.method_4486(), window.method_4502());
    }

    /** Queues a task for the client thread; it runs at the end of the tick. */
    @Override
    public void method_18858(Runnable task) {
        tasks.add(task);
    }

    /** Stand-in only: joins a world with a fresh connection, the player at 0 64 0 with 20 health. */
    public void joinWorld() {
        networkHandler = new class_634(this, new class_2535());
        field_1687 = new class_638();
        field_1724 = new class_746(networkHandler);
        field_1724.setPos(0, 64, 0);
        field_1687.addEntity(field_1724);
        networkHandler.playerListEntry(field_1724.method_5667());
    }

    /** Stand-in only: runs the queued tasks. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
