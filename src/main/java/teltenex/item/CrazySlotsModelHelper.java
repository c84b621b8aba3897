package teltenex.item;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/**
 * Builds and applies the custom model data used to select the model for each form.
 *
 * The form id is stored as the only integer value of the component.
 */
public final class CrazySlotsModelHelper {
    private CrazySlotsModelHelper() {}

    public static class_9280 modelForForm(int form) {
        return new class_9280(List.of(), List.of(), List.of(), List.of(form));
    }

    public static void applyFormModel(class_1799 stack, int form) {
        stack.method_57379(class_9334.field_49637, modelForForm(form));
    }
}
