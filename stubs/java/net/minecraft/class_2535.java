// Stand-in for Minecraft 1.16.5's ClientConnection (intermediary class_2535). Incoming packets are handed to the
// listener on the network thread that StandInGame reads them on; each packet sent reaches the stand-in server,
// which prints "[SERVER] <- name".
package net.minecraft;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

public class class_2535 {
    private class_2547 packetListener;

    /** Stand-in only. */
    public void setPacketListener(class_2547 packetListener) {
        this.packetListener = packetListener;
    }

    @SuppressWarnings("unchecked")
    protected void channelRead0(ChannelHandlerContext context, class_2596<?> packet) {
        try {
            ((class_2596<class_2547>) packet).method_11054(packetListener);
        } catch (class_2987 e) {
            // The handler queued itself on the client thread.
        }
    }

    public void method_10743(class_2596<?> packet) {
        method_10752(packet, null);
    }

    public void method_10752(class_2596<?> packet, GenericFutureListener<? extends Future<? super Void>> callback) {
        method_10764(packet, callback);
    }

    private void method_10764(class_2596<?> packet, GenericFutureListener<? extends Future<? super Void>> callback) {
        System.out.println("[SERVER] <- " + packet.getClass().getSimpleName());
    }
}
