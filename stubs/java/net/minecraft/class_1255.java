// Stand-in for Minecraft 1.16.5's ThreadExecutor (intermediary class_1255), the superclass of MinecraftClient: the
// thread that made it; MinecraftClient holds the queue of tasks for that thread.
package net.minecraft;

public abstract class class_1255 {
    private final Thread thread = Thread.currentThread();

    /** isOnThread. */
    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /** Queues a task for the thread. */
    public abstract void method_18858(Runnable task);
}
