/*
 * Binds a queue of Video objects to gallery cells that show a thumbnail, a "new" flag and a play
 * or repeat marker. Each holder stores its row position, which setPlaying and the background
 * thumbnail task use to look the video up again. The playing state is a single video id kept in
 * the adapter. fillVideoPlayingFlag compares each bound cell against that id, and setPlaying
 * changes it and redraws the two cells involved. Thumbnails start as a placeholder and are
 * replaced by bytes that an AsyncTask fetches through the application's videos list controller.
 */
package com.sellara.videosengracadoswhatsapptopbr.views.customs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.VideosFunnyShareApplication;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;
import com.sellara.videosengracadoswhatsapptopbr.utils.QueueUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

/**
 * Adapter for the shortcut gallery of videos, showing the thumbnails,
 * the "new" flag and which video is currently playing.
 */
public class VideosShortcutGalleryAdapter extends BaseAdapter {

	/**
	 * Insertion order defines positions; addAll skips any video the queue already contains.
	 */
	private LinkedBlockingQueue<Video> entries = new LinkedBlockingQueue<Video>();
	private LayoutInflater inflater;
	
	private Context myContext;
	/**
	 * Id of the video drawn with the repeat marker; null means none.
	 */
	private String videoPlayingId;
	
	/**
	 * Starts with no entries, so cells appear only after addAll.
	 */
	public VideosShortcutGalleryAdapter(Context context, String playingVideoId){
		this.myContext = context;
		this.inflater = LayoutInflater.from(context);
		this.videoPlayingId = playingVideoId;
	}
	
	public VideosShortcutGalleryAdapter(Context context, LinkedBlockingQueue<Video> entries, String playingVideoId) {
		this(context, playingVideoId);
		this.addAll(entries);
	}
	
