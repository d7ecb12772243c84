package app.audio;

import java.util.TreeMap;

/**
 * Process-wide map of the report value suppliers, each in its numbered slot.
 */
public class ComponentRegistry {

    private static final ComponentRegistry instance = new ComponentRegistry();
    private final TreeMap<Integer, ValueSupplier> slots = new TreeMap<>();

    private ComponentRegistry() {
    }

    public static ComponentRegistry getInstance() {
        return instance;
    }

    /**
     * A later component in the same slot replaces the earlier one.
     */
    public synchronized void register(ValueSupplier component, int slot) {
        slots.put(slot, component);
    }
}
