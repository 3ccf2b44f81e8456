package android.deliveryboy.com;

/**
 * One field of a sign-up section. Its label ends in a single "*" when the field is mandatory.
 */
public class ChildItem {
    private String childName;

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    /**
     * "1" when the label carries the mandatory "*", else "0".
     */
    public String isMandatory() {
        return childName != null && childName.endsWith("*") ? "1" : "0";
    }

    /**
     * The label without its mandatory "*".
     */
    public String getFieldValue() {
        return childName == null ? null : childName.replace("*", "");
    }
}
