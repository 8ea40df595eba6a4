/*
 * Callback contract through which a video row reports taps on its play and share buttons.
 */
package com.sellara.videosengracadoswhatsapptopbr.views.customs;

import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;

public interface OnActionsVideoListener {
	public void onVideoPlay(Video video);
	public void onVideoShare(Video video);
}
