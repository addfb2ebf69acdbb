// Stand-in for Minecraft 1.16.5's PlayerListEntry (intermediary class_640): a player's reported latency.
package net.minecraft;

public class class_640 {
    private int latency;

    public int method_2959() {
        return latency;
    }

    /** Stand-in only. */
    public void setLatency(int latency) {
        this.latency = latency;
    }
}
