/*
 * Suggests installing one related app. The constructor builds an ordered candidate list from the
 * device language and the chosen type, then keeps the first package that is not installed.
 * getTitle and getMessage look up string resources whose names are built from that package.
 * OnAccept and OnDeny send an analytics event labelled with the package, and OnAccept also opens
 * the store page.
 */
package br.com.sellara.standardlibrary.models.encouragings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import br.com.sellara.standardlibrary.SellaraBaseApplication;
import br.com.sellara.standardlibrary.SellaraConstants;
import br.com.sellara.standardlibrary.R;
import br.com.sellara.standardlibrary.models.analytics.Analytics;
import br.com.sellara.standardlibrary.models.analytics.CommonAnalyticsEvents;
import br.com.sellara.standardlibrary.util.AlertDialogUtil;
import br.com.sellara.standardlibrary.util.PackageUtil;
import br.com.sellara.standardlibrary.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendlyAppEncouraging implements IEncouraging {
	/**
	 * Por padrão será mostrado o app da Sellara antes de outros aplicativos
	 * amigos
	 */
	public static final int FRIENDLY_APPS_SELLARA_PREFERENCES = 0;

	/**
	 * Será utilizada a mesma lógica do FRIENDLY_APP_SELLARA e serão incluídos no
	 * começo aplicativos de amor
	 */
	public static final int FRIENDLY_APPS_LOVE = 1;

	/**
	 * Será utilizada a mesma lógica do FRIENDLY_APP_SELLARA e serão incluídos no
	 * começo aplicativos de piadas
	 */
	public static final int FRIENDLY_APPS_FUNNY = 2;

	/**
	 * Será utilizada a mesma lógica do FRIENDLY_APP_SELLARA e serão incluídos no
	 * começo aplicativos de saúde
	 */
	public static final int FRIENDLY_APPS_HEALTH = 3;

	/**
	 * Used for resources, package checks and starting the store activity, so it must be able to
	 * start activities.
	 */
	private Context context;

	private int countThreshold;

	public static final String RES_TITLE_SUFIX = "_encouraging_title";
	public static final String RES_MSG_SUFIX = "_encouraging_message";

	/**
	 * Chosen once in the constructor and read by the title, message and accept/deny methods.
	 */
	private String friendlyPackage;

  private Analytics analytics;

	public FriendlyAppEncouraging(Context context, int initilizeTypeFriendlyPackage,
			int countThreshold) {
		this.context = context;
		this.countThreshold = countThreshold;
		// Assumes the application extends SellaraBaseApplication. Analytics may be null, and every
		// send checks for it.
		this.analytics = ((SellaraBaseApplication)context.getApplicationContext()).getAnalytics();


		// Must run after context is set, because the language lookup and install checks read it.
		fillFriendlyApps(initilizeTypeFriendlyPackage);
	}

	/**
	 * Builds the list of friendly app packages for the given type and the current language,
	 * then picks the first one that is not installed yet (or the first of the list when all
	 * of them are installed).
	 */
	private void fillFriendlyApps(int type) {
		List<String> friendlyApps = new ArrayList<String>();

		IFriendlyApps iFriendly;
		// Only a language of "pt" selects the Portuguese list. Any other, such as "es", falls back
		// to FriendlyAppsEN.
		String currentLanguage = context.getResources().getConfiguration().locale.getLanguage(); 
		if (currentLanguage.trim().toLowerCase().equals("pt")) {
			iFriendly = new FriendlyAppsPT();
		} else {
			iFriendly = new FriendlyAppsEN();
		}

		// The type-specific apps are added first so they sit at the front of the list. An unknown
		// type adds nothing here.
		switch (type) {
			case FRIENDLY_APPS_LOVE:
				iFriendly.fillLoveFriendlyApps(friendlyApps);
				break;
			case FRIENDLY_APPS_FUNNY:
				iFriendly.fillFunnyFriendlyApps(friendlyApps);
				break;
			case FRIENDLY_APPS_HEALTH:
				iFriendly.fillHealthFriendlyApps(friendlyApps);
				break;
			case FRIENDLY_APPS_SELLARA_PREFERENCES:
			default:
				break;
		}

		// Appended after the type-specific entries. Duplicates are skipped by addFriendly, so
		// earlier positions win.
		iFriendly.fillPrioritySellaraFriendlyApps(friendlyApps);

		// Initialize
		if (friendlyApps.size() > 0) {
			// Fallback when every candidate is installed: the list head is kept.
			friendlyPackage = friendlyApps.get(0);

			Iterator<String> iterator = friendlyApps.iterator();
			while (iterator.hasNext()) {
				String pkg = iterator.next();
				// Example, Portuguese with FRIENDLY_APPS_FUNNY: the list starts videos_funny,
				// sounds_meme, joke, then the rest. If only the first is installed, the
				// sounds_meme package is picked.
				if (!PackageUtil.isAppInstalled(context, pkg)) {
					friendlyPackage = pkg;
					return;
				}
			}
		}
	}

	/**
	 * Resource name is prefix plus suffix. For JOKE_WAPP_PACKAGE that is "joke_encouraging_title".
	 */
	public String getTitle() {
		return ResourcesUtil.getResourceString(getResPrefix(friendlyPackage) + RES_TITLE_SUFIX,
			context);
	}

	public String getMessage() {
		return ResourcesUtil.getResourceString(getResPrefix(friendlyPackage) + RES_MSG_SUFIX,
			context);
	}

	public Drawable getIcon() {
		return context.getResources().getDrawable(R.drawable.default_icon_encouraging_friendly);
	}

	public int getHeaderColor() {
		return context.getResources().getColor(R.color.blue);
	}

	public int getCountThreshold() {
		return countThreshold;
	}

	public String getPositiveButtonName() {
		return context.getString(R.string.default_friendly_app_encouraging_ok);
	}

	public String getNegativeButtonName() {
		return context.getString(R.string.default_friendly_app_encouraging_cancel);
	}

	public String getCallAction() {
		return context.getString(R.string.default_friendly_app_encouraging_call_to_action);
	}

	public void OnAccept() {
		if(analytics != null) {
			// Value 1 marks acceptance and 0 marks denial. The label is the suggested package, so
			// reports can tell which app was offered.
			analytics.sendEvent(CommonAnalyticsEvents.encouraging_friendly_app.fillLabel(friendlyPackage).fillValue(1L));
		}
		
		// The referrer part is percent-encoded ('%3D' for '=', '%26' for '&') so it stays inside
		// one referrer parameter, carrying this app's package as the source.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + friendlyPackage
					+ "&referrer=utm_source%3D" + context.getPackageName()
					+ "%26utm_medium%3Dapp_encouraging")));
		} catch (ActivityNotFoundException anfe) {
			// Reached when no activity handles the market: URI.
			AlertDialogUtil.showBugAlert(context,
				context.getString(R.string.google_play_not_found));
		}
	}

	public void OnDeny() {
		if(analytics != null) {
			analytics.sendEvent(CommonAnalyticsEvents.encouraging_friendly_app.fillLabel(friendlyPackage).fillValue(0L));
		}
	}

	/**
	 * Retorna um prefixo de recurso para determinado nome de pacote.
	 */
	private String getResPrefix(String packageName) {
		// Plain equals chain from package name to prefix. A package not listed gives "", so the
		// resource name becomes just the suffix.
		return packageName.equals(SellaraConstants.VIDEOS_FUNNY_WAPP_PACKAGE) ? VIDEOS_FUNNY_WAPP_RES_PREFIX
				: packageName.equals(SellaraConstants.SOUNDS_MEME_WAPP_PACKAGE) ? SOUNDS_MEME_WAPP_RES_PREFIX
						: packageName.equals(SellaraConstants.LOVE_MESSAGES_WAPP_PACKAGE) ? LOVE_MESSAGES_WAPP_RES_PREFIX
								: packageName.equals(SellaraConstants.IMAGE_MESSAGES_WAPP_PACKAGE) ? IMAGE_MESSAGES_WAPP_RES_PREFIX
										: packageName.equals(SellaraConstants.MESSAGES_WAPP_PACKAGE) ? MESSAGES_WAPP_RES_PREFIX
												: packageName.equals(SellaraConstants.EMOTICONS_WAPP_PACKAGE) ? EMOTICONS_WAPP_RES_PREFIX
														: packageName
																.equals(SellaraConstants.IMAGE_STICKING_WAPP_PACKAGE) ? IMAGE_STICKING_WAPP_RES_PREFIX
																: packageName
																		.equals(SellaraConstants.JOKE_WAPP_PACKAGE) ? JOKE_WAPP_RES_PREFIX
																		: packageName
																				.equals(SellaraConstants.QUOTES_WAPP_PACKAGE) ? QUOTES_WAPP_RES_PREFIX
																				: packageName
																						.equals(SellaraConstants.SMOKE_WAPP_PACKAGE) ? SMOKE_WAPP_RES_PREFIX
																						: packageName
																								.equals(SellaraConstants.SOUND_EFFECTS_WAPP_PACKAGE) ? SOUND_EFFECTS_WAPP_RES_PREFIX
																								: "";
	}

	/**
	 * No custom view for this encouraging.
	 */
	public View getCustomLayout() {
		return null;
	}

	// WhatsApp apps prefixes:
	public static final String VIDEOS_FUNNY_WAPP_RES_PREFIX = "videos_funny";
	public static final String MESSAGES_WAPP_RES_PREFIX = "messages";
	public static final String EMOTICONS_WAPP_RES_PREFIX = "emoticons";
	public static final String SOUNDS_MEME_WAPP_RES_PREFIX = "sounds_meme";
	public static final String IMAGE_MESSAGES_WAPP_RES_PREFIX = "image_messages";
	public static final String LOVE_MESSAGES_WAPP_RES_PREFIX = "love_messages";
	public static final String QUOTES_WAPP_RES_PREFIX = "quote";
	public static final String SOUND_EFFECTS_WAPP_RES_PREFIX = "sound_effects";
	public static final String JOKE_WAPP_RES_PREFIX = "joke";
	public static final String IMAGE_STICKING_WAPP_RES_PREFIX = "image_sticking";
	public static final String SMOKE_WAPP_RES_PREFIX = "smoke";
}
