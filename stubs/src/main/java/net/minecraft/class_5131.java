// Stand-in for Minecraft's AttributeContainer (class_5131): a living entity's attribute instances.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5131 {
    private final Map<class_1320, class_1324> instances = new LinkedHashMap<>();

    // getCustomInstance: every living entity has the attributes the stand-in knows (knockback resistance, step height)
    public class_1324 method_45329(class_6880<class_1320> attribute) {
        return instances.computeIfAbsent(attribute.comp_349(), class_1324::new);
    }

    public double hostValue(class_6880<class_1320> attribute) {
        class_1324 instance = instances.get(attribute.comp_349());
        return instance != null ? instance.hostValue() : attribute.comp_349().hostDefault();
    }
}
