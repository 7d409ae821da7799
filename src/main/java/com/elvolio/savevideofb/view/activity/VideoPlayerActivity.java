/*
 * Plays a file in a RecyclerView managed by Kohii and drives its timeline. initData registers the
 * list with Kohii, sets the global volume from the saved mute setting, and builds the
 * PlayerAdapter with the path from the bundle_app extra. setupViews then attaches that adapter,
 * which works because BaseActivity calls initData first. The player's time and duration come back
 * as adapter live events and move the seek bar. A drag by the user goes out on RxBus as a
 * SeekBarProcess. The adapter's subscriptions are added to the shared disposables, which are
 * disposed in onDestroy.
 */
package com.elvolio.savevideofb.view.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.model.action.MaxSeek;
import com.elvolio.savevideofb.model.action.SeekBarProcess;
import com.elvolio.savevideofb.model.action.TimeCurrent;
import com.elvolio.savevideofb.ui.adapter.PlayerAdapter;
import com.elvolio.savevideofb.util.AppPreferences;
import com.elvolio.savevideofb.util.RxBus;

import io.reactivex.disposables.CompositeDisposable;

import kohii.v1.core.Scope;
import kohii.v1.exoplayer.Kohii;
import kohii.v1.media.VolumeInfo;

/**
 * Plays a downloaded file: the player, its time and duration, and a seek bar that moves it.
 */
public final class VideoPlayerActivity extends BaseActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private PlayerAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_player;
    }

    @Override
    public void initData() {
        Kohii kohii = Kohii.get(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        kohii.register(this).addBucket(recyclerView);
        // the sound stays as the user left it
        boolean muted = AppPreferences.Companion.isSoundMuted();
        // Muted gives volume 0 and unmuted gives 1. Scope.GLOBAL applies the setting to all
        // playback in the manager.
        kohii.getManager().applyVolumeInfo(new VolumeInfo(muted, muted ? 0f : 1f), kohii.getManager(), Scope.GLOBAL);
        adapter = new PlayerAdapter(kohii, disposables);
        Bundle bundle = getIntent().getBundleExtra("bundle_app");
        // With no bundle, or no path in it, the path is empty.
        adapter.setCurrentPath(bundle == null ? "" : bundle.getString("path", ""));
    }

    @Override
    public void setupViews() {
        loadImage(findViewById(R.id.btnBack), R.drawable.ic_back);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        SeekBar seekBar = findViewById(R.id.seekBar);
        adapter.getLiveEvents().observe(this, event -> {
            if (event instanceof TimeCurrent) {
                long time = ((TimeCurrent) event).getTime();
                // Progress and max hold the same numbers that go to formatElapsedTime, which takes
                // seconds, so 125 shows as 2:05 and the bar moves in steps of one second.
                seekBar.setProgress((int) time);
                ((TextView) findViewById(R.id.txtTimeCurrent)).setText(DateUtils.formatElapsedTime(time));
            } else if (event instanceof MaxSeek) {
                int max = ((MaxSeek) event).getMax();
                seekBar.setMax(max);
                ((TextView) findViewById(R.id.txtDuration)).setText(DateUtils.formatElapsedTime(max));
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress from the player's own time also calls this, with fromUser false.
                // Skipping that case keeps the player from being sent its own position back.
                if (fromUser) {
                    RxBus.getSubject().onNext(new SeekBarProcess(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        ((ImageView) findViewById(R.id.btnBack)).setOnClickListener(v -> finish());
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subscriptions end after the activity's own teardown.
        disposables.dispose();
    }
}
