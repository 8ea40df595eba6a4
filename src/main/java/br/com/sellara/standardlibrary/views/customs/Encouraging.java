/*
 * Keeps a list of encouragements with at most one per class, and a single launch counter in the
 * "app_rater" preferences that all of them share. increment raises the counter and checks every
 * encouragement: each one whose threshold is reached and whose don't-show flag is unset gets its
 * dialog. Either dialog button sets that class's flag, which stops later automatic dialogs.
 * showEncouragementDialog ignores the flag.
 */
package br.com.sellara.standardlibrary.views.customs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import br.com.sellara.standardlibrary.models.encouragings.IEncouraging;
import br.com.sellara.standardlibrary.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class Encouraging {

    private static final String PREF_NAME_APP_RATER = "app_rater";
    private static final String PREF_LAUNCH_COUNT = "count";
    private static final String PREF_DONT_SHOW_AGAIN = "don_show_again";

    /**
     * Holds at most one instance per class. Entries are checked in insertion order.
     */
    private List<IEncouraging> iEncouragings = new ArrayList<IEncouraging>();

    private SharedPreferences.Editor openEditor(Context context) {
        return context.getSharedPreferences(PREF_NAME_APP_RATER, Context.MODE_PRIVATE).edit();
    }

    private String getPrefDontShowAgainName(IEncouraging iEncouraging) {
        String className = String.valueOf(iEncouraging.getClass());

        // The key is built from String.valueOf(Class), which carries a "class " prefix and the
        // full name, for example "don_show_again_class a.b.RateEncouraging". Renaming or moving
        // the class therefore resets the flag.
        return PREF_DONT_SHOW_AGAIN + "_" + className;
    }

    private long getCount(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREF_NAME_APP_RATER, Context.MODE_PRIVATE);
        return prefs.getLong(Encouraging.PREF_LAUNCH_COUNT, 0);
    }

    private void putCount(Context context, long count) {
        SharedPreferences.Editor editor = openEditor(context);

        editor.putLong(Encouraging.PREF_LAUNCH_COUNT, count);
        editor.commit();
    }

    /**
     * The counter is saved before verify, so the check sees the new value. Example: stored 4 plus
     * 1 gives 5, which triggers every encouragement with a threshold of 5 or less that has not
     * been answered.
     */
    public void increment(Context context, int increment) {
        final long count = getCount(context) + increment;
        putCount(context, count);
        verify(context);
    }

    public void increment(Context context) {
        increment(context, 1);
    }

    private boolean isDontShowAgain(Context context, IEncouraging iEncouraging) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREF_NAME_APP_RATER, Context.MODE_PRIVATE);
        return prefs.getBoolean(getPrefDontShowAgainName(iEncouraging), false);
    }

    private void putDontShowAgain(Context context, IEncouraging iEncouraging) {
        SharedPreferences.Editor editor = openEditor(context);
        editor.putBoolean(getPrefDontShowAgainName(iEncouraging), true);
        editor.commit();
    }

    public void verify(Context context) {
        for (IEncouraging ratingsElement : iEncouragings) {
            verify(context, ratingsElement);
        }
    }

    private void verify(Context context, IEncouraging iEncouraging) {
        long count = getCount(context);

        // The comparison is inclusive. With a threshold of 5, a count of 5 already shows the
        // dialog.
        if (count >= iEncouraging.getCountThreshold()) {
            if (!isDontShowAgain(context, iEncouraging)) {
                showEncouragementDialog(context, iEncouraging);
            }
        }
    }

    public void addEncouraging(Context context, IEncouraging iEncouraging) {
        // Only one encouraging of each type is kept
        for (IEncouraging ratingsElement : iEncouragings) {
            if (ratingsElement.getClass().equals(iEncouraging.getClass())) {
                // A duplicate class is ignored without any check, and the first instance stays.
                return;
            }
        }

        iEncouragings.add(iEncouraging);
        // A newly added encouragement is checked right away against the current count.
        verify(context, iEncouraging);
    }

    public void showEncouragementDialog(final Context context, final IEncouraging iEncouraging) {
        DialogInterface.OnClickListener clickPositiveButton = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The flag is saved before the callback, so a callback that triggers another check
                // will not show this dialog again.
                putDontShowAgain(context, iEncouraging);
                dialog.dismiss();
                iEncouraging.OnAccept();
            }
        };

        DialogInterface.OnClickListener clickNegativeButton = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                putDontShowAgain(context, iEncouraging);
                dialog.dismiss();
                iEncouraging.OnDeny();
            }
        };

        AlertDialogUtil.showEncouragingAlert(context, iEncouraging, clickPositiveButton, clickNegativeButton);
    }

}
