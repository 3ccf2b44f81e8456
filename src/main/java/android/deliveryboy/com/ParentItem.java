package android.deliveryboy.com;

import java.util.ArrayList;

/**
 * One section of the sign-up form: its title and the fields listed under it.
 */
public class ParentItem {
    private String parentName;
    private ArrayList<ChildItem> childItems;

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public ArrayList<ChildItem> getChildItems() {
        return childItems;
    }

    public void setChildItems(ArrayList<ChildItem> childItems) {
        this.childItems = childItems;
    }
}
