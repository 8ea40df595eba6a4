package br.com.sellara.standardlibrary.models.encouragings;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A dialog that encourages the user to do something once the shared count reaches its threshold.
 */
public interface IEncouraging {
	String getTitle();

	String getMessage();

	Drawable getIcon();

	int getHeaderColor();

	int getCountThreshold();

	String getPositiveButtonName();

	String getNegativeButtonName();

	String getCallAction();

	void OnAccept();

	void OnDeny();

	/**
	 * Extra view shown in the dialog, or null.
	 */
	View getCustomLayout();
}
