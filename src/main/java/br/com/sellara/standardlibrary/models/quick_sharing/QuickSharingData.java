package br.com.sellara.standardlibrary.models.quick_sharing;

/**
 * Something that can be shared through QuickSharing.
 */
public abstract class QuickSharingData {

	/**
	 * The payload; its text is what is shared.
	 */
	public abstract Object getData();

	public abstract int getType();

	/**
	 * Appended to the share_ category of the sent event.
	 */
	public abstract String getAnalyticsEventCategoryPosfix();

	public abstract String getAnalyticsEventLabel();
}
