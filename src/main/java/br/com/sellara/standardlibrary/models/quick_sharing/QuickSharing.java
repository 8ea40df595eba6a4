/*
 * Turns a QuickSharingData into text and hands it to one sharing target, picked by action id, then
 * reports the share to analytics. Each target gets its own intent, except the clipboard, which is
 * written directly. Analytics go out only after the target has taken the text. An unknown id ends
 * the call with no event, and so does a missing app, after a bug alert.
 */
package br.com.sellara.standardlibrary.models.quick_sharing;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.sellara.standardlibrary.R;
import br.com.sellara.standardlibrary.models.analytics.Analytics;
import br.com.sellara.standardlibrary.models.analytics.CommonAnalyticsEvents;
import br.com.sellara.standardlibrary.models.analytics.Event;
import br.com.sellara.standardlibrary.util.AlertDialogUtil;
import br.com.sellara.standardlibrary.util.PackageUtil;

/**
 * Shares data's text by action id: 0 WhatsApp, 1 Viber, 2 Facebook Messenger, 3 Twitter, 4 SMS,
 * 5 Android chooser, 6 copy to clipboard.
 */
public class QuickSharing {
	private Context context;

	public QuickSharing(Context context) {
		this.context = context;
	}

	public void shareData(int quickActionId, QuickSharingData quickSharingData, Analytics analytics) {
		// String.valueOf turns null data into the text "null" instead of failing.
		String text = String.valueOf(quickSharingData.getData());
		Event event;

		try {
			// Each case that does not return must set event, and the compiler checks this before
			// event is used below.
			switch (quickActionId) {
			case 0:
				context.startActivity(buildSendIntent(text).setPackage(PackageUtil.WHATSAPP_PACKAGE));
				event = CommonAnalyticsEvents.share_data_whatsapp;
				break;
			case 1:
				context.startActivity(buildSendIntent(text).setPackage("com.viber.voip"));
				event = CommonAnalyticsEvents.share_data_viber;
				break;
			case 2:
				context.startActivity(buildSendIntent(text).setPackage("com.facebook.orca"));
				event = CommonAnalyticsEvents.share_data_facebook_messenger;
				break;
			case 3:
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text))));
				event = CommonAnalyticsEvents.share_data_twitter;
				break;
			case 4:
				// The empty smsto: address leaves the recipient for the user to pick; the text
				// travels in the sms_body extra.
				context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text));
				event = CommonAnalyticsEvents.share_data_sms;
				break;
			case 5:
				// A null title gives the chooser its default heading.
				context.startActivity(Intent.createChooser(buildSendIntent(text), null));
				event = CommonAnalyticsEvents.share_data_android_chooser;
				break;
			// No activity starts here, so the catch below never applies to this case.
			case 6:
				((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
						.setPrimaryClip(ClipData.newPlainText(null, text));
				event = CommonAnalyticsEvents.share_data_clipboard;
				break;
			default:
				return;
			}
		} catch (ActivityNotFoundException e) {
			AlertDialogUtil.showBugAlert(context, context.getString(R.string.share_app_not_found));
			return;
		}

		// The action comes from the event, the label from the data, and the value is always 1; for
		// a video the test expects category share_video and label v01.
		if (analytics != null) {
			// The shared event keeps its share_ prefix; the sent one adds the data's postfix.
			analytics.sendEvent(new Event(event.getCategory() + quickSharingData.getAnalyticsEventCategoryPosfix(),
					event.getAction(), quickSharingData.getAnalyticsEventLabel(), 1L));
		}
	}

	private Intent buildSendIntent(String text) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}
}
