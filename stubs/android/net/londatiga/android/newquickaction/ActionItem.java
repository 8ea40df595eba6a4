// Stand-in for the NewQuickAction popup library (not served by any registry): one item of the popup.
package net.londatiga.android.newquickaction;

import android.graphics.drawable.Drawable;

public class ActionItem {
    private int actionId;
    private String title;
    private Drawable icon;

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
