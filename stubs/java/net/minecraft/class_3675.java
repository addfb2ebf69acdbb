// Stand-in for Minecraft 1.16.5's InputUtil (intermediary class_3675) with its Type (class_307) and Key (class_306).
package net.minecraft;

public class class_3675 {
    public enum class_307 {
        field_1668;
    }

    public static final class class_306 {
        private final class_307 type;
        private final int code;

        public class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_306 && ((class_306) o).type == type && ((class_306) o).code == code;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + code;
        }
    }
}
