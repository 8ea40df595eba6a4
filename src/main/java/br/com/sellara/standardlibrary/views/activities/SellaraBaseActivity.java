/*
 * Base activity that gives each subclass analytics, an ad banner, encouragement dialogs, WhatsApp
 * detection and a shared options menu. onCreate takes the analytics object from the application,
 * then calls initializeEncouragins and then addListeners, so subclasses register encouragements
 * and listeners inside those hooks. Each onResume checks Google Play Services, resumes the ad,
 * refreshes hasWhatsapp and sets an analytics dimension from it. The options menu is built from a
 * default menu plus items gathered by addToOverflowMenu, so that method, unGroupOverflowMenu and
 * setOverflowMenuIcon have to run before onCreateOptionsMenu.
 */
package br.com.sellara.standardlibrary.views.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import br.com.sellara.standardlibrary.SellaraBaseApplication;
import br.com.sellara.standardlibrary.R;
import br.com.sellara.standardlibrary.models.analytics.Analytics;
import br.com.sellara.standardlibrary.models.analytics.CommonAnalyticsEvents;
import br.com.sellara.standardlibrary.models.encouragings.FriendlyAppEncouraging;
import br.com.sellara.standardlibrary.models.encouragings.RateEncouraging;
import br.com.sellara.standardlibrary.models.encouragings.ShareAppEncouraging;
import br.com.sellara.standardlibrary.models.quick_sharing.QuickSharing;
import br.com.sellara.standardlibrary.models.quick_sharing.QuickSharingData;
import br.com.sellara.standardlibrary.util.AlertDialogUtil;
import br.com.sellara.standardlibrary.util.PackageUtil;
import br.com.sellara.standardlibrary.util.StringUtil;
import br.com.sellara.standardlibrary.views.customs.Encouraging;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

/**
 * <h1>Base Activity for the library's projects</h1>
 *
 * This Activity uses a XML menu.
 */
public abstract class SellaraBaseActivity extends ActionBarActivity {

    /**
     * May be null, so every use below is guarded by a null check.
     */
    protected Analytics analytics;
    /**
     * Stays null until initializeAdsense finds the view, which is why the lifecycle methods check
     * it before pausing, resuming or destroying.
     */
    private AdView adView;

    /**
     * Set only by addRateEncouraging. onResume and the plus-button action both read it.
     */
    private RateEncouraging rateEncouraging;
    private IWappInstallationListener wappInstallationListener;
    /**
     * Last WhatsApp state that was seen. It starts false, so the first onResume notifies the
     * listener only when WhatsApp is installed.
     */
    private boolean hasWhatsapp = false;

    // Encoragings
    protected Encouraging encouraging = new Encouraging();

    // Overflow menu items icon
    private ArrayList<MenuItem> childMenuItems = new ArrayList<>();
    /**
     * Used only for the grouped "more" item. The ungrouped menu never reads it.
     */
    private int overflowMenuIcon = R.drawable.abc_ic_menu_moreoverflow_normal_holo_light;

    // If is necessary to ungroup the overflow menu.
    private boolean ungroupOverflowMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application class must extend SellaraBaseApplication, or this cast throws
        // ClassCastException.
        analytics = ((SellaraBaseApplication) getApplication()).getAnalytics();

