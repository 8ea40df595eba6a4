// Stand-in for the NewQuickAction popup library (not served by any registry): a popup window
// with a row of action items, shown at an anchor view. A tap reports the item and dismisses.
package net.londatiga.android.newquickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {
    private final Context context;
    private final PopupWindow window;
    private final LinearLayout track;
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;
    private View anchor;

    public QuickAction(Context context) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.HORIZONTAL);
        track.setBackgroundColor(Color.DKGRAY);
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void addActionItem(final ActionItem action) {
        final int pos = track.getChildCount();
        TextView item = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.WHITE);
        item.setText(action.getTitle());
        item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(QuickAction.this, anchor, pos, action.getActionId());
                }
                // The popup closes after every tap, while the library keeps it open for items
                // marked sticky.
                window.dismiss();
            }
        });
        track.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * The popup always opens below the anchor here, while the library chooses above or below by
     * the room left on screen.
     */
    public void show(View anchor) {
        show(anchor, false);
    }

    /**
     * Shows the popup below the anchor, or above it when offVertical is true.
     */
    public void show(View anchor, boolean offVertical) {
        this.anchor = anchor;
        track.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int yOffset = offVertical ? -(anchor.getHeight() + track.getMeasuredHeight()) : 0;
        window.showAsDropDown(anchor, 0, yOffset);
    }

    public void showWithDelayedMeasure(View anchor) {
        showWithDelayedMeasure(anchor, false);
    }

    /**
     * Waits for the anchor's layout before measuring and showing.
     */
    public void showWithDelayedMeasure(final View anchor, final boolean offVertical) {
        anchor.post(new Runnable() {
            @Override
            public void run() {
                show(anchor, offVertical);
            }
        });
    }

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, View anchor, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
