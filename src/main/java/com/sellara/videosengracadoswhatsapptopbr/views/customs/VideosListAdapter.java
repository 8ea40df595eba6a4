/*
 * Binds a queue of Video objects to list rows, each with a title, a thumbnail sized from a
 * computed column width, a "new" flag, and play and share buttons. Rows are inflated once and then
 * recycled. On every call, getView re-applies the flag, the button sizes and the position tags,
 * but reloads the title and thumbnail only when the row switches to another video. A thumbnail
 * starts as a placeholder and is replaced in an AsyncTask by bytes fetched through the
 * application's videos list controller. That task, like the button clicks, finds its video through
 * the position stored in the play button's tag, and clicks go to the registered
 * OnActionsVideoListener.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.sellara.standardlibrary.util.ScreenUtil;

import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.VideosFunnyShareApplication;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;
import com.sellara.videosengracadoswhatsapptopbr.utils.QueueUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

public class VideosListAdapter extends BaseAdapter {

	/**
	 * Backing store: insertion order defines row positions, and addAll skips any video the queue's
	 * contains check already finds.
	 */
	private LinkedBlockingQueue<Video> entries = new LinkedBlockingQueue<Video>();
	/**
	 * Read only when a row is first inflated, so it picks the share icon only for rows created
	 * after it is set.
	 */
	private boolean isWappIcon;
	/**
	 * May stay null, in which case button clicks do nothing.
	 */
	private OnActionsVideoListener actionsVideoListener;
	
	private LayoutInflater inflater;
	private Context myContext;
	/**
	 * Shared by every row's thumbnail and used as the base for both button sizes; defineParams
	 * replaces it.
	 */
	private RelativeLayout.LayoutParams thumbParams;
	
	/**
	 * The given queue is copied entry by entry into the adapter's own queue, so videos added to it
	 * later appear only after another addAll call.
	 */
	public VideosListAdapter(Context context, LinkedBlockingQueue<Video> newEntries){
		this.myContext = context;
		this.inflater = LayoutInflater.from(context);
		this.addAll(newEntries);
		this.defineParams(context);
	}
	
	/**
	 * Appends, in the given order, each video not already present; a null queue is ignored, and no
	 * change notification is sent here.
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
	
	public void setIsWappIcon(boolean isWappIcon){
		this.isWappIcon = isWappIcon;
	}
	
	public void setActionsVideoListener(OnActionsVideoListener listener){
		this.actionsVideoListener = listener;
	}
	
	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public Object getItem(int pos) {
		return QueueUtil.get(this.entries,pos);
	}
	
	public int indexOf(Video video){
		return QueueUtil.indexOf(this.entries, video);
	}
	
	/**
	 * Height is 56% of the column width, truncated: a width of 343 gives a height of 192.
	 */
	private void defineParams(Context context){
		// Define the size of the video thumbnail.
		int width = getColumnWidth(context);
		int height = (int) (width * 0.56);
		this.thumbParams = new RelativeLayout.LayoutParams(width, height);
	}
	
	/**
	 * Recomputes the thumbnail size and invalidates the list, so every row is rebuilt with the new
	 * size.
	 */
	public void updateLayout(Context context){
		defineParams(context);
		
		// Ask to refresh the entire list.
		this.notifyDataSetInvalidated();
	}
	
	/**
	 * Fits as many columns of the minimum width plus spacing as the display width allows. It then
	 * splits the width left after two outer spaces evenly and subtracts one space per column.
	 * Example with width 1080, minimum 300 and space 10: 1080/310 gives 3 columns, (1080-20)/3
	 * gives 353, and minus 10 gives 343.
	 */
	public static int getColumnWidth(Context context){
		int width = ScreenUtil.getDisplaytWidth(context);
		int minColumnWidth = (int) ScreenUtil.toDip(context, context.getResources().getDimension(R.dimen.min_width_item_video));
		int horizontalSpace = (int) ScreenUtil.toDip(context, context.getResources().getDimension(R.dimen.padding_item_video));
        int qtdColumns = width / (minColumnWidth + horizontalSpace);
        return ((width - 2*horizontalSpace) / qtdColumns) - horizontalSpace;
	}
	
	/**
	 * The view must be one created by this adapter, since its tag is cast to the holder.
	 */
	public void hideVideoNewFlag(View videoView){
		VideoBoxViewHolder holder = (VideoBoxViewHolder) videoView.getTag();
		holder.videoFlagNew.setVisibility(View.GONE);
	}
	
	/**
	 * position is only passed along; the listeners read the row's position from the button tags
	 * when clicked.
	 */
	private View initializeConvertView(int position, ViewGroup parent){
		// Initialize the inflater for the layout item.
        View convertView = inflater.inflate(R.layout.item_video, parent, false);

        // Store the existing and necessary views on hold.
        VideoBoxViewHolder viewHolder = new VideoBoxViewHolder(
        							(TextView) convertView.findViewById(R.id.video_title),
                                    (ImageView) convertView.findViewById(R.id.video_thumbnail),
                                    (ImageButton) convertView.findViewById(R.id.video_share),
                                    (ImageButton) convertView.findViewById(R.id.video_play),
                                    (ImageView) convertView.findViewById(R.id.video_flag_new));
        // Attached once per inflated view. Because getView rewrites the button tags on every bind,
        // a click on a recycled row reaches the video it currently shows.
        this.setPermanentListeners(position, viewHolder);
        
        // Set the WhatsApp or the generic share icon.
        if(this.isWappIcon){
        	viewHolder.shareButton.setImageResource(R.drawable.wapp_button_custom);
        }else{
        	viewHolder.shareButton.setImageResource(R.drawable.share_button_custom);
        }
        
        // getView, hideVideoNewFlag and the thumbnail task all read this holder back from the tag.
        convertView.setTag(viewHolder);
        return convertView;
	}
	
	private void setPermanentListeners(int position, VideoBoxViewHolder viewHolder){
		// Create share action.
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(actionsVideoListener != null){
					// The tag holds the position written by fillVideoShareButton.
					actionsVideoListener.onVideoShare((Video) getItem((Integer) v.getTag()));
				}
			}
		});
        
        // Create play action.
        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(actionsVideoListener != null){
					actionsVideoListener.onVideoPlay((Video) getItem((Integer) v.getTag()));
				}
			}
		});
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Video video = (Video) getItem(position);
        
        // Initialize view elements.
        View resultConvertView = convertView;
        // A null convertView means there is no recycled row, so a new one with a fresh holder is
        // inflated.
        if(resultConvertView == null){
        	resultConvertView = initializeConvertView(position, parent);
        }
        
        // Get all the views elements to be filled.
        VideoBoxViewHolder viewHolder = (VideoBoxViewHolder) resultConvertView.getTag();
        
        // Fill the views with the values respectively.
        fillVideoNewFlag(video, viewHolder);
        // Buttons and their position tags are refreshed on every bind, because a recycled row may
        // now stand at a different position.
        fillVideoShareButton(position, viewHolder);
        fillVideoPlayButton(position, viewHolder);
        // Re-applied on every bind so rows take the current size after updateLayout.
        viewHolder.videoThumb.setLayoutParams(thumbParams);
        // The ids are compared by reference with !=. A fresh holder has a null videoId, so its
        // first bind loads title and thumbnail unless getVideoId() returns null.
        if(video.getVideoId() != viewHolder.videoId){
            viewHolder.videoId = video.getVideoId();
            
            // Fill the texts and the image only if there is a different ID.
            fillVideoTitle(video, viewHolder);
            fillVideoThumbnail(video, viewHolder);
        }

        return resultConvertView;
    }
	
	private void fillVideoTitle(Video video, VideoBoxViewHolder viewHolder){
		// A non-null, non-empty note is shown instead of the title.
		if(video.getNote() == null || video.getNote().equals("")){
    		viewHolder.videoTitle.setText(video.getTitle());
    	}else{
    		viewHolder.videoTitle.setText(video.getNote());
    	}
	}
	
	private void fillVideoShareButton(int position, VideoBoxViewHolder viewHolder){
        // Share takes the right 30% of the thumbnail width and play the left 70%, both at full
        // thumbnail height, so together they cover it. A 343-wide thumbnail gives 102 and 240
        // after truncation.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) (thumbParams.width * 0.3), thumbParams.height);
        buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.video_thumbnail);
        viewHolder.shareButton.setLayoutParams(buttonParams);
        // Read back by the share click handler.
        viewHolder.shareButton.setTag(position);
	}
	
	private void fillVideoPlayButton(int position, VideoBoxViewHolder viewHolder){
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) (thumbParams.width * 0.7), thumbParams.height);
        buttonParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.video_thumbnail);
        viewHolder.playButton.setLayoutParams(buttonParams);
        // Read back by the play click handler and by ThumbnailLoadingTask to find the row's video.
        viewHolder.playButton.setTag(position);
	}
	
	private void fillVideoNewFlag(Video video, VideoBoxViewHolder viewHolder){
	    // The application context must be a VideosFunnyShareApplication, whose controller decides
	    // whether the video is new.
	    VideosFunnyShareApplication application = (VideosFunnyShareApplication) myContext.getApplicationContext();
	    // Both branches set the visibility, because a recycled row may still show the previous
	    // video's flag.
	    if(application.getVideosListController().isNewVideo(video)){
	    	viewHolder.videoFlagNew.setVisibility(View.VISIBLE);
	    }else{
	    	viewHolder.videoFlagNew.setVisibility(View.GONE);
	    }
	}
	
	// ----- ASYNC OPERATIONS ----- //

	private void fillVideoThumbnail(Video video, VideoBoxViewHolder viewHolder){
        // Only a bitmap decoded by this adapter is recycled. This must happen before
        // setImageResource, because recycleImageBitmap finds the bitmap through the view's current
        // drawable.
        if(!viewHolder.isThumbByResource){
        	recycleImageBitmap(viewHolder.videoThumb);
        }
        
        viewHolder.videoThumb.setImageResource(R.drawable.no_thumb);
        // Marks the placeholder so the next rebind does not try to recycle it.
        viewHolder.isThumbByResource = true;
        
        // Load the thumbnail image asynchronously.
        asyncThumbnailLoading(viewHolder);
	}
	
	private void asyncThumbnailLoading(VideoBoxViewHolder viewHolder){
		// If the AsyncTask executor rejects the task, the trace is printed and the row keeps the
		// placeholder.
		try{
			new ThumbnailLoadingTask().execute(viewHolder);
		}catch(RejectedExecutionException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the thumbnail bytes off the main thread, then decodes and applies them on the main
	 * thread in onPostExecute.
	 */
	private class ThumbnailLoadingTask extends AsyncTask<VideoBoxViewHolder, Void, byte[]>{
		
		/**
		 * Kept from doInBackground so that onPostExecute reaches the same row.
		 */
		private VideoBoxViewHolder viewHolder;

		@Override
		protected byte[] doInBackground(VideoBoxViewHolder... params) {
			this.viewHolder = params[0];
			
			// The video is resolved from the play button tag when the task runs, so it follows
			// whatever position is bound at that moment.
			Video video = (Video) getItem((Integer) this.viewHolder.playButton.getTag());
			return ((VideosFunnyShareApplication) myContext.getApplicationContext())
					.getVideosListController().getVideoThumbnailFromDB(video);
		}
		
		@Override
        protected void onPostExecute(byte[] thumbnail) {
			// Null bytes, bytes that do not decode, and any exception or OutOfMemoryError during
			// decoding all leave the placeholder.
			if(thumbnail != null){
				try{
					Bitmap bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
					if(bitmap != null){
						viewHolder.videoThumb.setImageBitmap(bitmap);
						// Marks the bitmap as decoded by the adapter, so a later rebind recycles
						// it.
						viewHolder.isThumbByResource = false;
					}
				}catch(Exception | OutOfMemoryError outOfMemory){
					outOfMemory.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Only BitmapDrawable content is recycled; other drawables are left as they are.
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

		public final TextView videoTitle;
		public final ImageView videoThumb;
		public final ImageButton shareButton;
		public final ImageButton playButton;
		public final ImageView videoFlagNew;
		/**
		 * Id of the video whose title and thumbnail the row shows; null until the first bind.
		 */
		public String videoId;
		/**
		 * False only while the thumbnail holds a bitmap decoded by this adapter, which
		 * fillVideoThumbnail may then recycle.
		 */
		public boolean isThumbByResource = true;

		public VideoBoxViewHolder(TextView videoTitle, ImageView videoThumb, ImageButton shareButton, ImageButton playButton, ImageView videoFlagNew) {
			this.videoTitle = videoTitle;
			this.videoThumb = videoThumb;
			this.shareButton = shareButton;
			this.playButton = playButton;
			this.videoFlagNew = videoFlagNew;
		}
	}
}
