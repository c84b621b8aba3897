// Stand-in for Minecraft's ItemStack (class_1799): item, count, damage and a real component map.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

    private final class_1792 item;
    private int count;
    private int damage;
    private final Map<class_9331<?>, Object> components;

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
        this.components = new LinkedHashMap<>();
    }

    // getItem (AIR for an empty stack)
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    // isOf
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    // isEmpty
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    // getCount
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    // setCount
    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    int hostMaxCount() {
        return method_7960() ? 64 : item.maxCount;
    }

    // set(type, value): returns the previous value; a null value removes the component
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        if (value == null) return (T) components.remove(type);
        return (T) components.put(type, value);
    }

    // get(type): the very object that was set, or null
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    // contains(type)
    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    // copy: same item, count and damage, a new map holding the same component values
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    // getMaxDamage
    public int method_7936() {
        return method_7960() ? 0 : item.maxDamage;
    }

    // getDamage
    public int method_7919() {
        return class_3532.method_15340(damage, 0, method_7936());
    }

    // setDamage
    public void method_7974(int damage) {
        if (this != field_8037) this.damage = class_3532.method_15340(damage, 0, method_7936());
    }

    boolean hostCanCombine(class_1799 other) {
        return method_7909() == other.method_7909() && method_7919() == other.method_7919()
                && components.equals(other.components);
    }

    // the tooltip as the game builds it: the name, then the item's appendTooltip lines, then the lore lines
    public List<class_2561> hostTooltip() {
        List<class_2561> lines = new ArrayList<>();
        if (method_7960()) return lines;
        lines.add(item.method_7864(this));
        item.method_67187(this, class_1792.class_9635.hostDefault(), class_10712.hostDefault(), lines::add, class_1836.hostBasic());
        class_9290 lore = method_58694(class_9334.field_49632);
        if (lore != null) lines.addAll(lore.hostLines());
        return lines;
    }

    // "<item id> x<count> {component: value, ...}"
    public String hostDescribe() {
        if (method_7960()) return "empty";
        StringBuilder sb = new StringBuilder();
        sb.append(item.hostId()).append(" x").append(count);
        List<String> parts = new ArrayList<>();
        if (method_7936() > 0) parts.add("damage: " + method_7919() + "/" + method_7936());
        for (Map.Entry<class_9331<?>, Object> e : components.entrySet()) {
            parts.add(e.getKey().hostName() + ": " + e.getValue());
        }
        if (!parts.isEmpty()) sb.append(" {").append(String.join(", ", parts)).append('}');
        return sb.toString();
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
