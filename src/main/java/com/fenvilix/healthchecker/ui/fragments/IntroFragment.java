/*
 * Builds a configurable intro screen entirely from its argument bundle: layout, title, HTML
 * caption, go-button text, a looping tutorial video given as a raw resource id, an optional
 * punch-out link and a hideable skip button. Go either advances the player or launches the
 * serialized Play stored under INTRO_LAUNCH_PLAY; punch-out launches the Play under
 * INTRO_PUNCH_OUT_PLAY; skip always advances. Video runs only while the fragment is selected:
 * selection and resume start it, pause stores the position in the scratch pad under
 * "StopPosition", and the next start seeks there and removes the key.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;

public class IntroFragment extends PlayerBaseFragment implements View.OnClickListener {
  /**
   * Argument keys; callers put values under these names in the fragment's arguments bundle before
   * it is shown.
   */
  public final static String INTRO_LAYOUT = "LAYOUT";
  public final static String INTRO_TITLE = "TITLE_TEXT";
  public final static String INTRO_CAPTION = "CAPTION";
  public final static String INTRO_GO_BUTTON_CAPTION = "GO_BUTTON_CAPTION";
  public final static String INTRO_VIDEO = "VIDEO_ID";
  public final static String INTRO_LAUNCH_PLAY = "LAUNCH_PLAY";
  public final static String INTRO_PUNCH_OUT_CAPTION = "PUNCH_OUT_CAPTION";
  public final static String INTRO_PUNCH_OUT_PLAY = "PUNCH_OUT_PLAY";
  public static final String INTRO_HIDE_SKIP = "HIDE_SKIP";

  /**
   * Each of these stays null when the chosen layout lacks the view, so every use checks for null
   * first.
   */
  private VideoView introVideoView;
  private FrameLayout screenTestScrim;
  private ImageView previewImageView;

  public IntroFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // The layout itself comes from the arguments, falling back to fragment_intro, which is why
    // every findViewById below tolerates a missing view.
    View view = inflater.inflate(getArguments().getInt(INTRO_LAYOUT, R.layout.fragment_intro), container, false);

    //Title
    if (!TextUtils.isEmpty(getArguments().getString(INTRO_TITLE))) {
      String titleText = getArguments().getString(INTRO_TITLE);

      TextView introTitle = (TextView) view.findViewById(R.id.intro_title);
      if (introTitle != null) {
        introTitle.setText(titleText);
      }
    }

    //Subtitle
    TextView introSubTitle = (TextView) view.findViewById(R.id.intro_subtitle);
    if (introSubTitle != null) {
      String subTitleText = getArguments().getString(INTRO_CAPTION);
      if (!TextUtils.isEmpty(subTitleText)) {         //Sometimes is set in XML
        introSubTitle.setText(HtmlUtils.fromHtml(context, subTitleText));
      }
    }

    //Button
    Button introGoButton = (Button) view.findViewById(R.id.intro_go_button);
    if (introGoButton != null) {
      // Only the presence of the key is checked, so whatever value is stored there replaces the
      // text from the layout.
      if (getArguments().containsKey(INTRO_GO_BUTTON_CAPTION)) {//Sometimes it is set in the XML
        introGoButton.setText(getArguments().getString(INTRO_GO_BUTTON_CAPTION));
      }
      introGoButton.setOnClickListener(this);
    }

    // Skip button - implied click on intro_go_button
    Button skipButton = (Button) view.findViewById(R.id.intro_skip_button);
    if (skipButton != null) {
      // Defaults to false, so the skip button shows and advances unless the caller asks to hide
      // it.
      if (getArguments().getBoolean(INTRO_HIDE_SKIP, false)) {
        skipButton.setVisibility(View.GONE);
      } else {
        skipButton.setOnClickListener(this);
      }
    }

    introVideoView = (VideoView) view.findViewById(R.id.intro_tutorial);
    previewImageView = (ImageView) view.findViewById(R.id.intro_tutorial_preview);
    // -1 skips all video setup; any other value is used as a raw resource id inside an
    // android.resource URI of this app's package.
    if (introVideoView != null && getArguments().getInt(INTRO_VIDEO) != -1) {
      Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + getArguments().getInt(INTRO_VIDEO));
      introVideoView.setVideoURI(uri);

      MediaMetadataRetriever media = new MediaMetadataRetriever();
      media.setDataSource(getActivity().getApplicationContext(), uri);

      // getFrameAtTime takes microseconds, so 4000 is 4 ms, and OPTION_PREVIOUS_SYNC picks the
      // sync frame at or before that time, giving a preview frame from the very start of the clip.
      Bitmap imageBitmap = media.getFrameAtTime(4000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
      // Releasing the retriever is wrapped so a failure there cannot abort view creation.
      try {
        media.release();
      } catch (Exception ignored) {
      }
      if (imageBitmap != null && previewImageView != null) {
        // setBackground exists only from API 16; older devices fall back to setBackgroundDrawable
        // with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          previewImageView.setBackground(new BitmapDrawable(context.getResources(), imageBitmap));
        } else {
          previewImageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), imageBitmap));
        }
      }

      //We want to do the replay here because this video is looped.
      introVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          // Restarting goes through startVideo, which rechecks isSelected(), so the loop ends once
          // the fragment is no longer the selected page.
          startVideo();
        }
      });
    }

    screenTestScrim = (FrameLayout) view.findViewById(R.id.intro_tutorial_scrim);
    ImageView playButton = (ImageView) view.findViewById(R.id.intro_tutorial_play);
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }

    setPunchOut(view);

    return view;
  }

  @Override
  public void selected() {
    // super.selected() runs first; startVideo does nothing unless isSelected() reports true.
    super.selected();

    startVideo();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Restarts only when this is the selected page and the video is not already playing, so an
    // already running video is not started again.
    if (isSelected() && introVideoView != null && !introVideoView.isPlaying()) {
      startVideo();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing goes through pauseVideo so the current position is saved and restored by the next
    // startVideo.
    if (isSelected() && introVideoView != null && introVideoView.isPlaying()) {
      //stop the video when we leave
      pauseVideo();
    }
  }

  /**
   * A missing or empty caption hides the link; otherwise the whole caption, from index 0 to its
   * length, is underlined and the view becomes visible and clickable. Without a punch_out view
   * nothing happens.
   */
  private void setPunchOut(View view) {
    String punchOutLabel = getArguments().getString(INTRO_PUNCH_OUT_CAPTION);
    TextView punchOutTextView = (TextView) view.findViewById(R.id.punch_out);
    if (TextUtils.isEmpty(punchOutLabel) && punchOutTextView != null) {
      punchOutTextView.setVisibility(View.GONE);
    } else if (punchOutTextView != null) {
      SpannableString spanned = new SpannableString(punchOutLabel);
      spanned.setSpan(new UnderlineSpan(), 0, spanned.length(), 0);
      punchOutTextView.setText(spanned);
      punchOutTextView.setVisibility(View.VISIBLE);
      punchOutTextView.setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (viewId == R.id.intro_tutorial_play) {
      startVideo();
    } else if (viewId == R.id.intro_go_button) {
      // Without a play to launch the go button acts like skip; with one, the stored Serializable
      // is cast to Play and launched through the navigator.
      if (!getArguments().containsKey(INTRO_LAUNCH_PLAY)) {
        getPlayer().nav().goNext();
      } else {
        PlayBuilder builder = new PlayBuilder();
        builder.play((Play) getArguments().getSerializable(INTRO_LAUNCH_PLAY));
        getPlayer().nav().launch(builder.build());
      }
    } else if (viewId == R.id.punch_out) {
      PlayBuilder builder = new PlayBuilder();

      builder.play((Play) getArguments().getSerializable(INTRO_PUNCH_OUT_PLAY));
      getPlayer().nav().launch(builder.build());
    } else if (viewId == R.id.intro_skip_button) {
      getPlayer().nav().goNext();
    }
  }

  /**
   * Example: paused at 12000 ms puts 12000 under "StopPosition"; the next start seeks to 12000 and
   * removes the key. A stored 0 skips the seek but the key is still removed, so a saved position
   * is used at most once.
   */
  private void startVideo() {
    if (isSelected() && introVideoView != null) {
      if (getScratchPad() != null && getScratchPad().containsKey("StopPosition")) {
        int currentPosition = (Integer) getScratchPad().get("StopPosition");
        if (currentPosition > 0) {
          introVideoView.seekTo(currentPosition);
        }
        getScratchPad().removeKey("StopPosition");
      }

      // Scrim and preview frame are hidden as soon as playback starts; pauseVideo shows the scrim
      // again.
      if (screenTestScrim != null) {
        screenTestScrim.setVisibility(View.GONE);
      }

      if (previewImageView != null) {
        previewImageView.setVisibility(View.GONE);
      }

      introVideoView.start();
    }

  }

  /**
   * Only acts while selected; the position saved here is what startVideo seeks back to.
   */
  private void pauseVideo() {
    if (isSelected() && introVideoView != null) {
      if (screenTestScrim != null) {
        screenTestScrim.setVisibility(View.VISIBLE);
      }

      //Save position
      getScratchPad().put("StopPosition", introVideoView.getCurrentPosition());

      introVideoView.pause();
    }
  }
}
