// Stand-in for Minecraft's EntityAttributeInstance (class_1324): an attribute's base value and its modifiers by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final class_1320 attribute;
    private final double baseValue;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    class_1324(class_1320 attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.hostDefault();
    }

    // getModifier
    public class_1322 method_6199(class_2960 id) {
        return modifiers.get(id);
    }

    // removeModifier
    public boolean method_6200(class_2960 id) {
        return modifiers.remove(id) != null;
    }

    // addTemporaryModifier: the game refuses a second modifier with the same id
    public void method_26835(class_1322 modifier) {
        if (modifiers.containsKey(modifier.hostId())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.hostId(), modifier);
    }

    // addPersistentModifier (nothing is saved here, so it behaves as the temporary one)
    public void method_26837(class_1322 modifier) {
        method_26835(modifier);
    }

    // getValue: base + the ADD_VALUE amounts, kept in the attribute's range
    public double hostValue() {
        double value = baseValue;
        for (class_1322 m : modifiers.values()) {
            value += m.hostAmount();
        }
        return attribute.hostClamp(value);
    }
}
