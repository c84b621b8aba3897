/*
 * Carries two ints, formId and stage, for the client receiver registered in CrazySlotsClient;
 * CODEC writes formId then stage and reads them back in that order into the constructor, so the
 * field order must stay in step.
 */
package teltenex;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

// Simple packet (record) used to request clients play rolling/reveal particle effects
public record RollAnimationPacket(int formId, int stage) implements class_8710 {
    public static final class_8710.class_9154<RollAnimationPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("crazy-slots-zzprrpyz", "roll_animation"));

    public static final class_9139<class_9129, RollAnimationPacket> CODEC =
            class_9139.method_56435(class_9135.field_48550, RollAnimationPacket::formId,
                    class_9135.field_48550, RollAnimationPacket::stage,
                    RollAnimationPacket::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the same ID that CrazySlotsClient registers its receiver under.
        return ID;
    }
}
