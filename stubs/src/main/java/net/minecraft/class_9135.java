// Stand-in for Minecraft's PacketCodecs (class_9135): the primitive packet codecs, writing the game's byte layout.
package net.minecraft;

public final class class_9135 {
    private class_9135() {
    }

    /**
     * These codecs are typed on class_9129 here, whereas the game's primitive codecs take a plain
     * ByteBuf.
     */
    public static final class_9139<class_9129, Boolean> field_48547 =
            class_9139.hostOf(class_9129::writeBoolean, class_9129::readBoolean);
    public static final class_9139<class_9129, Integer> field_48550 =
            class_9139.hostOf(class_9129::hostWriteVarInt, class_9129::hostReadVarInt);
    public static final class_9139<class_9129, Long> field_48551 =
            class_9139.hostOf(class_9129::hostWriteVarLong, class_9129::hostReadVarLong);
    public static final class_9139<class_9129, Double> field_48553 =
            class_9139.hostOf(class_9129::writeDouble, class_9129::readDouble);
    public static final class_9139<class_9129, String> field_48554 =
            class_9139.hostOf(class_9129::hostWriteString, class_9129::hostReadString);
}
