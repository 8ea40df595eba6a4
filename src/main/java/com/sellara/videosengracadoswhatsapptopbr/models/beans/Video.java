/*
 * Represents one playlist video as both an ORMLite table row and a shareable item. Annotated
 * fields are stored columns; textShare and removedFromYoutube live only in memory and are set from
 * code, and the share text starts as the short watch link. Identity follows videoId, which is also
 * unique in the table.
 */
package com.sellara.videosengracadoswhatsapptopbr.models.beans;

import br.com.sellara.standardlibrary.models.quick_sharing.QuickSharingData;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Video extends QuickSharingData implements Serializable{
	private static final long serialVersionUID = -3516613444707501095L;
	/**
	 * Names every stored column except the thumbnail byte array.
	 */
	public static final String selectableColumns[] = {"id","videoId","playlistPosition","title","note","thumbnailURL","etag"};
	/**
	 * The database generates it on insert; -1 marks a video not yet saved, which
	 * updateDBCachedVideos uses to choose insert over update.
	 */
	@DatabaseField(generatedId=true)
	private int id = -1;
	@DatabaseField(unique = true)
	private String videoId;
	@DatabaseField
	private int playlistPosition;
	@DatabaseField
	private String title;
	@DatabaseField
	private String note;
	@DatabaseField
	private String thumbnailURL;
	/**
	 * Image bytes are kept in the row itself, next to the URL they came from.
	 */
	@DatabaseField( dataType = DataType.BYTE_ARRAY)
	private byte[] thumbnail;
	@DatabaseField
	private String etag;
	private String textShare;
	private boolean removedFromYoutube = false;
	
	public Video() {
	}
	
	/**
	 * Share text is set last, once videoId is assigned, because the short link is built from it.
	 */
	public Video(String title, String note, String videoId, int position, String thumbnailURL, String etag) {
		super();
		this.title = title;
		this.note = note;
		this.videoId = videoId;
		this.thumbnailURL = thumbnailURL;
		this.etag = etag;
		this.playlistPosition = position;
		this.textShare = getSmallLink();
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public int getPlaylistPosition() {
		return playlistPosition;
	}
	public void setPlaylistPosition(int playlistPosition) {
		this.playlistPosition = playlistPosition;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getThumbnailURL() {
		return thumbnailURL;
	}
	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}
	public byte[] getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public String getEtag() {
		return etag;
	}
	public void setEtag(String etag) {
		this.etag = etag;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public String getLink(){
		return "http://" + getSmallLink();
	}
	
	public String getSmallLink(){
		return "youtube.com/watch?v="+ videoId;
	}
	
	public void setTextShare(String textShare) {
		this.textShare = textShare;
	}
	
	public String getTextShare() {
		return textShare;
	}
	
	public boolean isRemovedFromYoutube() {
		return removedFromYoutube;
	}

	public void setRemovedFromYoutube(boolean removedFromYoutube) {
		this.removedFromYoutube = removedFromYoutube;
	}

	/**
	 * Two videos are equal when their videoId matches, whatever their id; the contains and remove
	 * calls on the video queues depend on this. The hash code follows the videoId too.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Video && ((Video)o).getVideoId().equals(this.getVideoId());
	}

	@Override
	public int hashCode() {
		return videoId != null ? videoId.hashCode() : 0;
	}
	
	/**
	 * The shared payload is the share text, not the video object.
	 */
	@Override
	public Object getData() {
		return getTextShare();
	}
	/**
	 * Reports type 0 for every video.
	 */
	@Override
	public int getType() {
		return 0;
	}
	
	@Override
	public String toString() {
		return "Video{" +
				"removedFromYoutube=" + removedFromYoutube +
				", id=" + id +
				", videoId='" + videoId + '\'' +
				", playlistPosition=" + playlistPosition +
				", title='" + title + '\'' +
				", note='" + note + '\'' +
				", thumbnailURL='" + thumbnailURL + '\'' +
				", etag='" + etag + '\'' +
				", textShare='" + textShare + '\'' +
				'}';
	}

	@Override
	public String getAnalyticsEventCategoryPosfix() {
		return "video";
	}

	/**
	 * The analytics label is the raw videoId.
	 */
	@Override
	public String getAnalyticsEventLabel() {
		return videoId;
	}
}
