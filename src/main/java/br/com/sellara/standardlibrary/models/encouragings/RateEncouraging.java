/*
 * Asks the user to rate the current app. Text and button labels come from resource ids given to
 * the constructor. The constructor also inflates a dialog layout and appends a +1 button to it,
 * which initializeGplusButton later sets up. OnAccept and OnDeny send the rate event with value 1
 * or 0, and OnAccept opens this app's store page.
 */
package br.com.sellara.standardlibrary.models.encouragings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import br.com.sellara.standardlibrary.SellaraBaseApplication;
import br.com.sellara.standardlibrary.R;
import br.com.sellara.standardlibrary.models.analytics.Analytics;
import br.com.sellara.standardlibrary.models.analytics.CommonAnalyticsEvents;
import br.com.sellara.standardlibrary.util.AlertDialogUtil;
import br.com.sellara.standardlibrary.util.PackageUtil;

import com.google.android.gms.plus.PlusOneButton;

public class RateEncouraging implements IEncouraging {
	private Context context;
	private int msgResId;
	private int callToActionId;
	private int positiveBtnNameResId;
	private int negativeBtnNameResId;
	private int countThreshold;

  private LinearLayout customLayout;

  private Analytics analytics;

	public RateEncouraging(Context context, int msgResId, int callToActionId,
			int positiveBtnNameResId, int negativeBtnNameResId, int countThreshold) {
		this.context = context;
		this.msgResId = msgResId;
		this.callToActionId = callToActionId;
		this.positiveBtnNameResId = positiveBtnNameResId;
		this.negativeBtnNameResId = negativeBtnNameResId;
		this.countThreshold = countThreshold;
		// Assumes the application extends SellaraBaseApplication. Analytics may be null, and every
		// send checks for it.
		this.analytics = ((SellaraBaseApplication)context.getApplicationContext()).getAnalytics();

    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Inflated without a parent, so it is a detached view that the caller adds to a dialog through
    // getCustomLayout.
    customLayout = (LinearLayout) inflater.inflate(R.layout.rate_encouraging_dialog, null);

    // Any failure while inflating or adding the +1 button is swallowed, and the layout stays
    // without that button.
    try {
    // The +1 button G+:
      View googlePlusButton = inflater.inflate(R.layout.google_plus_btn, null);
      LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      // Margins are in pixels: left 4, top 8, right 4, bottom 16.
      lParams.setMargins(4, 8, 4, 16);

      customLayout.addView(googlePlusButton, lParams);
    } catch (Exception e) {
    }
	}

	public String getTitle() {
		 String applicationName = (String) context
	              .getApplicationInfo()
	              .loadLabel(
	                  context
	                      .getPackageManager());
	     
	     // The app's visible label is passed as the format argument of the title string.
	     return context.getString(R.string.default_rate_encouraging_title, applicationName);
	}

	public String getMessage() {
		return context.getString(msgResId);
	}

	public Drawable getIcon() {
		return context.getResources().getDrawable(R.drawable.rate_icon);
	}

	public int getHeaderColor() {
		return context.getResources().getColor(R.color.pink);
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
	  if(analytics != null) {
      // Value 1 marks acceptance. fillValue changes the shared event instance, so its value stays
      // set until the next call.
      analytics.sendEvent(CommonAnalyticsEvents.encouraging_rate.fillValue(1L));
    }
	  
		// Uses this app's own package as the store id. A missing handler for market: URIs is
		// caught below.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + context.getPackageName())));
		} catch (ActivityNotFoundException anfe) {
			AlertDialogUtil.showBugAlert(context,
				context.getString(R.string.google_play_not_found));
		}
	}

	public void OnDeny() {
	  if(analytics != null) {
      analytics.sendEvent(CommonAnalyticsEvents.encouraging_rate.fillValue(0L));
    }
	}

	@Override
  public View getCustomLayout() {
    return customLayout;
  }

	/**
	 * Initialize the Google Plus G+ button.
	 */
  public void initializeGplusButton(Context c) {
    // Can be null when the try block in the constructor failed, so the check avoids initializing a
    // missing button. Request code 0 is passed with the link.
    PlusOneButton plusOneButton = (PlusOneButton) customLayout.findViewById(R.id.plus_one_button);
    if (plusOneButton != null) {
      plusOneButton.initialize(PackageUtil.getCompatExternalLinkFromApp(c), 0);
    }

  }
}
