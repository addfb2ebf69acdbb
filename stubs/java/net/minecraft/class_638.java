// Stand-in for Minecraft 1.16.5's ClientWorld (intermediary class_638): the entities the client knows.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_638 {
    private final List<class_1297> entities = new CopyOnWriteArrayList<>();

    public Iterable<class_1297> method_18112() {
        return entities;
    }

    /** Stand-in only. */
    public void addEntity(class_1297 entity) {
        entities.add(entity);
    }
}
