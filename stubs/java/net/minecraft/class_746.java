// Stand-in for Minecraft 1.16.5's ClientPlayerEntity (intermediary class_746): the local player.
// Chat shown to it prints to standard output as "[CHAT] text".
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_634 networkHandler;

    public class_746(class_634 networkHandler) {
        super(0, "Player", new class_1799(null));
        this.networkHandler = networkHandler;
    }

    @Override
    public void method_7353(class_2561 message, boolean actionBar) {
        if (!actionBar) System.out.println("[CHAT] " + class_327.strip(message.getString()));
    }

    /** sendChatMessage: what is typed in chat goes to the server. */
    public void method_3142(String message) {
        networkHandler.sendPacket(new class_2797(message));
    }
}
