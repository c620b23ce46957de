/*
 * Holds one icon mapping, a drawable resource id, a component info string and a package name, with
 * no logic beyond getters and setters.
 */
package zennotec.launcher.scifi;

public class IconListCustom {
    /**
     * A boxed Integer, so an unset id reads as null rather than 0.
     */
    private Integer drawableId;
    private String componentInfo;
    private String packageName;

    public Integer getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(Integer drawableId) {
        this.drawableId = drawableId;
    }

    public String getComponentInfo() {
        return componentInfo;
    }

    public void setComponentInfo(String componentInfo) {
        this.componentInfo = componentInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
