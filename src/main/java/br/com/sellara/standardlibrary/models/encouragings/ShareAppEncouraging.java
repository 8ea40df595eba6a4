/*
 * Supplies the share-app dialog's texts, icon and threshold from resource ids given at
 * construction, and looks each one up through the stored context only when it is asked for.
 * Accepting sends an analytics value of 1 and starts a text share of the app's store link; denying
 * sends 0. The analytics handle is taken once, in the constructor, from the application, so the
 * context's application must be a SellaraBaseApplication.
 */
package br.com.sellara.standardlibrary.models.encouragings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import br.com.sellara.standardlibrary.SellaraBaseApplication;
import br.com.sellara.standardlibrary.R;
import br.com.sellara.standardlibrary.models.analytics.Analytics;
import br.com.sellara.standardlibrary.models.analytics.CommonAnalyticsEvents;
import br.com.sellara.standardlibrary.util.AlertDialogUtil;
import br.com.sellara.standardlibrary.util.PackageUtil;

/**
 * Asks the user to share this app with friends.
 */
public class ShareAppEncouraging implements IEncouraging {
	/**
	 * Used both for resource lookups and to start the share activity or show the error alert.
	 */
	private Context context;
	private int iconResId;
	private int titleResId;
	private int msgResId;
	private int callToActionId;
	private int positiveBtnNameResId;
	private int negativeBtnNameResId;
	private int countThreshold;

	private Analytics analytics;

	public ShareAppEncouraging(Context context, int iconResId, int titleResId, int msgResId,
			int callToActionId, int positiveBtnNameResId, int negativeBtnNameResId, int countThreshold) {
		this.context = context;
		this.iconResId = iconResId;
		this.titleResId = titleResId;
		this.msgResId = msgResId;
		this.callToActionId = callToActionId;
		this.positiveBtnNameResId = positiveBtnNameResId;
		this.negativeBtnNameResId = negativeBtnNameResId;
		this.countThreshold = countThreshold;
		// The cast throws ClassCastException if the application is another type; a null result is
		// tolerated, because each send checks for it.
		this.analytics = ((SellaraBaseApplication) context.getApplicationContext()).getAnalytics();
	}

	public String getTitle() {
		return context.getString(titleResId);
	}

	public String getMessage() {
		return context.getString(msgResId);
	}

	public Drawable getIcon() {
		return context.getResources().getDrawable(iconResId);
	}

	public int getHeaderColor() {
		// The header colour is always the library's green, whatever ids were passed.
		return context.getResources().getColor(R.color.green);
	}

	public int getCountThreshold() {
		return countThreshold;
	}

	public String getPositiveButtonName() {
		return context.getString(positiveBtnNameResId);
	}

	public String getNegativeButtonName() {
		return context.getString(negativeBtnNameResId);
	}

	public String getCallAction() {
		return context.getString(callToActionId);
	}

	public void OnAccept() {
		if (analytics != null) {
			// The event goes out before the share is tried, so a value of 1 is recorded even when
			// no app can receive the share.
			analytics.sendEvent(CommonAnalyticsEvents.encouraging_share_app.fillValue(1L));
		}

		try {
			// A null text makes the intent carry only the store link.
			context.startActivity(PackageUtil.buildShareAppIntent(context, null));
		} catch (ActivityNotFoundException anfe) {
			AlertDialogUtil.showBugAlert(context, context.getString(R.string.share_app_not_found));
		}
	}

	public void OnDeny() {
		if (analytics != null) {
			analytics.sendEvent(CommonAnalyticsEvents.encouraging_share_app.fillValue(0L));
		}
	}

	public View getCustomLayout() {
		return null;
	}
}
