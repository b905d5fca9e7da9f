/*
 * Builds and drives the brand video card. init creates the player, the controls and their
 * listeners, and loads the cached video file; it has to run before the view is attached, because
 * onAttachedToWindow starts the player that init creates. The player's state and progress
 * callbacks update the controls and report tracking events through the AdController. That
 * controller sends its once-only events a single time, so progress ticks can re-send quartiles
 * without duplicate calls. The position from the last progress tick is shared by skip, mute,
 * resume and volume events.
 */
package com.cmcm.orion.picks.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.api.BrandVideoCardAd;
import com.cmcm.orion.picks.down.DownloadHelper;
import com.cmcm.orion.picks.impl.AdController.AdState;
import com.cmcm.orion.picks.impl.player.Mp4Viewer;
import com.cmcm.orion.picks.impl.player.PlayerEngine;
import com.cmcm.orion.picks.internal.loader.AdItem;

import java.util.HashMap;

/**
 * The brand video card: the ad's video (Mp4Viewer) with its controls, as SplashUIConfig sets
 * them: skip (shown once the skip delay has played, and asking first when set so), the seconds
 * left, mute, replay (once the video ended), learn more, a progress bar and a "Sponsored" label.
 * It plays while it is on screen, tracks the video through its AdController and tells the
 * listener of the impression, a skip, a click, a replay and the end.
 */
public class SplashView extends AspectRatioRelativeLayout {
    protected final SplashUIConfig mConfig;
    private Context mContext;
    private BrandVideoCardAd mCardAd;
    private BrandVideoCardAd.BrandVideoCardAdListener mListener;
    private AdController mController;
    private VastModel mModel;
    private Mp4Viewer mPlayer;
    private TextView mSkipView;
    private TextView mCountDownView;
    private TextView mMuteView;
    private TextView mReplayView;
    private TextView mSponsoredView;
    private Button mLearnMoreView;
    private ProgressBar mProgressBar;
    /**
     * Set on the first playing state, so every later playing state counts as a resume, not a new
     * start.
     */
    private boolean mStarted;
    /**
     * The card's own mute; mSilent follows the device's music volume separately, and the two are
     * tracked independently.
     */
    private boolean mMuted;
    private boolean mSilent;
    /**
     * Set only when onPause stopped a video that was meant to play, so onResume does not start a
     * video that the viewer paused or that has ended.
     */
    private boolean mPausedByHost;
    /**
     * Milliseconds from the last progress tick; the completion tick sets it to the full duration.
     */
    private int mPosition;

    public SplashView(Context context, SplashUIConfig config, float aspectRatio) {
        super(context);
        mContext = context;
        mConfig = config;
        // Subclasses pass their own default ratio, such as 16/9; setVideoAspectRatio can change it
        // later.
        setAspectRatio(aspectRatio);
        setBackgroundColor(getResources().getColor(R.color.orion_video_background));
    }

    public void setListener(BrandVideoCardAd.BrandVideoCardAdListener listener) {
        mListener = listener;
    }

    /** The context that dialogs and clicks use: the activity that shows the card. */
    public void setContext(Context context) {
        mContext = context;
    }

