/*
 * Wraps an inflated HUD layout and keeps it in step with the player. The constructor looks up each
 * view once, and setActivity routes button clicks to the player activity. Four setters attach
 * observables whose changes redraw the seek bar and texts. All four share one callback, refresh,
 * so a change to any of them reruns update, which redraws every part whose input is set. The
 * setters and setActivity may be called in any order, since update skips each part whose input is
 * still null.
 */
package org.ixritra.engine.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;

import org.ixritra.engine.R;
import org.ixritra.engine.player.VideoPlayerActivity;
import org.ixritra.sdk.utils.TimeUtils;

/**
 * The binding of the player's HUD (layout player_hud): its views, the clicks they pass to the
 * activity, and the position, time, length and title they show (through the activity's binding
 * adapters setSeekBarMax and setTimeText).
 */
public class PlayerHudBinding {
    public final View root;
    public final View adInfoView;
    public final View adSkipButton;
    public final Button advancedOptionsButton;
    public final Button audioTracksButton;
    public final View bonusAdsButton;
    public final View boostButton;
    public final View bottomPanel;
    public final TextView extraInfo;
    public final View extraInfoDivider;
    public final Button forwardButton;
    public final TextView lengthText;
    public final Button liveButton;
    public final View liveContainer;
    public final ImageView lockButton;
    public final Button nextButton;
    public final View overlayContainer;
    public final View overlayHeader;
    public final View overlayProgress;
    public final ImageView playPauseButton;
    public final View playlistContainer;
    public final View playlistDivider;
    public final Button prevButton;
    public final View progressContainer;
    public final View progressLayout;
    public final Button reportProblemButton;
    public final Button rewindButton;
    public final SeekBar seekBar;
    public final Button sizeButton;
    public final Button streamSelectorButton;
    public final View streamSelectorContainer;
    public final Button subtitlesButton;
    public final TextView timeText;
    public final TextView titleText;

    /**
     * Null until setActivity; update leaves the time text untouched while it is null, since the
     * activity is passed to setTimeText.
     */
    private VideoPlayerActivity activity;
    /**
     * Each of these four stays null until its setter runs, and update skips the part of the HUD it
     * feeds while it does.
     */
    private ObservableInt adsPosition;
    private ObservableInt adsTotal;
    private ObservableField<String> title;
    private ObservableLong duration;

