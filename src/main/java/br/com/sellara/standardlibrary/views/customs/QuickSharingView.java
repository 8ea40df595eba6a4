package br.com.sellara.standardlibrary.views.customs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import br.com.sellara.standardlibrary.R;
import br.com.sellara.standardlibrary.models.analytics.Analytics;
import br.com.sellara.standardlibrary.models.quick_sharing.QuickSharing;
import br.com.sellara.standardlibrary.models.quick_sharing.QuickSharingData;
import br.com.sellara.standardlibrary.util.PackageUtil;

import java.util.HashMap;
import java.util.Map;

import net.londatiga.android.newquickaction.ActionItem;
import net.londatiga.android.newquickaction.QuickAction;

/**
 * Class to encapsulate QuickAction components.
 * 
 * Action ids: 0 WhatsApp, 1 Viber, 2 Facebook Messenger, 3 Twitter, 4 SMS,
 * 5 Android chooser, 6 copy to clipboard.
 */
public class QuickSharingView {

	/**
	 * Action ids used here (0 to 6) are the ids QuickSharing.shareData receives, so both must
	 * agree.
	 */
	private Context context = null;
	private QuickAction quickAction = null;
	private QuickSharing quickSharing = null;
	private QuickSharingData quickSharingData;
	private Analytics analytics;
	private QuickSharingViewListener quickSharingViewListener;

