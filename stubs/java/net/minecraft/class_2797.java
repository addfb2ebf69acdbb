// Stand-in for Minecraft 1.16.5's ChatMessageC2SPacket (intermediary class_2797). The stand-in server only notes its arrival.
package net.minecraft;

public class class_2797 implements class_2596<class_2547> {
    final String chatMessage;

    public class_2797(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    @Override
    public void method_11054(class_2547 listener) {
    }
}