    /** Builds the card for the ad's video; false when the video file does not play. */
    public boolean init(BrandVideoCardAd cardAd, String posId, AdItem ad, HashMap<String, String> materials,
                        VastModel vastModel, String pkg) {
        mCardAd = cardAd;
        mModel = vastModel;
        mController = new AdController(vastModel);
        mPlayer = new Mp4Viewer(getContext());
        mPlayer.setScaleType(1);
        mPlayer.setDuration(vastModel.getDuration());
        // The player is added first, so every control added after it draws on top of the video.
        addView(mPlayer, place(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, CENTER_IN_PARENT));

        mSkipView = control(R.string.orion_video_skip, ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT);
        // Hidden until a progress tick passes the skip delay.
        mSkipView.setVisibility(GONE);
        mCountDownView = control(0, ALIGN_PARENT_TOP, ALIGN_PARENT_LEFT);
        mSponsoredView = control(R.string.orion_video_sponsored, ALIGN_PARENT_TOP, CENTER_HORIZONTAL);
        mMuteView = control(R.string.orion_video_mute, ALIGN_PARENT_BOTTOM, ALIGN_PARENT_LEFT);
        // Hidden until the video completes, and then shown only if the config allows replay.
        mReplayView = control(R.string.orion_video_replay, CENTER_IN_PARENT, CENTER_IN_PARENT);
        mReplayView.setVisibility(GONE);
        mLearnMoreView = new Button(getContext());
        // Uses the VAST document's button text, or the default label when that text is empty.
        mLearnMoreView.setText(TextUtils.isEmpty(vastModel.getButtonText())
                ? getResources().getString(R.string.orion_video_learn_more) : vastModel.getButtonText());
        addView(mLearnMoreView, place(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT));
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // A bar 4 dp tall along the bottom edge.
        addView(mProgressBar, place(LayoutParams.MATCH_PARENT, DownloadHelper.dpToPx(4, getContext()), ALIGN_PARENT_BOTTOM));

        // Skip and replay are left out here, since playback decides when they appear.
        show(mCountDownView, mConfig.countDown);
        show(mSponsoredView, mConfig.sponsored);
        show(mMuteView, mConfig.mute);
        show(mLearnMoreView, mConfig.learnMore);
        show(mProgressBar, mConfig.progressBar);

        mSkipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        mMuteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMuted) {
                    unmute();
                } else {
                    mute();
                }
            }
        });
        mReplayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                replay();
            }
        });
        mLearnMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked before the ad's target opens, and the listener gets the
                // document's click-through address.
                mController.trackEvent(AdState.CLICK_TRACKING);
                mController.handleClick(mContext);
                if (mListener != null) {
                    mListener.onLearnMore(mModel.getClickThrough());
                }
            }
        });
        mPlayer.setMp4StateListener(new AdRequestCallback() {
            @Override
            public void onStateChanged(int state) {
                onPlayerState(state);
            }
        });
        mPlayer.setMp4ProgressListener(new AdRequestCallback() {
            @Override
            public void onProgress(int position, int duration) {
                onPlayerProgress(position, duration);
            }
        });
        mPlayer.setOnSystemVolumeChangedListener(new AdRequestCallback() {
            @Override
            public void onSystemVolumeChanged() {
                AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                // Silence means the music stream is at zero. Only a change is tracked, so repeated
                // volume events at the same level send nothing.
                boolean silent = audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
                if (silent != mSilent) {
                    mSilent = silent;
                    mController.trackPlayEvent(silent ? AdState.MUTE : AdState.UNMUTE, mPosition, 0L);
                }
            }
        });
        // The video's cached path is looked up by the document's video address; the result says
        // whether the player took the file.
        return mPlayer.setVideoPath(materials.get(vastModel.getVideoUrl()));
    }

    private LayoutParams place(int width, int height, int... rules) {
        LayoutParams params = new LayoutParams(width, height);
        for (int rule : rules) {
            params.addRule(rule);
        }
        return params;
    }

    private TextView control(int text, int... rules) {
        TextView view = new TextView(getContext());
        // Text 0 means an empty view; the countdown gets its text from progress ticks.
        if (text != 0) {
            view.setText(text);
        }
        // 8 dp of padding on the sides and 4 dp on the top and bottom, plus an 8 dp margin.
        int pad = DownloadHelper.dpToPx(8, getContext());
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.orion_video_text));
        view.setBackgroundColor(getResources().getColor(R.color.orion_video_control));
        LayoutParams params = place(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, rules);
        params.setMargins(pad, pad, pad, pad);
        addView(view, params);
        return view;
    }

    private static void show(View view, SplashUIConfig.Control control) {
        view.setVisibility(control.show ? VISIBLE : GONE);
    }

    private void onPlayerState(int state) {
        switch (state) {
            case PlayerEngine.STATE_PLAYING:
                // The first playing state reports creativeView, impression and start, and tells
                // the listener once. Later playing states, after a pause or a replay, report
                // resume at the last tick's position.
                if (!mStarted) {
                    mStarted = true;
                    mController.trackEvent(AdState.CREATE_VIEW);
                    mController.trackEvent(AdState.IMPRESSION);
                    mController.trackEvent(AdState.START);
                    if (mListener != null) {
                        mListener.onImpression();
                    }
                } else {
                    mController.trackPlayEvent(AdState.RESUME, mPosition, 0L);
                }
                break;
            case PlayerEngine.STATE_PAUSED:
            case PlayerEngine.STATE_HOST_PAUSED:
                // A pause by the viewer and a pause by the host are both tracked as pause, at the
                // player's own current position.
                mController.trackPlayEvent(AdState.PAUSE, mPlayer.getCurrentPosition(), 0L);
                break;
            case PlayerEngine.STATE_COMPLETED:
                // A final tick at the full duration fills the bar, sets the countdown to 0
                // ((0+999)/1000), and sends any quartile that the last real tick missed, all
                // before complete.
                onPlayerProgress(mModel.getDuration(), mModel.getDuration());
                mController.trackPlayEvent(AdState.COMPLETE, mPlayer.getCurrentPosition(), 0L);
                show(mReplayView, mConfig.replay);
                if (mListener != null) {
                    mListener.onFinished();
                }
                break;
            case PlayerEngine.STATE_ERROR:
                // The error goes only to the document's error addresses; the listener is not told.
                AdController.reportError(mModel, 405);
                break;
            default:
                break;
        }
    }

    private void onPlayerProgress(int position, int duration) {
        mPosition = position;
        // Until a duration is known, only the position is kept and the controls stay as they are.
        if (duration <= 0) {
            return;
        }
        mProgressBar.setMax(duration);
        mProgressBar.setProgress(position);
        // The seconds left round up: for a 15000 ms video, position 0 shows 15, 14000 shows 1, and
        // 14001 still shows 1.
        mCountDownView.setText(String.valueOf((duration - position + 999) / 1000));
        // The skip control appears at the first tick at or past the delay and is never hidden
        // here; with delayMs 5000 it shows from 5 s on, if both the config and the card allow
        // skipping.
        if (mConfig.skip.show && mCardAd.isSkipEnabled() && position >= mConfig.skip.delayMs) {
            mSkipView.setVisibility(VISIBLE);
        }
        // For a 20000 ms video the quartiles fall at 5000, 10000 and 15000. Every later tick
        // re-sends them, and AdController drops the repeats.
        if (position >= duration / 4) {
            mController.trackPlayEvent(AdState.FIRST_QUARTILE, position, duration);
        }
        if (position >= duration / 2) {
            mController.trackPlayEvent(AdState.MIDPOINT, position, duration);
        }
        if (position >= duration * 3 / 4) {
            mController.trackPlayEvent(AdState.THIRD_QUARTILE, position, duration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Playback follows attachment: the video starts when the card is attached and pauses when
        // it is detached.
        mPlayer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPlayer.pause();
    }

    /** Skips the video once its skip control shows; asks first when the config says so. */
    public void skip() {
        // Calls made before the skip control is visible, including calls from the host, are
        // ignored.
        if (mSkipView.getVisibility() != VISIBLE) {
            return;
        }
        if (!mConfig.skip.showDialog) {
            doSkip();
            return;
        }
        // The video stays paused while the dialog is open; keep watching starts it again, and the
        // dialog cannot be dismissed any other way.
        mPlayer.pause();
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.orion_video_skip_title)
                .setMessage(R.string.orion_video_skip_message)
                .setPositiveButton(R.string.orion_video_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doSkip();
                    }
                })
                .setNegativeButton(R.string.orion_video_keep_watching, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPlayer.start();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void doSkip() {
        mPlayer.pause();
        // The skip is tracked at the last tick's position, and the video stays paused.
        mController.trackPlayEvent(AdState.SKIP, mPosition, 0L);
        if (mListener != null) {
            mListener.onSkip();
        }
    }

    private void replay() {
        mReplayView.setVisibility(GONE);
        // Start and the quartiles are once-only, so a replay sends none of them again; its playing
        // state is tracked as a resume because mStarted is already set.
        mPlayer.seekTo(0);
        mPlayer.start();
        if (mListener != null) {
            mListener.onReplay();
        }
    }

    public void mute() {
        // The volume is set on every call, but mute is tracked only when the card was not already
        // muted; unmute follows the same rule in reverse.
        mPlayer.setVolume(0f, 0f);
        mMuteView.setText(R.string.orion_video_unmute);
        if (!mMuted) {
            mMuted = true;
            mController.trackPlayEvent(AdState.MUTE, mPosition, 0L);
        }
    }

    public void unmute() {
        mPlayer.setVolume(1f, 1f);
        mMuteView.setText(R.string.orion_video_mute);
        if (mMuted) {
            mMuted = false;
            mController.trackPlayEvent(AdState.UNMUTE, mPosition, 0L);
        }
    }

    public void onPause() {
        // The video is paused only when the player was meant to be playing, which is what lets
        // onResume restart exactly the video that this call stopped.
        if (mPlayer.getTargetState() == PlayerEngine.STATE_PLAYING) {
            mPausedByHost = true;
            mPlayer.pause();
        }
    }

    public void onResume() {
        if (mPausedByHost) {
            mPausedByHost = false;
            mPlayer.start();
        }
    }

    /**
     * Lets the host switch from the default ratio to the video's own ratio once it is known.
     */
    public void setVideoAspectRatio(float ratio) {
        setAspectRatio(ratio);
    }

    public AdController getVastAgent() {
        return mController;
    }

    public View getSkipView() {
        return mSkipView;
    }

    public View getCountDownView() {
        return mCountDownView;
    }

    public View getMuteView() {
        return mMuteView;
    }

    public View getReplayView() {
        return mReplayView;
    }

    public View getLearnMoreView() {
        return mLearnMoreView;
    }

    public View getProgressBarView() {
        return mProgressBar;
    }

    public View getSponsoredView() {
        return mSponsoredView;
    }
}