	/**
	 * Constructor of QuickSharingView class.
	 * 
	 * @param context
	 *            context of application
	 * @param analytics
	 *            analytics used when sharing
	 * @param onDismissListener
	 *            if app wants listen to dismissions.
	 * @param sharingTypes
	 *            types of sharing to be exibited
	 */
	public QuickSharingView(Context context, Analytics analytics, QuickSharingViewListener quickSharingViewListener,
			QuickAction.OnDismissListener onDismissListener, int... sharingTypes) {
		// Set members
		this.context = context;
		this.analytics = analytics;
		this.quickSharingViewListener = quickSharingViewListener;
		this.quickSharing = new QuickSharing(context);

		// Create Quickaction
		quickAction = new QuickAction(context);

		// Set the default action when click in a action item
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			// Reads the field at click time, so it shares the data from the most recent show call.
			public void onItemClick(QuickAction source, View anchor, int pos, int actionId) {
				/* Share the current quickSharingData */
				QuickSharingView.this.onQuickSharingItemClick(actionId, quickSharingData, anchor);
			}
		});

		// Passed straight to QuickAction; null is accepted by this class as is.
		quickAction.setOnDismissListener(onDismissListener);

		// Add actions to QuickAction
		addQuickActionItems(sharingTypes);
	}

	/**
	 * Shows quick sharing option menu at the anchor view.
	 * 
	 * @param anchor
	 *            anchor view
	 * @param quickSharingData
	 *            data to be shared
	 */
	public void showQuickAction(View anchor, QuickSharingData quickSharingData, boolean offVertical) {
		if (quickAction != null) {
			// Must be set before show so a click shares this data.
			this.quickSharingData = quickSharingData; // setting the current quickSharingData
			quickAction.show(anchor, offVertical);
		}
	}

	/**
	 * Shows quick sharing option menu at the anchor view.
	 * 
	 * @param anchor
	 *            anchor view
	 * @param quickSharingData
	 *            data to be shared
	 */
	public void showQuickAction(View anchor, QuickSharingData quickSharingData) {
		if (quickAction != null) {
			this.quickSharingData = quickSharingData; // setting the current quickSharingData
			quickAction.show(anchor);
		}
	}

	/**
	 * Shows quick sharing option menu at the anchor view.
	 * 
	 * @param anchor
	 *            anchor view
	 * @param quickSharingData
	 *            data to be shared
	 */
	public void showQuickActionWithDelayedMeasure(View anchor, QuickSharingData quickSharingData,
			boolean offVertical) {
		if (quickAction != null) {
			this.quickSharingData = quickSharingData; // setting the current quickSharingData
			quickAction.showWithDelayedMeasure(anchor, offVertical);
		}
	}

	/**
	 * Shows quick sharing option menu at the anchor view.
	 * 
	 * @param anchor
	 *            anchor view
	 * @param quickSharingData
	 *            data to be shared
	 */
	public void showQuickActionWithDelayedMeasure(View anchor, QuickSharingData quickSharingData) {
		if (quickAction != null) {
			this.quickSharingData = quickSharingData; // setting the current quickSharingData
			quickAction.showWithDelayedMeasure(anchor);
		}
	}

	/**
	 * Add action items of QuickSharing to QuickAction.
	 * 
	 * @param sharingTypes
	 *            array of sharign types to be addeds
	 */
	private void addQuickActionItems(int... sharingTypes) {
		// WhatsApp, Viber, Messenger and SMS items appear only if their package is installed.
		// Twitter, chooser and copy always appear. Items follow the sharingTypes order, unknown
		// types are ignored and repeated types add repeated items.
		Map<Integer, Drawable> drawables = verifyAndGetDrawables();

		for (int sharingType : sharingTypes) {

			switch (sharingType) {
			case 0:
				if (drawables.containsKey(0)) {
					quickAction.addActionItem(buildWhatsAppAction(drawables
							.get(0)));
				}
				break;
			case 1:
				if (drawables.containsKey(1)) {
					quickAction.addActionItem(buildViberAction(drawables
							.get(1)));
				}
				break;
			case 2:
				if (drawables.containsKey(2)) {
					quickAction.addActionItem(buildFacebookMessengerAction(drawables
							.get(2)));
				}
				break;
			case 3:
				quickAction.addActionItem(buildTwitterAction());
				break;
			case 4:
				if (drawables.containsKey(4)) {
					quickAction.addActionItem(buildSMSAction(drawables
							.get(4)));
				}
				break;
			case 6:
				quickAction.addActionItem(buildCopyToClipboardAction());
				break;
			case 5:
				quickAction.addActionItem(buildAndroidChooserAction());
				break;
			}
		}
	}

	/**
	 * Builds node for Viber.
	 * 
	 * @param viberIcon
	 *            icon of Viber
	 * @return Viber ActionItem
	 */
	private ActionItem buildViberAction(Drawable viberIcon) {
		ActionItem viberAction = new ActionItem();
		viberAction.setActionId(1);
		viberAction.setTitle("Viber");
		viberAction.setIcon(viberIcon);

		return viberAction;
	}

	/**
	 * Builds node for Facebook Messenger.
	 * 
	 * @param facebookMessengerIcon
	 *            icon of Facebook Messenger
	 * @return Facebook Messenger ActionItem
	 */
	private ActionItem buildFacebookMessengerAction(Drawable facebookMessengerIcon) {
		ActionItem facebookMessengeAction = new ActionItem();
		facebookMessengeAction.setActionId(2);
		facebookMessengeAction.setTitle("Messenger");
		facebookMessengeAction.setIcon(facebookMessengerIcon);

		return facebookMessengeAction;
	}

	/**
	 * Builds node for android application chooser intent.
	 * 
	 * @return android chooser ActionItem
	 */
	private ActionItem buildAndroidChooserAction() {
		ActionItem shareWithAction = new ActionItem();
		shareWithAction.setActionId(5);
		shareWithAction.setTitle(context.getString(R.string.more_action));
		shareWithAction.setIcon(context.getResources().getDrawable(R.drawable.plus));

		return shareWithAction;
	}

	/**
	 * Builds node for copy to clipboard intent.
	 * 
	 * @return copy to clipboard ActionItem
	 */
	private ActionItem buildCopyToClipboardAction() {
		ActionItem copyAction = new ActionItem();
		copyAction.setActionId(6);
		copyAction.setTitle(context.getString(R.string.copy_action));
		copyAction.setIcon(context.getResources().getDrawable(R.drawable.share_copy));

		return copyAction;
	}

	/**
	 * Builds node for Twitter.
	 * 
	 * @return Twitter ActionItem
	 */
	private ActionItem buildTwitterAction() {
		ActionItem twitterAction = new ActionItem();
		twitterAction.setActionId(3);
		twitterAction.setTitle("Twitter");
		twitterAction.setIcon(context.getResources().getDrawable(R.drawable.twitter));

		return twitterAction;
	}

	/**
	 * Builds node for sms.
	 * 
	 * @param smsIcon
	 *            icon of sms
	 * @return sms ActionItem
	 */
	private ActionItem buildSMSAction(Drawable smsIcon) {
		ActionItem smsAction = new ActionItem();
		smsAction.setActionId(4);
		smsAction.setTitle("SMS");
		smsAction.setIcon(smsIcon);

		return smsAction;
	}

	/**
	 * Builds node for WhatsApp.
	 * 
	 * @param whatsAppIcon
	 *            icon of WhatsApp
	 * @return WhatsApp ActionItem
	 */
	private ActionItem buildWhatsAppAction(Drawable whatsAppIcon) {
		ActionItem whatsAppAction = new ActionItem();
		whatsAppAction.setActionId(0);
		whatsAppAction.setTitle("WhatsApp");
		whatsAppAction.setIcon(whatsAppIcon);

		return whatsAppAction;
	}

	/**
	 * Verify installed applications and get their icons.
	 * 
	 * @return Map with key being quick action id, and value as its icon.
	 */
	private Map<Integer, Drawable> verifyAndGetDrawables() {
		// Keys are action ids. A missing key means getApplicationIcon threw NameNotFoundException
		// for that package.
		Map<Integer, Drawable> resourceDrawable = new HashMap<Integer, Drawable>();

		PackageManager manager = context.getPackageManager();

		// WhatsApp
		try {
			resourceDrawable.put(0,
					manager.getApplicationIcon(PackageUtil.WHATSAPP_PACKAGE));
		} catch (PackageManager.NameNotFoundException e) {
			// App not found
		}

		// SMS
		try {
			// The SMS item is offered only when the package com.android.mms exists on the device.
			resourceDrawable.put(4,
					manager.getApplicationIcon("com.android.mms"));
		} catch (PackageManager.NameNotFoundException e) {
			// App not found
		}

		// Viber
		try {
			resourceDrawable.put(1,
					manager.getApplicationIcon("com.viber.voip"));
		} catch (PackageManager.NameNotFoundException e) {
			// App not found
		}

		// Facebook Messenger
		try {
			resourceDrawable.put(2,
					manager.getApplicationIcon("com.facebook.orca"));
		} catch (PackageManager.NameNotFoundException e) {
			// App not found
		}

		return resourceDrawable;
	}

	/**
	 * Event to be applied when a QuickSharing ActionItem is clicked.
	 * 
	 * @param quickActionId
	 *            own actionId of QuickSharing.
	 * @param quickSharingData
	 *            object containing data to be shared.
	 */
	private void onQuickSharingItemClick(int quickActionId,	QuickSharingData quickSharingData, View anchor) {
		// Sharing starts before the listener is told. The listener from the constructor must be
		// non-null, or this throws after sharing.
		quickSharing.shareData(quickActionId, quickSharingData, this.analytics);
		this.quickSharingViewListener.onQuickSharingItemChoosed(quickActionId, anchor);
	}
}