        // Encouragements added here are checked at once, so their dialog can appear during
        // onCreate.
        initializeEncouragins();
        addListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (analytics != null) {
            // Runs on every start, not only the first one, so the screen is attached again each
            // time the activity becomes visible.
            analytics.attachScreenOnTracking(this);
        }
    }

    /**
     * Triggers when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // The ad is destroyed before super.onDestroy so it is released while the activity is still
        // valid.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Triggers when someone press the Home button or receive a phone call.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Triggers when the application is resumed from pause status.
     */
    @Override
    protected void onResume() {
        super.onResume();

        verifyGooglePlayServicesInstallation();

        if (adView != null) {
            adView.resume();
        }

        // Relies on addRateEncouraging having been called from initializeEncouragins, because
        // rateEncouraging is null otherwise.
        rateEncouraging.initializeGplusButton(this);

        verifyWhatsAppInstallation();

        // Runs after verifyWhatsAppInstallation so the dimension reflects the state just read.
        setupAnalyticsCustomTracks();
    }

    /**
     * Checks whether WhatsApp is installed and notifies the change, if it happens.
     */
    private void verifyWhatsAppInstallation() {
        boolean isWhatsAppInstalled = PackageUtil.isWhatsAppInstalled(this);
        // The listener fires only when the state changes between resumes, not on every resume.
        if (hasWhatsapp != isWhatsAppInstalled) {
            hasWhatsapp = isWhatsAppInstalled;

            if (wappInstallationListener != null) {
                wappInstallationListener.onChangeWappInstallationStatus(
                        isWhatsAppInstalled);
            }
        }
    }

    private void setupAnalyticsCustomTracks() {
        if (analytics != null) {

            // Reads the field, so the value comes from the check done just before in onResume.
            if (hasWhatsapp) {
                analytics.setDimension(CommonAnalyticsEvents.user_chat_type_dimension_index,
                        CommonAnalyticsEvents.whatsapp_user_dimension);
            } else {
                analytics.setDimension(CommonAnalyticsEvents.user_chat_type_dimension_index,
                        CommonAnalyticsEvents.others_chats_whatsapp_user_dimension);
            }
        }
    }

    /**
     * Verify if the Google Play Services is instaled and if it is missing,
     * needs to be updated or is disabled, prompt the user with a dialog.
     */
    private void verifyGooglePlayServicesInstallation() {
        int googleServicesAvailable =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Only these three codes show the dialog, with request code 1. Success and all other
        // results show nothing.
        switch (googleServicesAvailable) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
                GooglePlayServicesUtil.getErrorDialog(googleServicesAvailable,
                        this, 1).show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemSelected) {
        // True means the item was consumed. Ids that are not matched are passed to the superclass,
        // which decides the result.
        boolean result = true;
        int itemSelectedId = itemSelected.getItemId();

        if (itemSelectedId == R.id.action_like) {
            onLikeAction();
        } else if (itemSelectedId == R.id.action_share) {
            onShareAction();
        } else if (itemSelectedId == R.id.action_sellara_store) {
            onSellaraStore();
        } else if (itemSelectedId == R.id.action_about) {
            onAbout();
        } else if (itemSelectedId == R.id.action_plus_button) {
            onPlusButton();
        } else {
            result = super.onOptionsItemSelected(itemSelected);
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed on both down and up, so the base class never handles
        // it.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    return true; // block
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    return true; // block
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    protected void addRateEncouraging(int msgResId, int callActionResId,
                                      int positiveBtnResId, int negativeBtnResId, int countTriggerInPref) {
        // The field keeps this instance for the plus button and the rating button set up in
        // onResume.
        rateEncouraging =
                new RateEncouraging(this, msgResId, callActionResId,
                        positiveBtnResId, negativeBtnResId, countTriggerInPref);

        encouraging.addEncouraging(this, rateEncouraging);
    }

    protected void addFriendlyEncouraging(int typePkg, int countTriggerInPref) {
        encouraging.addEncouraging(this,
                new FriendlyAppEncouraging(this, typePkg, countTriggerInPref));
    }

    protected void addShareEncouraging(int iconResId, int titleResId, int msgResId, int callActionResId,
                                       int positiveBtnNameResId,
                                       int negativeBtnNameResId, int countTriggerInPref) {
        encouraging.addEncouraging(this,
                new ShareAppEncouraging(this, iconResId, titleResId, msgResId, callActionResId,
                        positiveBtnNameResId, negativeBtnNameResId, countTriggerInPref));
    }

    /**
     * This method will copy the content of a default inflated menu to a the
     * main menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Points either at the top-level menu or at the "more" submenu, depending on
        // unGroupOverflowMenu.
        Menu overflowMenu;

        if (ungroupOverflowMenu) {
            // unGroup
            getMenuInflater().inflate(R.menu.ungrouped_default_menu, menu);
            overflowMenu = menu; // Since we are ungrouping we can use the menu reference
        } else {
            // Default grouped menu
            getMenuInflater().inflate(R.menu.default_menu, menu);
            // default_menu must contain menu_group_more with a submenu, or the calls below fail on
            // null.
            MenuItem more = menu.findItem(R.id.menu_group_more);
            more.setIcon(overflowMenuIcon);
            overflowMenu = more.getSubMenu();
        }

        for (MenuItem newItem : childMenuItems) {
            // Only group, id, order and title are copied, so icons and other attributes of the
            // collected items are not carried over.
            overflowMenu.add(newItem.getGroupId(), newItem.getItemId(), newItem.getOrder(),
                    newItem.getTitle());
        }

        // Items are added before super is called, so the superclass sees the complete menu.
        return super.onCreateOptionsMenu(menu);
    }

    protected void unGroupOverflowMenu() {
        // Takes effect only on the next onCreateOptionsMenu.
        this.ungroupOverflowMenu = true;
    }

    protected void setOverflowMenuIcon(int newIconResId) {
        this.overflowMenuIcon = newIconResId;
    }

    /**
     * Stores an item taken from a separately inflated menu and removes it there. The stored
     * MenuItem is read again each time onCreateOptionsMenu runs.
     */
    protected void addToOverflowMenu(int newItemResId, Menu newItemInflatedMenu) {
        this.childMenuItems.add(newItemInflatedMenu.findItem(newItemResId));
        newItemInflatedMenu.removeItem(newItemResId);
    }

    /**
     * Open the developer's page in the Google Play Store
     */
    protected void onSellaraStore() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://play.google.com/store/apps/developer?id=SampleDeveloper")));

        // Sent after startActivity returns. If no app can open the link, the exception stops the
        // method before this line.
        if (analytics != null) {
            analytics.sendEvent(CommonAnalyticsEvents.visit_sellara_google_play_store);
        }
    }

    private void onPlusButton() {
        // Shows the rating dialog on demand, even if the user has answered it before.
        encouraging.showEncouragementDialog(this, rateEncouraging);
    }

    /**
     * Open the About Dialog
     */
    protected void onAbout() {
        AlertDialogUtil.showAboutAlert(this);
    }

    /**
     * Asks the user for an optional custom text and shares the app.
     */
    protected void onShareAction() {
        // The first listener shares the text typed in the dialog. The second shares with no custom
        // text.
        AlertDialogUtil.showShareAppConfirmAlert(this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int wich) {
                // Looks up the EditText inside the shown dialog, so the dialog layout must contain
                // share_app_dialog_edit.
                String shareText = ((EditText) ((AlertDialog) dialog)
                        .findViewById(R.id.share_app_dialog_edit)).getText().toString();
                shareApp(shareText);
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int wich) {
                shareApp(null);
                dialog.dismiss();
            }
        });
    }

    /**
     * Share the app
     * @param shareText custom text to share.
     */
    private void shareApp(String shareText) {
        Intent shareIntent = PackageUtil.buildShareAppIntent(this, shareText);
        startActivity(shareIntent);

        // The event category depends on the cached hasWhatsapp flag, not on the app the user
        // actually picks.
        if (hasWhatsapp) {
            if (analytics != null) {
                analytics.sendEvent(CommonAnalyticsEvents.share_app_whatsapp);
            }
        } else {
            if (analytics != null) {
                analytics.sendEvent(CommonAnalyticsEvents.share_app_others);
            }
        }
    }

    /**
     * Opens the developer's Facebook page (ACTION_VIEW), showing an alert if
     * no app can handle it.
     */
    protected void onLikeAction() {
        // If no activity can handle the link, startActivity throws, the event is skipped and an
        // alert is shown instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/sampledeveloperpage")));

            if (analytics != null) {
                analytics.sendEvent(CommonAnalyticsEvents.visit_facebook_page_direct);
            }
        } catch (ActivityNotFoundException e) {
            AlertDialogUtil.showBugAlert(this,
                    getString(R.string.web_browser_not_found));
        }
    }

    /**
     * Creates a new QuickSharing for each call and passes the activity's analytics object, which
     * may be null.
     */
    protected void shareData(int quickActionId, QuickSharingData quickSharingData) {
        QuickSharing quickSharing = new QuickSharing(this);
        quickSharing.shareData(quickActionId, quickSharingData, this.analytics);
    }

    protected void initializeAdsense(int adViewId, AdListener adListener, boolean test) {
        adView = (AdView) findViewById(adViewId);

        // Without the view or with Play Services unavailable, nothing is loaded, but adView keeps
        // the value found above.
        if (adView != null && GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) ==
                ConnectionResult.SUCCESS) {

            AdRequest adRequest;

            if (test) {
                String androidId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // In test mode the uppercase MD5 of ANDROID_ID is registered as the test device
                // id, so this device receives test ads.
                String deviceId = StringUtil.md5(androidId).toUpperCase();
                adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
            } else {
                adRequest = new AdRequest.Builder().build();
            }

            adView.loadAd(adRequest);

            if (adListener != null) {
                // The listener is attached after loadAd is called.
                adView.setAdListener(adListener);
            }
        }
    }

    protected void setAdsenseVisibility(int adViewId, int visibility) {
        // Looks the view up by id rather than using the adView field, so it works even when
        // initializeAdsense never ran. The id must exist, or setVisibility fails on null.
        View adView = findViewById(adViewId);
        adView.setVisibility(visibility);
    }

    protected void addWappInstallationListener(IWappInstallationListener wappInstallationListener) {
        // Holds one listener. A new call replaces the previous one.
        this.wappInstallationListener = wappInstallationListener;
    }

    /**
     * Called from onCreate after initializeEncouragins.
     */
    protected abstract void addListeners();

    /**
     * Called from onCreate before addListeners. This is where addRateEncouraging and the other add
     * methods belong.
     */
    protected abstract void initializeEncouragins();

}
