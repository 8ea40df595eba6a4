/*
 * Callback invoked after a quick-sharing item has shared its data.
 */
package br.com.sellara.standardlibrary.views.customs;

import android.view.View;

public interface QuickSharingViewListener {

  void onQuickSharingItemChoosed( int actionId, View anchor );
}
