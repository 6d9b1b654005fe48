/*
 * Binds a growing list of videos to a list view with three row kinds: one large first row, smaller
 * rows after it, and a trailing loader row whose progress bar follows a flag. Any video row can
 * slide sideways to reveal a share panel, and the adapter remembers at most one open row (its view
 * and row type), so opening another closes the previous one. Tapping a row plays the video, or
 * closes the panel if it is showing. Facebook and Twitter shares go to the first installed app
 * whose activity class name matches the network; mail shares go through a chooser. Plays and
 * shares are recorded through the application's track call. The activity given to the constructor
 * must be a MainActivity, since binding casts it to read fonts.
 */
package com.evrelin.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrelin.MainActivity;
import com.evrelin.EvrelinApplication;
import com.evrelin.R;
import com.evrelin.model.Video;
import com.evrelin.utilmng.Logs;
import com.evrelin.utilmng.UtilsMNG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YoutubeVideoAdapter extends BaseAdapter {

    /**
     * Values stored under the "Share" key of a tracking map, one per share channel.
     */
    public static final String FACEBOOK_TRACK_TAG = "FB";
    public static final String TWITTER_TRACK_TAG = "TW";
    public static final String MAIL_TRACK_TAG = "NT";
    /**
     * Prefix of the link that is shared; the video id is appended to it.
     */
    private static final String YOUTUBE_PLAY_URL = "http://m.youtube.com/watch?v=";
    /**
     * Row view types returned by getItemViewType; recycling needs them to stay within 0 to
     * getViewTypeCount() - 1, here 0 to 2.
     */
    private static final int BIG_VIDEO_TYPE = 0;
    private static final int SMALL_VIDEO_TYPE = 1;
    private static final int LOADER_TYPE = 2;

    /**
     * The one row whose share panel is slid open, with its row type; null and -1 mean no row is
     * open. Set in showShareLayout and cleared in hideShareLayout.
     */
    private View currentShareViewOpened = null;
    private int currentShareRowTypeOpened = -1;
    private boolean reloadEnable;
    private ArrayList<Video> mVideoList = new ArrayList<Video>();

    private Activity mActivity;

    public YoutubeVideoAdapter(Activity activity) {
        mActivity = activity;
    }

    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------- ADAPTER --------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------

    void ADAPTER____________________________() {
    }

    /**
     * Only stores the flag; the loader row shows the change the next time it is bound.
     */
    public void setShowReloadRow(boolean value) {
        reloadEnable = value;
    }

    /**
     * Appends without notifying observers, so the list shows the new rows only after a data-set
     * change is signalled.
     */
    public void addVideo(List<Video> videoList) {
        mVideoList.addAll(videoList);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        // One extra row holds the loader after the videos; with no videos the count is 0, so no
        // loader appears either. Example: 5 videos give 6 rows, positions 0 to 4 for videos and 5
        // for the loader.
        return (mVideoList.size() > 0 ? mVideoList.size() + 1 : 0);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public int getItemViewType(int i) {
        // Position 0 is the big row and position equal to the list size is the loader. With 5
        // videos, positions 1 to 4 are small; with a single video there is only the big row and
        // the loader at 1.
        if (i == 0) {
            return BIG_VIDEO_TYPE;
        } else if (i == mVideoList.size()) {
            return LOADER_TYPE;
        } else {
            return SMALL_VIDEO_TYPE;
        }
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        final int rowType = getItemViewType(position);
        View finalConvertView = convertView;
        // Only a missing view is inflated; a recycled view comes from the same view type, so its
        // layout already matches rowType.
        if (finalConvertView == null) {
            LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (rowType == BIG_VIDEO_TYPE) {
                finalConvertView = vi.inflate(R.layout.big_video_row, parent, false);
            } else if (rowType == LOADER_TYPE) {
                finalConvertView = vi.inflate(R.layout.loader_row, parent, false);
            } else {
                finalConvertView = vi.inflate(R.layout.small_video_row, parent, false);
            }
        }

        if (rowType == LOADER_TYPE) {
            View progressBar = finalConvertView.findViewById(R.id.progressBar);
            if (reloadEnable) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            final View finalV = finalConvertView;
            // The position indexes the list directly because the loader is the only extra row and
            // it comes last.
            final Video video = mVideoList.get(position);
            if (rowType == BIG_VIDEO_TYPE) {
                // The big row uses the standard thumbnail and has its own play button; small rows
                // use the medium thumbnail and rely on the whole-row click.
                UtilsMNG.getAndCacheImage((ImageView) finalConvertView.findViewById(R.id.imgBigPreview), video.getThumbnailStandardUrl(), mActivity);
                finalConvertView.findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performRowClick(finalV, video, rowType);
                    }
                });
            } else {
                ImageView imgPreview = (ImageView) finalConvertView.findViewById(R.id.imgPreview);
                UtilsMNG.getAndCacheImage(imgPreview, video.getThumbnailMediumUrl(), mActivity);
            }
            TextView txtShareTitle = (TextView) finalConvertView.findViewById(R.id.txtShareVideo);
            // This cast sits outside the try below, so an activity that is not a MainActivity
            // throws a ClassCastException here.
            txtShareTitle.setTypeface(((MainActivity) mActivity).bookFont);
            // Any failure while filling title, view count or date is printed and swallowed, so the
            // row still gets its share and click listeners below.
            try {
                TextView txtTitle = (TextView) finalConvertView.findViewById(R.id.txtTitle);
                txtTitle.setText(video.getTitle());
                txtTitle.setTypeface(((MainActivity) mActivity).boldFont);
                // The count is hidden when it is null or "0"; the big row collapses the container
                // (GONE) while small rows keep its space (INVISIBLE).
                if (video.getViewCount() != null
                        && !"0".equals(video.getViewCount())) {
                    String base = video.getViewCount() + " " + mActivity.getResources().getString(R.string.views);
                    SpannableString styledText = new SpannableString(base);
                    // Only the digits are bold: for a count of "1200", characters 0 to 4 get the
                    // span and the views label stays plain.
                    styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, video.getViewCount().length(), 0);

                    TextView txtViewCount = (TextView) finalConvertView.findViewById(R.id.txtViewCount);
                    txtViewCount.setText(styledText);
                    finalConvertView.findViewById(R.id.containerViewCount).setVisibility(View.VISIBLE);
                } else {
                    finalConvertView.findViewById(R.id.containerViewCount).setVisibility((rowType == BIG_VIDEO_TYPE ? View.GONE : View.INVISIBLE));
                }
                TextView txtDate = (TextView) finalConvertView.findViewById(R.id.txtDate);
                txtDate.setText(video.getDate());
                txtDate.setTypeface(((MainActivity) mActivity).bookFont);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A recycled row may still be the one slid open with its share panel from a previous
            // video, so it is closed, and its panel hidden, on every bind.
            if (finalConvertView == currentShareViewOpened) {
                hideCurrentShareLayoutOpened();
            }
            hideShareButtons(finalConvertView);
            // Set again on every bind, which also replaces a close listener that showShareLayout
            // may have left on a recycled view.
            finalConvertView.findViewById(R.id.btnShowShareLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareLayout(finalV, rowType);
                }
            });
            finalConvertView.findViewById(R.id.btnShareOnFacebook).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareOnFacebook(mActivity, YOUTUBE_PLAY_URL + video.getVideoId(), mActivity);
                }
            });
            finalConvertView.findViewById(R.id.btnShareOnTwitter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareOnTwitter(mActivity, YOUTUBE_PLAY_URL + video.getVideoId(), mActivity);
                }
            });
            finalConvertView.findViewById(R.id.btnShareByMail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mail is tracked as soon as the chooser starts, whereas Facebook and Twitter
                    // are tracked only when a matching app was launched.
                    shareByMail(mActivity, YOUTUBE_PLAY_URL + video.getVideoId());
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Share", MAIL_TRACK_TAG);
                    EvrelinApplication.track(mActivity, map);
                }
            });
            // Whole-row tap; for the big row it does the same as the play button.
            finalConvertView.setClickable(true);
            finalConvertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performRowClick(finalV, video, rowType);
                }
            });
        }
        return finalConvertView;
    }

    private void performRowClick(View finalV, Video video, int rowType) {
        // The share panel decides the action: if it is not shown, the video plays and its id and
        // title are tracked; if shown, the tap only slides the row back. isShown also returns
        // false when an ancestor is hidden.
        RelativeLayout rlShare = (RelativeLayout) finalV.findViewById(R.id.rlShare);
        if (!rlShare.isShown()) {
            playYoutubeVideo(video.getVideoId());
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Video_ID", video.getVideoId());
            map.put("Video_Title", video.getTitle());
            EvrelinApplication.track(mActivity, map);
        } else {
            hideShareLayout(finalV, rowType);
        }
    }

    private void playYoutubeVideo(String youtubeVideoId) {
        try {
            // The vnd.youtube scheme targets an installed YouTube app; when nothing handles it,
            // startActivity throws ActivityNotFoundException and the web page opens instead. The
            // fallback call is not guarded.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeVideoId));
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + youtubeVideoId));
            mActivity.startActivity(intent);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------- UI SHARE -------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------

    void UI_SHARE___________________________() {
    }

    /**
     * Does nothing when no row is open; otherwise slides that row back and clears the stored
     * state.
     */
    public void hideCurrentShareLayoutOpened() {
        Logs.d("hideCurrentShareLayoutOpened");
        if (currentShareViewOpened != null && currentShareRowTypeOpened != -1) {
            Logs.d("hideCurrentShareLayoutOpened/if");
            hideShareLayout(currentShareViewOpened, currentShareRowTypeOpened);
        }
    }

    private void showShareLayout(final View view, final int rowType) {
        if (view != null) {
            // The panel is sized and shown before the previous row is closed, and the fields are
            // assigned only after hideCurrentShareLayoutOpened, because that call resets them to
            // null and -1.
            showShareButtons(view, rowType);
            LinearLayout llVideoRow = (LinearLayout) view.findViewById(R.id.llVideoRow);
            hideCurrentShareLayoutOpened();
            currentShareRowTypeOpened = rowType;
            currentShareViewOpened = view;
            if (rowType == BIG_VIDEO_TYPE) {
                // The row slides left so only a 105 dp strip, the small-row thumbnail width, stays
                // visible. Example: if 105 dp converts to 315 px on a 1080 px row, the translation
                // is -765 px.
                int imgPreviewSmallRowWidth = UtilsMNG.convertDpToPixel(mActivity, 105);
                llVideoRow.animate().translationX((imgPreviewSmallRowWidth - llVideoRow.getWidth()));
            } else {
                ImageView imgPreview = (ImageView) view.findViewById(R.id.imgPreview);
                // Small rows keep their own thumbnail visible: translation is thumbnail width
                // minus row width.
                llVideoRow.animate().translationX((imgPreview.getWidth() - llVideoRow.getWidth()));
            }
            // The same button now closes the panel; hideShareLayout puts the opening listener
            // back.
            view.findViewById(R.id.btnShowShareLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideShareLayout(view, rowType);
                }
            });
        }
    }

    /**
     * The panel's width is the row width minus the strip left visible, so it fills exactly the
     * area uncovered by the slide, aligned to the right edge. It uses measured widths, which are 0
     * before the row is laid out.
     */
    private void showShareButtons(View v, int rowType) {
        RelativeLayout rlShare = (RelativeLayout) v.findViewById(R.id.rlShare);
        rlShare.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params;
        if (rowType == BIG_VIDEO_TYPE) {
            int imgPreviewSmallRowWidth = UtilsMNG.convertDpToPixel(mActivity, 105);
            params = new RelativeLayout.LayoutParams((v.getWidth() - imgPreviewSmallRowWidth), LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            ImageView imgPreview = (ImageView) v.findViewById(R.id.imgPreview);
            params = new RelativeLayout.LayoutParams((v.getWidth() - imgPreview.getWidth()), LinearLayout.LayoutParams.MATCH_PARENT);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlShare.setLayoutParams(params);
    }

    private void hideShareButtons(View v) {
        RelativeLayout rlShare = (RelativeLayout) v.findViewById(R.id.rlShare);
        rlShare.setVisibility(View.GONE);
    }

    private void hideShareLayout(final View view, final int rowType) {
        if (view != null) {
            LinearLayout llVideoRow = (LinearLayout) view.findViewById(R.id.llVideoRow);
            // State is cleared at once, but the panel is hidden 400 ms later, after the slide back
            // has had time to play over it.
            llVideoRow.animate().translationX(0);
            currentShareRowTypeOpened = -1;
            currentShareViewOpened = null;
            view.findViewById(R.id.btnShowShareLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareLayout(view, rowType);
                }
            });
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    hideShareButtons(view);
                }
            }, 400);
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------- PERFORM SHARE --------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------

    void PERFORM_SHARE____________________() {
    }

    /**
     * Builds a plain-text send intent with an empty subject and the link as text; returns whether
     * browseApp launched a matching app.
     */
    public static boolean shareUrl(Context context, String youtubeVideoUrl, String socialNetworkName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, youtubeVideoUrl);

        return browseApp(context, socialNetworkName, shareIntent);
    }

    /**
     * A substring test on the fully qualified activity class name decides the match; only the
     * pattern is lowercased, so "Facebook" looks for "facebook". The first match wins and pins the
     * caller's intent to that component with setClassName. With no match a dialog is shown and
     * false is returned.
     */
    public static boolean browseApp(Context context, String appNamePattern, Intent intent) {
        // Trouve toutes les applis lisant l'intent
        List<ResolveInfo> allApps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean found = false;
        for (ResolveInfo app : allApps) {
            // Recupere le nom de l'activite
            String activityName = app.activityInfo.name;
            // Recherche l'appli depuis son nom
            if (activityName.contains(appNamePattern.toLowerCase())) {
                found = true;
                intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                break;
            }
        }
        if (found) {
            context.startActivity(intent);
        } else {
            showDialogAppUnfound(context, appNamePattern);
        }
        return found;
    }

    /**
     * The message names the pattern as passed, for example "Facebook", in fixed French text rather
     * than a string resource.
     */
    public static void showDialogAppUnfound(Context context, String appNamePattern) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set title
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.popup_title_information));
        // set dialog message
        alertDialogBuilder.setMessage("L'application " + appNamePattern + " est introuvable.");
        alertDialogBuilder.setNeutralButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, close the dialog
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Tracking happens only when shareUrl reports that an app was launched.
     */
    public static void shareOnFacebook(Context context, String youtubeVideoUrl, Activity activity) {
        if (shareUrl(context, youtubeVideoUrl, "Facebook")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Share", FACEBOOK_TRACK_TAG);
            EvrelinApplication.track(activity, map);
        }
    }

    public static void shareOnTwitter(Context context, String youtubeVideoUrl, Activity activity) {
        if (shareUrl(context, youtubeVideoUrl, "Twitter")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Share", TWITTER_TRACK_TAG);
            EvrelinApplication.track(activity, map);
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI and no address limits the chooser to mail apps and leaves
     * the recipient empty; the link goes in the body.
     */
    public static void shareByMail(Context context, String mailBody) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
}
