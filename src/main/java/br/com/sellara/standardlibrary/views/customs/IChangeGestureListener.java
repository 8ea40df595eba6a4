package br.com.sellara.standardlibrary.views.customs;

/**
 * Receives the horizontal swipes that GestureManager detects.
 */
public interface IChangeGestureListener {
	void onRightToLeftGesture();

	void onLeftToRightGesture();
}