    /**
     * One callback shared by all four observables; it ignores which property changed and redraws
     * everything through update.
     */
    private final Observable.OnPropertyChangedCallback refresh = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            update();
        }
    };

    /**
     * findViewById gives null for an id missing from the layout, and setActivity and update use
     * their views without checks, so the layout must hold those ids.
     */
    private PlayerHudBinding(View root) {
        this.root = root;
        adInfoView = root.findViewById(R.id.ad_info_view);
        adSkipButton = root.findViewById(R.id.ad_skip_button);
        advancedOptionsButton = root.findViewById(R.id.advanced_options_button);
        audioTracksButton = root.findViewById(R.id.audio_tracks_button);
        bonusAdsButton = root.findViewById(R.id.bonus_ads_button);
        boostButton = root.findViewById(R.id.boost_button);
        bottomPanel = root.findViewById(R.id.bottom_panel);
        extraInfo = root.findViewById(R.id.extra_info);
        extraInfoDivider = root.findViewById(R.id.extra_info_divider);
        forwardButton = root.findViewById(R.id.forward_button);
        lengthText = root.findViewById(R.id.player_overlay_length);
        liveButton = root.findViewById(R.id.go_live_button);
        liveContainer = root.findViewById(R.id.live_container);
        lockButton = root.findViewById(R.id.lock_button);
        nextButton = root.findViewById(R.id.next_button);
        overlayContainer = root.findViewById(R.id.overlay_container);
        overlayHeader = root.findViewById(R.id.overlay_header);
        overlayProgress = root.findViewById(R.id.overlay_progress);
        playPauseButton = root.findViewById(R.id.play_pause_button);
        playlistContainer = root.findViewById(R.id.playlist_container);
        playlistDivider = root.findViewById(R.id.playlist_divider);
        prevButton = root.findViewById(R.id.prev_button);
        progressContainer = root.findViewById(R.id.progress_container);
        progressLayout = root.findViewById(R.id.progress_layout);
        reportProblemButton = root.findViewById(R.id.report_problem_button);
        rewindButton = root.findViewById(R.id.rewind_button);
        seekBar = root.findViewById(R.id.player_overlay_seekbar);
        sizeButton = root.findViewById(R.id.size_button);
        streamSelectorButton = root.findViewById(R.id.stream_selector_button);
        streamSelectorContainer = root.findViewById(R.id.stream_selector_container);
        subtitlesButton = root.findViewById(R.id.subtitles_button);
        timeText = root.findViewById(R.id.player_overlay_time);
        titleText = root.findViewById(R.id.title_text);
    }

    public static PlayerHudBinding bind(View root) {
        return new PlayerHudBinding(root);
    }

    /** The HUD's buttons call the activity's handlers. */
    public void setActivity(final VideoPlayerActivity activity) {
        // Only stored here, with nothing redrawn, so the time text first appears at the next
        // setter call or observable change after this.
        this.activity = activity;
        playPauseButton.setOnClickListener(v -> activity.togglePlayPause());
        sizeButton.setOnClickListener(v -> activity.cycleAspectRatio());
        lockButton.setOnClickListener(v -> activity.toggleLock());
        audioTracksButton.setOnClickListener(activity::onAudioOptionsClick);
        subtitlesButton.setOnClickListener(v -> activity.showSubtitleTracks());
        advancedOptionsButton.setOnClickListener(v -> activity.showPlayerOptions());
        reportProblemButton.setOnClickListener(v -> activity.showReportProblemDialog());
        liveButton.setOnClickListener(v -> activity.goLive());
        streamSelectorButton.setOnClickListener(v -> activity.selectStream());
        // Both seek buttons pass a fixed offset of 10000 to seekRelative, negative for rewind.
        rewindButton.setOnClickListener(v -> activity.seekRelative(-10000));
        forwardButton.setOnClickListener(v -> activity.seekRelative(10000));
        // These go through the activity's playlist; previous and next return false without
        // changing anything at either end, so a press there does nothing.
        prevButton.setOnClickListener(v -> activity.playlist.previous());
        nextButton.setOnClickListener(v -> activity.playlist.next());
    }

    public void setAdsPosition(ObservableInt adsPosition) {
        // Each setter swaps the observable and redraws at once, so the HUD shows the current value
        // without waiting for a change.
        this.adsPosition = observe(this.adsPosition, adsPosition);
        update();
    }

    public void setAdsTotal(ObservableInt adsTotal) {
        this.adsTotal = observe(this.adsTotal, adsTotal);
        update();
    }

    public void setTitle(ObservableField<String> title) {
        this.title = observe(this.title, title);
        update();
    }

    public void setDuration(ObservableLong duration) {
        this.duration = observe(this.duration, duration);
        update();
    }

    /**
     * Moves refresh from old to value and returns value for the field; without the removal a
     * replaced observable would still redraw the HUD. old may be null on the first call, but value
     * must not be, as the callback is added to it unconditionally.
     */
    private <T extends Observable> T observe(T old, T value) {
        if (old != null) {
            old.removeOnPropertyChangedCallback(refresh);
        }
        value.addOnPropertyChangedCallback(refresh);
        return value;
    }

    /** The seek bar shows the position within the length, the texts the time, length and title. */
    private void update() {
        if (duration != null) {
            // The maximum is set before the progress below, so a position beyond the old maximum
            // is not clamped by the seek bar.
            VideoPlayerActivity.setSeekBarMax(seekBar, duration.get());
            lengthText.setText(TimeUtils.formatMillis(duration.get()));
        }
        if (adsPosition != null) {
            // The progress comes from adsPosition; it is set even while duration is null, when the
            // seek bar keeps whatever maximum it had.
            seekBar.setProgress(adsPosition.get());
        }
        if (adsTotal != null && activity != null) {
            // The time text is drawn from adsTotal with 0 as the last argument, and only once both
            // adsTotal and the activity are set.
            VideoPlayerActivity.setTimeText(timeText, activity, adsTotal.get(), 0);
        }
        if (title != null) {
            titleText.setText(title.get());
        }
    }
}
