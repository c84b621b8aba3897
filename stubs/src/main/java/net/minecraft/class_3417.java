// Stand-in for Minecraft's SoundEvents (class_3417): the vanilla sounds the mod plays (id = vanilla name where known, else the field name).
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    // RegistryEntry<SoundEvent> constants
    public static final class_6880<class_3414> field_14564 = entry("field_14564");
    /**
     * Sounds without a known game name take their field name as the id path, so only
     * entity.generic.explode matches a game id.
     */
    public static final class_6880<class_3414> field_14622 = entry("field_14622");
    public static final class_6880<class_3414> field_14624 = entry("field_14624");
    public static final class_6880<class_3414> field_14725 = entry("field_14725");
    public static final class_6880<class_3414> field_15001 = entry("field_15001");
    public static final class_6880<class_3414> field_15075 = entry("field_15075");
    public static final class_6880<class_3414> field_15150 = entry("field_15150");
    public static final class_6880<class_3414> field_15152 = entry("entity.generic.explode");
    public static final class_6880<class_3414> field_15204 = entry("field_15204");
    public static final class_6880<class_3414> field_23117 = entry("field_23117");

    // SoundEvent constants
    public static final class_3414 field_14542 = of("field_14542");
    public static final class_3414 field_14550 = of("field_14550");
    public static final class_3414 field_14588 = of("field_14588");
    public static final class_3414 field_14632 = of("field_14632");
    public static final class_3414 field_14649 = of("field_14649");
    public static final class_3414 field_14698 = of("field_14698");
    public static final class_3414 field_14703 = of("field_14703");
    public static final class_3414 field_14706 = of("field_14706");
    public static final class_3414 field_14709 = of("field_14709");
    public static final class_3414 field_14745 = of("field_14745");
    public static final class_3414 field_14802 = of("field_14802");
    public static final class_3414 field_14813 = of("field_14813");
    public static final class_3414 field_14819 = of("field_14819");
    public static final class_3414 field_14833 = of("field_14833");
    public static final class_3414 field_14840 = of("field_14840");
    public static final class_3414 field_14865 = of("field_14865");
    public static final class_3414 field_14869 = of("field_14869");
    public static final class_3414 field_14879 = of("field_14879");
    public static final class_3414 field_14905 = of("field_14905");
    public static final class_3414 field_14931 = of("field_14931");
    public static final class_3414 field_14956 = of("field_14956");
    public static final class_3414 field_14970 = of("field_14970");
    public static final class_3414 field_15045 = of("field_15045");
    public static final class_3414 field_15060 = of("field_15060");
    public static final class_3414 field_15078 = of("field_15078");
    public static final class_3414 field_15079 = of("field_15079");
    public static final class_3414 field_15081 = of("field_15081");
    public static final class_3414 field_15102 = of("field_15102");
    public static final class_3414 field_15134 = of("field_15134");
    public static final class_3414 field_15136 = of("field_15136");
    public static final class_3414 field_15163 = of("field_15163");
    public static final class_3414 field_15187 = of("field_15187");
    public static final class_3414 field_15188 = of("field_15188");
    public static final class_3414 field_15222 = of("field_15222");
    public static final class_3414 field_15231 = of("field_15231");
    public static final class_3414 field_15233 = of("field_15233");
    public static final class_3414 field_17265 = of("field_17265");
    public static final class_3414 field_23116 = of("field_23116");
    public static final class_3414 field_27851 = of("field_27851");
    public static final class_3414 field_27853 = of("field_27853");
    public static final class_3414 field_38068 = of("field_38068");
    public static final class_3414 field_38830 = of("field_38830");
    public static final class_3414 field_43154 = of("field_43154");

    private static class_3414 of(String path) {
        // The event is built but never registered, unlike the game's constants, which are each
        // entered in the sound-event registry.
        return class_3414.method_47908(class_2960.method_60655("minecraft", path));
    }

    private static class_6880<class_3414> entry(String path) {
        return class_6880.hostOf(of(path));
    }
}
