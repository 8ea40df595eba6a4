/*
 * Fetches a YouTube playlist's items through the YouTube Data API, using only an API key, and
 * turns them into Video objects with downloaded thumbnail bytes. importVideosInPlaylist pages
 * through the whole playlist and hands each converted page to a VideosImportListener.
 * updateVideosInPlaylist first lists every item's video id and etag, then checks the cached videos
 * against that list. Videos missing from the list become removal markers, videos with a changed
 * etag are fetched again, and list items that match no cached video are fetched as new videos. All
 * requests share one YouTube client built in the constructor, and every item request uses a
 * thumbnail size picked from the screen density.
 */
package com.sellara.videosengracadoswhatsapptopbr.models.bos.videosImport;

import android.content.Context;
import android.util.DisplayMetrics;

import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;
import com.sellara.videosengracadoswhatsapptopbr.utils.BitmapUtil;
import com.sellara.videosengracadoswhatsapptopbr.utils.QueueUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class VideosImportBO
{
	// Define a global instance of a Youtube object, which will be used to make
	// YouTube Data API requests.
	private YouTube youTube;
	/**
	 * The transport and JSON factory are field initializers, so they already exist when the
	 * constructor hands them to the builder.
	 */
	private HttpTransport transport = AndroidHttp.newCompatibleTransport();
	private JsonFactory jsonFactory = new GsonFactory();
	private Context context;
	private String youTubeApiKey;
	private String youtubeAppId = "videos-funny";
	/**
	 * Page size for the etag listing and the update request; the full import uses the caller's
	 * page size instead.
	 */
	private static final long MAX_RESULTS_PER_PAGE = 50;

	public VideosImportBO(Context context)
	{
		this.context = context;

		youTubeApiKey = context.getString(R.string.apikey_youtube);

		// The request initializer adds nothing, because each request carries the API key through
		// setKey. The system property youtube.api.rootUrl can redirect the root URL; otherwise the
		// library default is used.
		this.youTube = new YouTube.Builder(transport, jsonFactory, new HttpRequestInitializer()
		{
			@Override
			public void initialize(HttpRequest request) throws IOException
			{
			}
		}).setApplicationName(youtubeAppId).setRootUrl(System.getProperty("youtube.api.rootUrl", YouTube.DEFAULT_ROOT_URL)).build();
	}

	/**
	 * Asks for both the contentDetails and snippet parts; each builder then narrows the response
	 * with its own fields mask.
	 */
	private YouTube.PlaylistItems.List buildYouTubePlaylistItemRequestHeader() throws IOException
	{
		YouTube.PlaylistItems.List playlistItemRequest = this.youTube.playlistItems().list("contentDetails,snippet");
		playlistItemRequest.setKey(youTubeApiKey);
		return playlistItemRequest;
	}

	private YouTube.PlaylistItems.List buildYouTubePlaylistImportRequest(String playlistId) throws IOException
	{
		YouTube.PlaylistItems.List playlistItemRequest = this.buildYouTubePlaylistItemRequestHeader();
		playlistItemRequest.setPlaylistId(playlistId);

		// The mask keeps etag and videoId so that imported videos can be matched later during an
		// update, and keeps nextPageToken for paging.
		playlistItemRequest.setFields("items(contentDetails/videoId,contentDetails/note,etag,snippet/title,snippet/position,snippet/thumbnails/"
				+ getThumbParams() + "),nextPageToken,pageInfo");
		return playlistItemRequest;
	}

	private YouTube.PlaylistItems.List buildYouTubeVideoImportRequest(String playlistId, String videoId) throws IOException
	{
		YouTube.PlaylistItems.List playlistItemRequest = this.buildYouTubePlaylistItemRequestHeader();
		playlistItemRequest.setPlaylistId(playlistId);
		playlistItemRequest.setVideoId(videoId);
		playlistItemRequest.setFields("items(contentDetails/videoId,contentDetails/note,etag,snippet/title,snippet/position,snippet/thumbnails/"
				+ getThumbParams() + ")");
		return playlistItemRequest;
	}

	private YouTube.PlaylistItems.List buildYouTubePlaylistUpdateRequest(String playlistId, String videoId) throws IOException
	{
		YouTube.PlaylistItems.List playlistItemRequest = this.buildYouTubePlaylistItemRequestHeader();
		playlistItemRequest.setPlaylistId(playlistId);
		playlistItemRequest.setVideoId(videoId);
		playlistItemRequest.setMaxResults(MAX_RESULTS_PER_PAGE);
		// This mask leaves out videoId and etag, so updateVideoFromWeb and getVideoUpdate fill
		// both in afterwards.
		playlistItemRequest.setFields("items(contentDetails/note,snippet/title,snippet/position,snippet/thumbnails/"
				+ getThumbParams() + "),nextPageToken,pageInfo");
		return playlistItemRequest;
	}

	/**
	 * Returns null when the list call throws, and getPlaylistETag reads that as no etag.
	 */
	private YouTube.Playlists.List buildPlaylistEtagRequest(String playlistId)
	{
		YouTube.Playlists.List playlistsListRequest = null;
		try
		{
			playlistsListRequest = this.youTube.playlists().list("contentDetails,snippet");
		}
		catch (IOException e)
		{
			return null;
		}
		playlistsListRequest.setKey(youTubeApiKey);
		playlistsListRequest.setId(playlistId);

		playlistsListRequest.setFields("items/etag");
		return playlistsListRequest;
	}

	private YouTube.PlaylistItems.List buildVideosEtagsRequest(String playlistId) throws IOException
	{
		YouTube.PlaylistItems.List playlistItemRequest = this.buildYouTubePlaylistItemRequestHeader();
		playlistItemRequest.setPlaylistId(playlistId);
		playlistItemRequest.setMaxResults(MAX_RESULTS_PER_PAGE);
		// Asks only for each item's video id and etag, which is all the update comparison needs.
		playlistItemRequest.setFields("items(contentDetails/videoId,etag),nextPageToken,pageInfo");
		return playlistItemRequest;
	}

	/**
	 * Builds the Video from the item's fields, then fetches the thumbnail bytes through BitmapUtil
	 * only when a thumbnail URL was found.
	 */
	private Video extractVideo(PlaylistItem playlistItem)
	{
		Video video = new Video(extractTitle(playlistItem), extractNote(playlistItem), extractVideoId(playlistItem),
				extractPlaylistPosition(playlistItem), extractThumbnailURL(playlistItem), extractVideoEtag(playlistItem));

		if (video.getThumbnailURL() != null)
			video.setThumbnail(downloadThumnail(video.getThumbnailURL()));
		return video;
	}

	private String extractVideoEtag(PlaylistItem playlistItem)
	{
		return playlistItem.getEtag();
	}

	private String extractVideoId(PlaylistItem playlistItem)
	{
		return playlistItem.getContentDetails() != null ? playlistItem.getContentDetails().getVideoId() : null;
	}

	private int extractPlaylistPosition(PlaylistItem playlistItem)
	{
		// Snippet and position are read without null checks, so every fields mask whose items
		// reach extractVideo must include snippet/position.
		return playlistItem.getSnippet().getPosition().intValue();
	}

	private String extractNote(PlaylistItem playlistItem)
	{
		String note = null;
		if (playlistItem.getContentDetails() != null)
		{
			note = playlistItem.getContentDetails().getNote();
			if (note != null)
				note = note.trim();
		}
		return note;
	}

	private String extractTitle(PlaylistItem playlistItem)
	{
		String title = playlistItem.getSnippet().getTitle();
		if (title != null)
			title = title.trim();
		return title;
	}

	private String extractThumbnailURL(PlaylistItem playlistItem)
	{
		String thumbnailURL = null;
		ThumbnailDetails thumbnails = playlistItem.getSnippet().getThumbnails();
		if (thumbnails != null)
		{
			// The key must name the same size that getThumbParams put into the fields mask,
			// because only that size is present in the response.
			thumbnailURL = ((Thumbnail) thumbnails.get(getThumbParams())).getUrl();
		}

		return thumbnailURL;
	}

	// Higher-density screens use the larger thumbnail
	private String getThumbParams()
	{
		// Example: a 240 dpi screen is above the 160 dpi default and gets "medium"; a 160 dpi
		// screen gets "default".
		return context.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_DEFAULT ? "medium" : "default";
	}

	private byte[] downloadThumnail(String thumbnailURL)
	{
		return BitmapUtil.getImageBytesFromURL(thumbnailURL);
	}

	/**
	 * Returns the etag of the first playlist returned for the id, or null when the request can't
	 * be built, fails or returns no playlist.
	 */
	public String getPlaylistETag(String playlistId)
	{
		String etag = null;

		YouTube.Playlists.List playlistsListRequest = buildPlaylistEtagRequest(playlistId);
		if (playlistsListRequest != null)
		{
			PlaylistListResponse playlistItemResponse;
			try
			{
				playlistItemResponse = playlistsListRequest.execute();
			}
			catch (IOException e)
			{
				return null;
			}
			List<Playlist> playlists = playlistItemResponse.getItems();
			if (playlists != null && !playlists.isEmpty())
			{
				etag = playlists.get(0).getEtag();
			}
		}

		return etag;
	}

	/**
	 * Linear search that returns the first item whose video id equals videoId, not the etag string
	 * itself; returns null when the list is null or nothing matches.
	 */
	private PlaylistItem getVideoETag(String videoId, List<PlaylistItem> videos) throws IOException
	{
		if (videos != null)
		{
			for (PlaylistItem playlistItem : videos)
			{
				if (extractVideoId(playlistItem).equals(videoId))
					return playlistItem;
			}
		}

		return null;
	}

	/**
	 * Retrieves all of the items in the playlist specified by the playlist ID.
	 * 
	 * @param videosPlaylist
	 *            - String identifying the YouTube video playlist whose items
	 *            are being retrieved.
	 */
	private List<PlaylistItem> getVideosEtags(String videosPlaylist)
	{
		// Returns null when the request cannot be built or the listing fails, so that a partial
		// listing never flags the videos of the pages it missed as removed.
		List<PlaylistItem> videosEtags = new ArrayList<PlaylistItem>();
		int tryCount = 0;

		YouTube.PlaylistItems.List playlistItemRequest = null;
		try
		{
			playlistItemRequest = this.buildVideosEtagsRequest(videosPlaylist);
		}
		catch (IOException e)
		{
			return null;
		}
		if (playlistItemRequest != null)
		{
			String nextToken = "";
			do
			{
				playlistItemRequest.setPageToken(nextToken);

				PlaylistItemListResponse playlistItemResponse;
				try
				{
					// A null response leaves nextToken unchanged, so the same page is requested
					// again.
					playlistItemResponse = playlistItemRequest.execute();

					if (playlistItemResponse != null)
					{
						nextToken = playlistItemResponse.getNextPageToken();
						videosEtags.addAll(playlistItemResponse.getItems());
					}
				}
				catch (Exception e)
				{
					// tryCount is never reset between pages, so it counts failures across the
					// whole listing. The 12th failure gives up after up to 11 waits of 30 s.
					if (tryCount > 10)
					{
						return null;
					}
					else
					{
						try
						{
							// An interrupted sleep is only printed; the failure still counts and
							// the same page token is retried.
							Thread.sleep(30000);
						}
						catch (InterruptedException ie)
						{
							ie.printStackTrace();
						}
						tryCount++;
					}
				}
			} while (nextToken != null);
		}

		return videosEtags;
	}

	/**
	 * Returns false only when the request cannot be built. Failed pages are retried after 5 s with
	 * the same token. As in getVideosEtags, the 12th failure ends the import without its last
	 * block.
	 */
	public boolean importVideosInPlaylist(String playlistId, int maxVideosPerResult, VideosImportListener importListener)
	{
		int tryCount = 0;
		YouTube.PlaylistItems.List playlistItemRequest = null;
		try
		{
			playlistItemRequest = this.buildYouTubePlaylistImportRequest(playlistId);
			playlistItemRequest.setMaxResults(Long.valueOf(maxVideosPerResult));
		}
		catch (IOException e)
		{
			return false;
		}
		if (playlistItemRequest != null)
		{
			String nextToken = "";
			do
			{
				playlistItemRequest.setPageToken(nextToken);

				PlaylistItemListResponse playlistItemResponse = null;
				try 
				{
					playlistItemResponse = playlistItemRequest.execute();
					if (playlistItemResponse != null)
					{
						nextToken = playlistItemResponse.getNextPageToken();
						if (importListener != null)
							importListener.videosBlockLoadedFromWeb(getVideosFromYouTubeResult(playlistItemResponse.getItems()), nextToken == null);
					}
				}
				catch (Exception e) 
				{
					if (tryCount++ > 10)
						return true;
					try
					{
						Thread.sleep(5000);
					}
					catch (InterruptedException ie)
					{
						ie.printStackTrace();
					}
				}
			} while (nextToken != null);
		}

		return true;
	}

	private LinkedBlockingQueue<Video> getVideosFromYouTubeResult(List<PlaylistItem> resultPlaylistItems)
	{
		LinkedBlockingQueue<Video> pageVideos = new LinkedBlockingQueue<Video>();
		Video video;
		for (PlaylistItem playlistItem : resultPlaylistItems)
		{
			video = this.extractVideo(playlistItem);
			// Items whose thumbnail bytes are null are left out of the block, so a page can
			// deliver fewer videos than were requested.
			if (video.getThumbnail() != null)
				pageVideos.add(video);
		}

		return pageVideos;
	}

	/**
	 * Fetches one item by playlist and video id with the full import mask, reads only the first
	 * item of the first page, and returns null on any failure.
	 */
	private Video importVideoFromPlaylist(String videoId, String videosPlaylist)
	{
		YouTube.PlaylistItems.List playlistItemRequest = null;
		try
		{
			playlistItemRequest = this.buildYouTubeVideoImportRequest(videosPlaylist, videoId);
		}
		catch (IOException e)
		{
			return null;
		}
		if (playlistItemRequest != null)
		{
			try
			{
				PlaylistItemListResponse playlistItemResponse = playlistItemRequest.execute();

				if (playlistItemResponse != null && playlistItemResponse.getItems() != null && !playlistItemResponse.getItems().isEmpty())
				{
					return extractVideo(playlistItemResponse.getItems().get(0));
				}
			}
			catch (Exception e)
			{
				return null;	
			}

		}

		return null;
	}

	public LinkedBlockingQueue<Video> updateVideosInPlaylist(String videosPlaylist, LinkedBlockingQueue<Video> cachedVideos)
	{
		LinkedBlockingQueue<Video> updatedVideos = new LinkedBlockingQueue<Video>();
		
		List<PlaylistItem> videosEtags = getVideosEtags(videosPlaylist);
		
		// A null or empty listing leaves the result empty, so no cached video is marked removed
		// and nothing is added.
		if (videosEtags != null && !videosEtags.isEmpty())
		{
			int size = cachedVideos.size();
			// Cached videos are checked by index from 0 to the size taken above; an exception for
			// one of them is swallowed, and that video adds nothing to the result.
			for (int i = 0; i < size; i++)
			{
				try
				{
					Video oldVideo = QueueUtil.get(cachedVideos, i);
					Video updatedVideo = getVideoUpdate(videosPlaylist, videosEtags, oldVideo);
					if (updatedVideo != null)
						updatedVideos.add(updatedVideo);
				}
				catch (Exception e)
				{ 
					
				}
			}
			// Must run after the loop. getVideoUpdate removes every matched item from videosEtags,
			// so only items with no cached counterpart remain to be imported as new. Example:
			// cached videos a and b checked against listed items a and c leave only c here.
			updatedVideos.addAll(getNewVideosFromPlaylist(videosPlaylist, videosEtags));
		}

		return updatedVideos;
	}

	private List<Video> getNewVideosFromPlaylist(String videosPlaylist, List<PlaylistItem> videosEtags)
	{
		List<Video> newVideos = new ArrayList<Video>();
		for (PlaylistItem playlistNewItem : videosEtags)
		{
			Video newVideo = importVideoFromPlaylist(extractVideoId(playlistNewItem), videosPlaylist);
			if (newVideo != null)
				newVideos.add(newVideo);
		}

		return newVideos;
	}

	/**
	 * Returns a removal marker, a refreshed video, or null when nothing changed or the refetch
	 * found nothing.
	 */
	private Video getVideoUpdate(String videosPlaylist, List<PlaylistItem> videosEtags, Video oldVideo) throws IOException
	{
		PlaylistItem videoWebEtag = getVideoETag(oldVideo.getVideoId(), videosEtags);
		Video removedFromYoutubeVideo;
		// A video missing from the listing, or listed without an etag, becomes a marker Video that
		// holds only the cached id and the removed flag.
		if (videoWebEtag == null || extractVideoEtag(videoWebEtag) == null)
		{
			removedFromYoutubeVideo = new Video();
			removedFromYoutubeVideo.setId(oldVideo.getId());
			removedFromYoutubeVideo.setRemovedFromYoutube(true);
		}
		else
		{
			// Removing the match keeps it from being imported again as a new video.
			videosEtags.remove(videoWebEtag);
			// When the etag differs, the item is fetched again, and the result gets the cached id
			// and the listing's etag, because the update mask returns neither.
			if (!oldVideo.getEtag().equals(extractVideoEtag(videoWebEtag)))
			{
				removedFromYoutubeVideo = updateVideoFromWeb(videosPlaylist, oldVideo.getVideoId());
				if (removedFromYoutubeVideo != null)
				{
					removedFromYoutubeVideo.setEtag(extractVideoEtag(videoWebEtag));
					removedFromYoutubeVideo.setId(oldVideo.getId());
					return removedFromYoutubeVideo;
				}
			}
			
			return null;
		}
		
		return removedFromYoutubeVideo;
	}

	/**
	 * Filters by video id and walks the pages until one has items, then converts its first item.
	 * The video id is set from the argument because the update mask leaves it out. Request errors
	 * propagate as IOException.
	 */
	private Video updateVideoFromWeb(String playlistId, String videoId) throws IOException
	{
		YouTube.PlaylistItems.List playlistItemRequest = this.buildYouTubePlaylistUpdateRequest(playlistId, videoId);
		Video updatedVideo = null;
		if (playlistItemRequest != null)
		{
			String nextToken = "";
			do
			{
				playlistItemRequest.setPageToken(nextToken);

				PlaylistItemListResponse playlistItemListResponse = playlistItemRequest.execute();
				if (playlistItemListResponse == null)
					return null;

				List<PlaylistItem> videoUpdateResultItem = playlistItemListResponse.getItems();
				if (videoUpdateResultItem != null && !videoUpdateResultItem.isEmpty())
				{
					PlaylistItem playlistItem = videoUpdateResultItem.get(0);
					updatedVideo = extractVideo(playlistItem);
					updatedVideo.setVideoId(videoId);

					return updatedVideo;
				}

				nextToken = playlistItemListResponse.getNextPageToken();

			} while (nextToken != null);
		}

		return null;
	}
}