	/**
	 * A null queue is ignored, and no change notification is sent here.
	 */
	public void addAll(LinkedBlockingQueue<Video> newEntries){
		if(newEntries != null){
			for(Video video : newEntries){
				if(!this.entries.contains(video)){
					this.entries.add(video);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id.
		return pos;
	}

	@Override
	public Object getItem(int pos) {
		// Positional lookup goes through QueueUtil, since the queue has no index access.
		return QueueUtil.get(this.entries,pos);
	}
	
	public int indexOf(Video video){
		return QueueUtil.indexOf(this.entries, video);
	}
	
	private View initializeConvertView(int position, ViewGroup parent){
		// Initialize the inflater for the layout item.
        View convertView = inflater.inflate(R.layout.shortcut_item_video, parent, false);

        // Store the existing and necessary views on hold.
        VideoBoxViewHolder viewHolder = new VideoBoxViewHolder(
                                    (ImageView) convertView.findViewById(R.id.video_thumbnail),
                                    (ImageView) convertView.findViewById(R.id.video_play),
                                    (ImageView) convertView.findViewById(R.id.video_flag_new));
        
        // getView, hideVideoNewFlag and setPlaying read this holder back from the tag.
        convertView.setTag(viewHolder);
        return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Video video = (Video) getItem(position);
        
        // Initialize view elements.
        View resultConvertView = convertView;
        // Inflates a new cell with a fresh holder only when no recycled view is given.
        if(resultConvertView == null){
        	resultConvertView = initializeConvertView(position, parent);
        }
        
        // Get all the views elements to be filled.
        VideoBoxViewHolder viewHolder = (VideoBoxViewHolder) resultConvertView.getTag();
        // Stored on every bind, because a recycled view may now sit at another position;
        // setPlaying and the thumbnail task rely on it.
        viewHolder.position = position;
        
        // Fill the views with the values respectively.
        fillVideoPlayingFlag(video, viewHolder);
        fillVideoNewFlag(video, viewHolder);
        // The ids are compared by reference. A fresh holder's null id makes its first bind load
        // the thumbnail unless getVideoId() returns null.
        if(video.getVideoId() != viewHolder.videoId){
            viewHolder.videoId = video.getVideoId();
            
            // Fill the image only if there is a different ID.
            fillVideoThumbnail(video, viewHolder);
        }

        return resultConvertView;
    }
	
	private void fillVideoPlayingFlag(Video video, VideoBoxViewHolder viewHolder){
		// When nothing is playing the null check keeps every cell on the play marker; a matching
		// id gets the repeat marker.
		if(this.videoPlayingId != null && video.getVideoId().equals(this.videoPlayingId)){
        	viewHolder.videoPlay.setBackgroundResource(R.drawable.repeat_button_custom);
		}else{
        	viewHolder.videoPlay.setBackgroundResource(R.drawable.play_button_custom);
		}
	}
	
	private void fillVideoNewFlag(Video video, VideoBoxViewHolder viewHolder){
	    // The application context must be a VideosFunnyShareApplication, whose controller decides
	    // whether the video counts as new.
	    VideosFunnyShareApplication application = (VideosFunnyShareApplication) myContext.getApplicationContext();
	    if(application.getVideosListController().isNewVideo(video)){
	    	viewHolder.videoFlagNew.setVisibility(View.VISIBLE);
	    }else{
	    	viewHolder.videoFlagNew.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Hide the "new" flag at the specified video view.
	 */
	public void hideVideoNewFlag(View videoView){
		VideoBoxViewHolder holder = (VideoBoxViewHolder) videoView.getTag();
		holder.videoFlagNew.setVisibility(View.GONE);
	}
	
	/**
	 * Marks the given video as playing and refreshes the flag
	 * of the video that was playing before.
	 */
	public void setPlaying(View videoToPlayView, View videoToStopView) {
		// Both views must come from this adapter and must already be bound, because their holder
		// positions locate the videos.
		VideoBoxViewHolder viewHolder = (VideoBoxViewHolder) videoToPlayView.getTag();
		Video video = (Video) getItem(viewHolder.position);
		// Apart from the two views passed in, cells pick up the new id only when getView binds
		// them again.
		this.videoPlayingId = video.getVideoId();
		fillVideoPlayingFlag(video, viewHolder);
		// Skipped when there is no previous view, or when it is the same view that was just
		// redrawn.
		if(videoToStopView != null && !videoToPlayView.equals(videoToStopView)){
			VideoBoxViewHolder viewHolderToStop = (VideoBoxViewHolder) videoToStopView.getTag();
			Video videoToStop = (Video) getItem(viewHolderToStop.position);
			fillVideoPlayingFlag(videoToStop, viewHolderToStop);
		}
	}
	
	// ----- ASYNC OPERATIONS ----- //

	private void fillVideoThumbnail(Video video, VideoBoxViewHolder viewHolder){
        // Recycles only a bitmap this adapter decoded. This must happen before setImageResource,
        // because the bitmap is found through the view's current drawable.
        if(!viewHolder.isThumbByResource){
        	recycleImageBitmap(viewHolder.videoThumb);
        }
        
        viewHolder.videoThumb.setImageResource(R.drawable.no_thumb);
        // Marks the placeholder so the next rebind does not recycle it.
        viewHolder.isThumbByResource = true;
        
        // Load the thumbnail image asynchronously.
        asyncThumbnailLoading(viewHolder);
	}
	
	private void asyncThumbnailLoading(VideoBoxViewHolder viewHolder){
		// A rejected task is only logged, and the cell keeps the placeholder.
		try{
			new ThumbnailLoadingTask().execute(viewHolder);
		}catch(RejectedExecutionException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the thumbnail bytes off the main thread; onPostExecute then applies them on the main
	 * thread.
	 */
	private class ThumbnailLoadingTask extends AsyncTask<VideoBoxViewHolder, Void, byte[]>{
		
		private VideoBoxViewHolder viewHolder;

		@Override
		protected byte[] doInBackground(VideoBoxViewHolder... params) {
			this.viewHolder = params[0];
			
			// Uses the holder's position as it stands when the task runs.
			Video video = (Video) getItem(this.viewHolder.position);
			return ((VideosFunnyShareApplication) myContext.getApplicationContext())
					.getVideosListController().getVideoThumbnailFromDB(video);
		}
		
		@Override
        protected void onPostExecute(byte[] thumbnail) {
			// Null bytes, or bytes that do not decode, leave the placeholder in place.
			Bitmap bitmap = thumbnail != null ? BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length) : null;
			if(bitmap != null){
				viewHolder.videoThumb.setImageBitmap(bitmap);
				// The decoded bitmap now counts as the adapter's own and is recycled on the next
				// rebind.
				viewHolder.isThumbByResource = false;
			}
		}
	}
	
	/**
	 * Recycles only BitmapDrawable content; other drawables are left as they are.
	 */
	private void recycleImageBitmap(ImageView videoThumb){
		Drawable drawable = videoThumb.getDrawable();
		if(drawable instanceof BitmapDrawable){
		    BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
		    Bitmap bitmap = bitmapDrawable.getBitmap();
		    bitmap.recycle();
		}
	}
	
	// ----- VIEW HOLDER CLASS ----- //

	private static class VideoBoxViewHolder {

		public final ImageView videoThumb;
		public final ImageView videoPlay;
		public final ImageView videoFlagNew;
		/**
		 * Id of the video whose thumbnail the cell shows; null until the first bind.
		 */
		public String videoId;
		/**
		 * False only while the thumbnail holds a bitmap decoded by this adapter.
		 */
		public boolean isThumbByResource = true;
		/**
		 * Position from the latest getView call for this view.
		 */
		public int position;

		public VideoBoxViewHolder(ImageView videoThumb, ImageView videoPlay, ImageView videoFlagNew) {
			this.videoThumb = videoThumb;
			this.videoPlay = videoPlay;
			this.videoFlagNew = videoFlagNew;
		}
	}
}
