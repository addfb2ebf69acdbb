// Stand-in for Minecraft 1.16.5's ItemStack (intermediary class_1799): only the item's name.
package net.minecraft;

public class class_1799 {
    private final String name;

    /** A null or empty name is an empty stack. */
    public class_1799(String name) {
        this.name = name == null ? "" : name;
    }

    public boolean method_7960() {
        return name.isEmpty();
    }

    public class_2561 method_7964() {
        return new class_2585(name);
    }
}
