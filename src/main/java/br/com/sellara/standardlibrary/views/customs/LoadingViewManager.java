package br.com.sellara.standardlibrary.views.customs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.sellara.standardlibrary.R;

public class LoadingViewManager {
	private View loadingView;
	private ViewGroup parent;
	private TextView textView;

	public LoadingViewManager(Context context, ViewGroup parent, int loadingMsgResId) {
		super();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against parent for layout params but not attached; show() attaches it.
		this.loadingView = inflater.inflate(R.layout.loading, parent, false);
		this.textView = (TextView) loadingView.findViewById(R.id.loading_text);
		this.textView.setText(loadingMsgResId);
		this.parent = parent;
	}

	/**
	 * Adds the loading view to the parent, if it is not there yet.
	 */
	public void show() {
		// Presence is checked by id across all descendants, so any other view with the same id in
		// parent also counts as present.
		if (parent.findViewById(loadingView.getId()) == null) {
			parent.addView(loadingView);
		}
	}

	/**
	 * Removes the loading view from the parent, if it is there.
	 */
	public void hide() {
		// Uses the same id lookup as show(), so hide() and show() stay symmetric.
		if (parent.findViewById(loadingView.getId()) != null) {
			parent.removeView(loadingView);
		}
	}

	public void setTextColor(int color) {
		((TextView) loadingView.findViewById(R.id.loading_text)).setTextColor(color);
	}

	public void setBackgroundColor(int color) {
		loadingView.setBackgroundColor(color);
	}
	
	/**
	 * Set a new displayed text
	 */
	public void setText(int loadingMsgResId) {
	  textView.setText(loadingMsgResId);
  }
}
