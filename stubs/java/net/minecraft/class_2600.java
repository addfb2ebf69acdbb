// Stand-in for Minecraft 1.16.5's NetworkThreadUtils (intermediary class_2600): off the client thread, a handler's
// packet is queued on the client and the handler stops with OffThreadException, which the connection swallows.
package net.minecraft;

public final class class_2600 {
    /** forceMainThread. */
    public static <T extends class_2547> void method_11074(class_2596<T> packet, T listener, class_1255 engine) {
        if (!engine.method_18854()) {
            engine.method_18858(() -> packet.method_11054(listener));
            throw new class_2987();
        }
    }
}
