/*
 * Builds and shows the library's alert dialogs: a one-button message, an about box, a share prompt
 * around an inflated layout, and the encouraging dialog drawn from any IEncouraging. Every method
 * calls show() itself and returns a dialog that is already on screen, so the context must be able
 * to host a window. Clicks are handled by the listeners the caller passes; a null listener on an
 * OK button just lets that button dismiss the dialog.
 */
package br.com.sellara.standardlibrary.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.sellara.standardlibrary.R;
import br.com.sellara.standardlibrary.SellaraConstants;
import br.com.sellara.standardlibrary.models.encouragings.IEncouraging;

public class AlertDialogUtil {

  public static AlertDialog showBugAlert(Context context, String message) {
    return new AlertDialog.Builder(context).setMessage(message)
        .setPositiveButton(android.R.string.ok, null).show();
  }

  /**
   * App name and version, and the contact e-mail.
   */
  public static AlertDialog showAboutAlert(Context context) {
    // If the package lookup fails, the version stays empty and the title ends with the app label
    // followed by a space.
    String version = "";
    try {
      version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return new AlertDialog.Builder(context)
        .setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()) + " " + version)
        .setMessage(SellaraConstants.EMAIL).setPositiveButton(android.R.string.ok, null).show();
  }

  /**
   * Asks for an optional text to share the app with; the view holds share_app_dialog_edit.
   */
  public static AlertDialog showShareAppConfirmAlert(Context context,
      DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
    // Inflated without a parent view; the dialog becomes its parent once setView is applied.
    View view = LayoutInflater.from(context).inflate(R.layout.share_app_dialog, null);
    return new AlertDialog.Builder(context).setTitle(R.string.share_app_dialog_title).setView(view)
        .setPositiveButton(R.string.share_app_dialog_share, positive)
        .setNegativeButton(R.string.share_app_dialog_share_without_message, negative).show();
  }

  public static AlertDialog showEncouragingAlert(Context context, IEncouraging iEncouraging,
      DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
    // The header carries the title and icon over the encouraging's colour.
    TextView header = new TextView(context);
    // 16 dp converted to pixels and truncated: at density 1.5 this is 24 px, used on all four
    // sides and as the gap between the icon and the title.
    int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
    header.setPadding(padding, padding, padding, padding);
    header.setCompoundDrawablePadding(padding);
    header.setText(iEncouraging.getTitle());
    header.setTextColor(Color.WHITE);
    // setTextSize(float) takes scaled pixels, so the title follows the user's font size setting.
    header.setTextSize(20);
    header.setBackgroundColor(iEncouraging.getHeaderColor());
    header.setCompoundDrawablesWithIntrinsicBounds(iEncouraging.getIcon(), null, null, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(context).setCustomTitle(header)
        .setMessage(iEncouraging.getMessage() + "\n\n" + iEncouraging.getCallAction())
        .setPositiveButton(iEncouraging.getPositiveButtonName(), positive)
        .setNegativeButton(iEncouraging.getNegativeButtonName(), negative);

    View customLayout = iEncouraging.getCustomLayout();
    if (customLayout != null) {
      // The same layout is shown again by a later dialog, so it leaves the earlier one first.
      if (customLayout.getParent() != null) {
        ((ViewGroup) customLayout.getParent()).removeView(customLayout);
      }
      builder.setView(customLayout);
    }
    return builder.show();
  }
}
