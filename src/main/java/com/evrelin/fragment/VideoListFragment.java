/*
 * Shows a playlist's videos in a pull-to-refresh list, loading each page with two chained
 * requests. The first request fetches playlist items for their video ids and the next-page token.
 * The second fetches statistics and snippets for those ids, and the results are turned into Video
 * rows for the adapter. Pull offsets drive the header animation, and releasing far enough reloads
 * from the first page. Reaching the last row requests the page named by nextPageToken. The tag on
 * imgStars is shared state: 0 means idle and 1 means loading. performLoaderAnimation sets it to 1
 * and stopRefresh sets it back to 0.
 */
package com.evrelin.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.evrelin.MainActivity;
import com.evrelin.R;
import com.evrelin.adapter.YoutubeVideoAdapter;
import com.evrelin.model.OverScrollListView;
import com.evrelin.model.Video;
import com.evrelin.request.Gsons;
import com.evrelin.request.Youtube;
import com.evrelin.request.YoutubeInterface;
import com.evrelin.utilmng.Logs;
import com.evrelin.utilmng.UtilsMNG;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VideoListFragment extends Fragment implements OverScrollListView.OnPullReleaseListener, OverScrollListView.OnPullListener, AbsListView.OnScrollListener {
	private static final String	SNIPPET							= "snippet";
	private static final String	FIELDS							= "fields";
	private static final String	KEY								= "key";
	private static final String	ID								= "id";
	private static final String	PART							= "part";
	private static final String	RESOURCE_ID						= "resourceId";
	private static final String	VIDEO_ID						= "videoId";
	private static final String	THUMBNAILS						= "thumbnails";
	private static final String	TITLE							= "title";
	/**
	 * Dotted paths like this one are handed to Gsons.asString to reach nested values inside one
	 * item's JSON text.
	 */
	private static final String	PATH_TITLE						= SNIPPET + "." + TITLE;
	private static final String	MEDIUM							= "medium";
	private static final String	URL								= "url";
	private static final String	PATH_MEDIUM_THUMBNAIL_URL		= SNIPPET + "." + THUMBNAILS + "." + MEDIUM + "." + URL;
	private static final String	STANDARD						= "standard";
	private static final String	PUBLISHED_AT					= "publishedAt";
	private static final String	PATH_PUBLISHED_AT				= SNIPPET + "." + PUBLISHED_AT;
	private static final String	PATH_STANDARD_THUMBNAIL_URL		= SNIPPET + "." + THUMBNAILS + "." + STANDARD + "." + URL;
	private static final String	VIEW_COUNT						= "viewCount";
	private static final int	MAX_RESULTS_VALUE				= 50;
	private static final String	MAX_RESULTS						= "maxResults";
	private static final String	ITEMS							= "items";
	private static final String	PLAYLIST_ID						= "playlistId";
	private static final String	NEXT_PAGE_TOKEN					= "nextPageToken";
	private static final String	PAGE_TOKEN						= "pageToken";
	private static final String	STATISTICS						= "statistics";
	private static final String	PATH_VIEW_COUNT					= STATISTICS + "." + VIEW_COUNT;
	private static final String	PATH_VIDEO_ID_STATISTICS		= ID;
	private static final String	PATH_VIDEO_ID_CONTENT			= SNIPPET + "." + RESOURCE_ID + "." + VIDEO_ID;
	private static final String	PATH_ITEMS						= ITEMS;
	private static final String	PATH_NEXT_PAGE					= NEXT_PAGE_TOKEN;
	private static final String	CONTENT_PART_VALUE				= "snippet";
	private static final String	STATISTICS_PART_VALUE			= "statistics,snippet";
	/**
	 * Expands to items(snippet(resourceId)),nextPageToken, so the playlist response carries only
	 * each item's resource id and the page token.
	 */
	private static final String	CONTENT_FIELDS_VALUE			= ITEMS + "(" + SNIPPET + "(" + RESOURCE_ID + "))," + NEXT_PAGE_TOKEN;
	/**
	 * Expands to
	 * items(id,statistics(viewCount),snippet(publishedAt,title,thumbnails(medium,standard))),
	 * exactly the fields read into each Video.
	 */
	private static final String	STATISTICS_FIELDS_VALUE			= ITEMS + "(" + ID + "," + STATISTICS + "(" + VIEW_COUNT + ")," + SNIPPET + "(" + PUBLISHED_AT + "," + TITLE + "," + THUMBNAILS + "(" + MEDIUM + "," + STANDARD + ")))";
	private static final String	YOUTUBE_API_URL					= "https://www.googleapis.com/youtube/v3/";

	public static final String	YOUTUBE_API_KEY_DEV				= "YOUR_YOUTUBE_API_KEY_DEV";
	public static final String	YOUTUBE_PLAYLIST_ID_EVRELIN		= "UUtihF1ZtlYVzoaj_bKLQZ-Q";
	public static final String	YOUTUBE_API_KEY_PROD			= "YOUR_YOUTUBE_API_KEY_PROD";

	/**
	 * previousFirstVisibleItem detects that scrolling moved the top row. preLastListViewItem
	 * remembers the end position that already triggered a load, so one page is requested once.
	 */
	private int					previousFirstVisibleItem, preLastListViewItem;
	private ImageView			imgStars, imgCloudTail, imgUnicorn, imgStone;
	private OverScrollListView	listView;
	/**
	 * Null means no further page, which hides the reload row and disables load-more in onScroll.
	 */
	private String				nextPageToken;
	private String				mPlaylistId;
	private View				listHeader;
	private LinearLayout		llNoInternet;
	private YoutubeVideoAdapter	mYoutubeVideoAdapter;

	/**
	 * The id is stored under "playlistId" and read back in onResume, so it survives fragment
	 * re-creation.
	 */
	public static VideoListFragment newInstance(String playlistId) {
		VideoListFragment f = new VideoListFragment();
		Bundle b = new Bundle();
		b.putString("playlistId", playlistId);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
		imgUnicorn = (ImageView) rootView.findViewById(R.id.imgUnicorn);
		imgStone = (ImageView) rootView.findViewById(R.id.imgStone);
		imgCloudTail = (ImageView) rootView.findViewById(R.id.imgTail);
		imgStars = (ImageView) rootView.findViewById(R.id.imgStars);
		// Tag 0 marks the header as idle, which lets onPull animate.
		imgStars.setTag(0);
		listHeader = rootView.findViewById(R.id.list_header);
		listView = (OverScrollListView) rootView.findViewById(R.id.listViewVideos);
		listView.setOnPullListener(this);
		listView.setOnPullReleaseListener(this);
		listView.setOnScrollListener(this);
		llNoInternet = (LinearLayout) rootView.findViewById(R.id.llNoInternet);
		TextView txtNoInternet = (TextView) rootView.findViewById(R.id.txtNoInternet);
		// The cast requires the host activity to be MainActivity, which holds the shared font.
		txtNoInternet.setTypeface(((MainActivity) getActivity()).mediumFont);

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		((ImageView) getActivity().findViewById(R.id.imgTabBarItemVideos)).setImageDrawable(getResources().getDrawable(R.drawable.ic_videos_on));
		// The argument is read only once; after that mPlaylistId keeps its value.
		if (getArguments() != null && mPlaylistId == null) {

			mPlaylistId = getArguments().getString("playlistId");
		}

		// Data is fetched only while the list has no adapter, so resuming after a load keeps the
		// rows already shown.
		if (listView.getAdapter() == null) {

			if (UtilsMNG.isOnline(getActivity())) {
				performLoaderAnimation();
				updateContent(null);

			} else {
				showOffline();
			}

		}
	}

	void REQUEST_________________() {
	}

	/**
	 * A null token asks for the first page, and token == null is passed on as isRefresh. A failure
	 * therefore stops the header animation on a refresh, or hides the reload row on load-more.
	 */
	private void updateContent(final String token) {
		YoutubeInterface youtubeInterface = Youtube.getInstance();
		youtubeInterface.getVideoContents(mPlaylistId, YOUTUBE_API_KEY_DEV, String.valueOf(MAX_RESULTS_VALUE), CONTENT_PART_VALUE, CONTENT_FIELDS_VALUE, token, new Callback<JsonObject>() {

			@Override
			public void success(JsonObject t, Response response) {

				handleServerResponse(t, token == null);
			}

			@Override
			public void failure(RetrofitError e) {

				if (token == null) {
					stopRefresh();
				} else {
					stopAdapterLoading();
				}
				if (e != null) {
					if (e.getResponse() != null) {
						Logs.d("ContentErr[" + e.getResponse().getStatus() + "] : " + e.getResponse().getReason());
						Logs.d("Url:" + e.getResponse().getUrl());
					} else {
						Logs.d("getResponse is null");
					}
				} else {
					Logs.d("Update content: failed");
				}
			}
		});
	}

	/**
	 * videoIds is a comma-separated list built by handleServerResponse. isRefresh decides whether
	 * the adapter is replaced or appended to.
	 */
	private void updateStatistics(final String videoIds, final boolean isRefresh) {
		YoutubeInterface youtubeInterface = Youtube.getInstance();
		youtubeInterface.getVideoStatistics(YOUTUBE_API_KEY_DEV, String.valueOf(MAX_RESULTS_VALUE), STATISTICS_PART_VALUE, STATISTICS_FIELDS_VALUE, videoIds, new Callback<JsonObject>() {

			@Override
			public void success(JsonObject jsonObject, Response response) {
				Logs.d("StatUrl:" + response.getUrl());

				final ArrayList<Video> videoList;
				ArrayList items;
				String jsonResponse = jsonObject.toString();

				try {
					items = Gsons.asArrayList(jsonResponse, ITEMS);
				} catch (Exception e) {
					// No items field: the page has no video to show.
					items = new ArrayList();
					e.printStackTrace();
				}

				videoList = new ArrayList<Video>();

				for (int i = 0; i < items.size(); i++) {
					try {
						// Concatenating with "" turns each item back into JSON text for the path
						// lookup.
						String videoId = removeDoubleQuotes(Gsons.asString(items.get(i) + "", PATH_VIDEO_ID_STATISTICS));
						String publishedAt = removeDoubleQuotes(Gsons.asString(items.get(i) + "", PATH_PUBLISHED_AT));
						String title = Gsons.asString(items.get(i) + "", PATH_TITLE);
						String thumbnailMediumUrl = removeDoubleQuotes(Gsons.asString(items.get(i) + "", PATH_MEDIUM_THUMBNAIL_URL));
						String thumbnailStandardUrl = removeDoubleQuotes(Gsons.asString(items.get(i) + "", PATH_STANDARD_THUMBNAIL_URL));
						String viewCount = removeDoubleQuotes(Gsons.asString(items.get(i) + "", PATH_VIEW_COUNT));

						Video video = new Video(videoId, publishedAt, title, thumbnailMediumUrl, thumbnailStandardUrl, viewCount);
						// Keep the list sorted from newest to oldest
						if (videoList.size() > 0) {
							boolean added = false;
							for (Video v : videoList) {
								Logs.d(v.getTimemillis() + ":" + video.getTimemillis());
								if (v.getTimemillis() < video.getTimemillis()) {
									int index = videoList.indexOf(v);
									videoList.add(index, video);
									added = true;
									break;
								}
							}
							if (!added) {
								videoList.add(video);
							}
						} else {
							videoList.add(video);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				mYoutubeVideoAdapter = (YoutubeVideoAdapter) listView.getAdapter();

				// A refresh builds a new adapter and drops earlier pages, while load-more reuses
				// the current one. No adapter is made once the fragment has left its activity.
				if (mYoutubeVideoAdapter == null || isRefresh) {
					if (getActivity() != null) {
						mYoutubeVideoAdapter = new YoutubeVideoAdapter(getActivity());
						listView.setAdapter(mYoutubeVideoAdapter);
					}
				}
				if (mYoutubeVideoAdapter != null) {
					// The reload row stays visible only while another page is known to exist.
					mYoutubeVideoAdapter.setShowReloadRow(nextPageToken != null);
				}
				// Rows are handed to the adapter 300 ms later on the thread that created the
				// Handler.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mYoutubeVideoAdapter != null) {
							mYoutubeVideoAdapter.addVideo(videoList);
							mYoutubeVideoAdapter.notifyDataSetChanged();
						}
					}
				}, 300);

				listView.invalidateViews();
				if (isRefresh) {
					stopRefresh();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (isRefresh) {
					stopRefresh();
				} else {
					stopAdapterLoading();
				}
				Logs.d("StatErr : " + error);
			}
		});
	}

	/**
	 * The token is reset before parsing, so a last page without nextPageToken ends load-more. For
	 * example, ids "a" and "b" become "a","b", with quotes and a trailing comma. The last
	 * character is deleted and the quotes are stripped, leaving a,b.
	 */
	private void handleServerResponse(JsonObject jsonObject, boolean isRefresh) {
		String jsonResponse = jsonObject.toString();
		ArrayList items;
		try {
			nextPageToken = null;

			// The check searches the whole JSON text, so the path lookup runs only when the key
			// appears somewhere.
			if (jsonResponse.contains(PATH_NEXT_PAGE)) {
				nextPageToken = removeDoubleQuotes(Gsons.asString(jsonResponse, PATH_NEXT_PAGE));
			}

			items = Gsons.asArrayList(jsonResponse, ITEMS);
			String videoIds = "";

			for (int i = 0; i < items.size(); i++) {
				videoIds += Gsons.asString(items.get(i).toString(), PATH_VIDEO_ID_CONTENT) + ",";
			}

			StringBuilder sb = new StringBuilder(videoIds);

			videoIds = sb.deleteCharAt(videoIds.length() - 1).toString().replace("\"", "");

			updateStatistics(videoIds, isRefresh);

		} catch (Exception e) {
			// A page with no items, or one that does not parse, ends the load as a failure does.
			e.printStackTrace();
			if (isRefresh) {
				stopRefresh();
			} else {
				stopAdapterLoading();
			}
		}

	}

	/**
	 * Null becomes an empty string, so Video never receives null from here.
	 */
	private String removeDoubleQuotes(String str) {
		return str != null ? str.replace("\"", "") : "";
	}

	void LISTVIEW_HANDLING_________() {

	}

	/**
	 * Hides the reload row after a failed load-more. It does nothing while the list has no
	 * adapter.
	 */
	void stopAdapterLoading() {
		YoutubeVideoAdapter adapter = (YoutubeVideoAdapter) listView.getAdapter();
		if (adapter != null) {
			adapter.setShowReloadRow(false);
			adapter.notifyDataSetChanged();
			listView.invalidateViews();
		}
	}

	/**
	 * Only the offline panel is shown; no request is made until the list is resumed again while
	 * online.
	 */
	private void showOffline() {
		llNoInternet.setVisibility(View.VISIBLE);
		imgUnicorn.setVisibility(View.GONE);
		imgCloudTail.setVisibility(View.GONE);
	}

	/**
	 * Animates only while idle and while the pull is within the stars image height. For example,
	 * with a height of 200 and an offset of 50, progress is 0.75. The tail and unicorn then shift
	 * left by 0.75 of the list width, and at an offset of 200 they reach 0.
	 */
	@Override
	public void onPull(OverScrollListView list, float offset) {
		if ((Integer) imgStars.getTag() == 0 && offset <= imgStars.getHeight()) {
			float progress = (imgStars.getHeight() - offset) / imgStars.getHeight();
			startAnimationDrawable(imgUnicorn, R.drawable.unicorn_gallop_animation);
			startAnimationDrawable(imgStars, R.drawable.cloud_animation);
			imgCloudTail.animate().translationX(-Math.max(progress, 0) * listView.getWidth()).scaleX(1.f).setDuration(0);
			imgUnicorn.animate().translationX(-Math.max(progress, 0) * listView.getWidth()).scaleX(1.f).setDuration(0);
		}
	}

	/**
	 * A pull past the stars height reloads, unless a load is already running (tag 1). Clearing the
	 * token and preLastListViewItem restarts paging from the first page.
	 */
	@Override
	public void onPullRelease(OverScrollListView list, float offset) {
		if (offset > imgStars.getHeight() && (Integer) imgStars.getTag() != 1) {
			nextPageToken = null;
			preLastListViewItem = 0;
			updateContent(null);
			performLoaderAnimation();
		}
	}

	/**
	 * Tag 1 blocks both onPull and further releases until stopRefresh resets it.
	 */
	private void performLoaderAnimation() {
		imgStars.setTag(1);
		imgUnicorn.animate().translationX(0).setDuration(0);
		startAnimationDrawable(imgUnicorn, R.drawable.unicorn_gallop_animation);
		startAnimationDrawable(imgStars, R.drawable.cloud_animation);
		imgCloudTail.animate().translationX(0).setDuration(0);
		listHeader.setVisibility(View.VISIBLE);
	}

	/**
	 * The drawable is installed as the background and restarted, looping because one-shot is
	 * turned off.
	 */
	private void startAnimationDrawable(ImageView imageView, int drawableAnimationResId) {
		imageView.setBackgroundResource(drawableAnimationResId);
		AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
		frameAnimation.setOneShot(false);
		imageView.clearAnimation();
		frameAnimation.start();
	}

	/**
	 * The stone slides in, and the fall animation replaces the gallop after 300 ms. After 850 ms
	 * (450 + 400) everything returns to idle. If getView() returned null, the catch would still
	 * let that reset run.
	 */
	public void stopRefresh() {
		Logs.d("StopRefresh");
		final int STONE_ANIMATION_DURATION = 400;
		try {
			imgStone.setVisibility(View.VISIBLE);
			imgStone.animate().translationX(-getView().getWidth() / 2).setDuration(STONE_ANIMATION_DURATION);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startAnimationDrawable(imgUnicorn, R.drawable.unicorn_fall_animation);
				}
			}, 300);

			imgStone.animate().translationX(-getView().getWidth()).setDuration(STONE_ANIMATION_DURATION);
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				imgStars.setTag(0);
				listHeader.setVisibility(View.GONE);
				imgCloudTail.clearAnimation();
				imgUnicorn.clearAnimation();
				imgStone.setVisibility(View.GONE);
				imgStone.animate().translationX(0).setDuration(0);
				// Colour 0 is transparent, which replaces the cloud animation background.
				imgStars.setBackgroundColor(0);
			}
		}, 450 + STONE_ANIMATION_DURATION);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Unused
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// Any change of the top row closes a share layout left open by the adapter.
		if (mYoutubeVideoAdapter != null && previousFirstVisibleItem != firstVisibleItem) {
			mYoutubeVideoAdapter.hideCurrentShareLayoutOpened();
		}
		previousFirstVisibleItem = firstVisibleItem;

		// For example, with first row 40, 10 visible rows and 50 in total, lastItem equals 50 and
		// a page is requested. preLastListViewItem = 50 then blocks repeats until the total grows.
		if (view.getId() == listView.getId() && nextPageToken != null) {

			final int lastItem = firstVisibleItem + visibleItemCount;
			if (lastItem == totalItemCount) {
				if (preLastListViewItem != lastItem) {
					Logs.d("Load More:" + nextPageToken);
					preLastListViewItem = lastItem;
					updateContent(nextPageToken);
				}
			}
		}
	}

}
