// Stand-in for Minecraft's BossBar (class_1259): title, fill percent, colour and style of a boss bar.
package net.minecraft;

public abstract class class_1259 {
    protected class_2561 name;
    protected float percent = 1.0F;
    protected class_1259.class_1260 color;
    protected class_1259.class_1261 style;

    protected class_1259(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
    }

    // setPercent
    public void method_5408(float percent) {
        this.percent = percent;
        hostChanged();
    }

    // setName
    public void method_5413(class_2561 name) {
        this.name = name;
        hostChanged();
    }

    // setColor
    public void method_5416(class_1259.class_1260 color) {
        this.color = color;
        hostChanged();
    }

    protected void hostChanged() {
    }

    // "<title>: <percent>% <color>" as a player sees it
    public String hostDescribe() {
        String title = name.hostPlain();
        return (title.isEmpty() ? "(untitled)" : title) + ": " + Math.round(percent * 100.0F) + "% "
                + color.hostName();
    }

    // BossBar.Color
    public enum class_1260 {
        // YELLOW
        field_5782("yellow"),
        // RED
        field_5784("red"),
        // GREEN
        field_5785("green");

        private final String id;

        class_1260(String id) {
            this.id = id;
        }

        public String hostName() {
            return id;
        }
    }

    // BossBar.Style
    public enum class_1261 {
        // PROGRESS
        field_5795
    }
}
