/*
 * Shows one video in a RecyclerView and drives it through Kohii, with custom overlay buttons for
 * play or pause, ten-second skips and mute. The adapter always holds a single item.
 * PlayerViewHolder.bindMedia builds a Kohii Binder for the current path and binds it into the
 * playerView container. Kohii then hands the resulting Playback to PlaybackBinder, which wires the
 * buttons and a state listener. While the video plays, the listener pushes values into the shared
 * LiveEvent: control visibility as booleans, MaxSeek, then TimeCurrent once a second. Seek
 * requests arrive from RxBus, and the disposables that hold those subscriptions are shared with
 * the owner.
 */
package com.elvolio.savevideofb.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.model.action.SeekBarProcess;
import com.elvolio.savevideofb.model.action.TimeCurrent;
import com.elvolio.savevideofb.model.action.MaxSeek;
import com.elvolio.savevideofb.util.AppPreferences;
import com.elvolio.savevideofb.util.RxBus;
import com.elvolio.savevideofb.util.ShareUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import com.hadilq.liveevent.LiveEvent;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.TimeUnit;

import kohii.v1.core.Binder;
import kohii.v1.core.Manager;
import kohii.v1.core.Playable;
import kohii.v1.core.Playback;
import kohii.v1.core.Scope;
import kohii.v1.exoplayer.Kohii;
import kohii.v1.media.MediaItem;
import kohii.v1.media.VolumeInfo;

public final class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder> {
    private final Kohii kohii;
    private final CompositeDisposable disposables;
    private String currentPath = "";
    /**
     * This is the single event stream that every holder created by this adapter writes to. It
     * carries Boolean visibility flags, MaxSeek and TimeCurrent values, typed as Object so that
     * one observer can receive them all.
     */
    private final LiveEvent<Object> listenEvents = new LiveEvent<>();
    /**
     * This lazily resolves to the same listenEvents instance through ListenEventsProvider, so
     * getLiveEvents always returns that one stream.
     */
    private final Lazy liveEvents;

    /**
     * Returns the stream typed as read-only LiveData, so observers can watch events but cannot
     * post them.
     */
    public final LiveData<Object> getLiveEvents() {
        return (LiveData)liveEvents.getValue();
    }

    /**
     * Replaces the video path and asks the adapter to rebind. Because there is only one item, this
     * rebinds that item's holder, which builds a new Binder for the new path.
     */
    public final void setCurrentPath(String path) {
        this.currentPath = path;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The screen always shows exactly one player, whatever currentPath holds.
        return 1;
    }

    @Override
    public void onBindViewHolder(PlayerAdapter.PlayerViewHolder holder, int position) {
        holder.bindMedia(this.currentPath);
    }

    @Override
    public PlayerAdapter.PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player, parent, false);
        // Each holder receives the adapter's shared event stream and disposables, so events and
        // subscriptions from any holder go to the same place.
        return new PlayerAdapter.PlayerViewHolder(v, this.kohii, this.listenEvents, this.disposables);
    }

    public PlayerAdapter(Kohii kohii, CompositeDisposable compositeDisposable) {
        super();
        this.kohii = kohii;
        this.disposables = compositeDisposable;
        this.liveEvents = LazyKt.lazy(new PlayerAdapter.ListenEventsProvider());
    }

    public static final class PlayerViewHolder extends RecyclerView.ViewHolder {
        private final Kohii kohii;
        private final LiveEvent<Object> listenEvents;
        private final CompositeDisposable disposables;

        /**
         * Posts true to the event stream, then calls fadeIn on the five overlay controls. It runs
         * on a tap on the item and in onPlaying.
         */
        private final void showControls() {
            this.listenEvents.setValue(true);
            ShareUtils shareUtils = ShareUtils.INSTANCE;
            View button = this.getItemView().findViewById(ViewIds.btnPlayCenter);
            shareUtils.fadeIn(button);
            button = this.getItemView().findViewById(ViewIds.btnPlayPause);
            shareUtils.fadeIn(button);
            button = this.getItemView().findViewById(ViewIds.btnPre10s);
            shareUtils.fadeIn(button);
            button = this.getItemView().findViewById(ViewIds.btnNext10s);
            shareUtils.fadeIn(button);
            button = this.getItemView().findViewById(ViewIds.btnMute);
            shareUtils.fadeIn(button);
        }

        /**
         * Posts false to the event stream, then calls showWithoutAnimation on the same five
         * controls. It runs from onPaused after the play icons are swapped in.
         */
        private final void hideControls() {
            this.listenEvents.setValue(false);
            ShareUtils shareUtils = ShareUtils.INSTANCE;
            View button = this.getItemView().findViewById(ViewIds.btnPlayCenter);
            shareUtils.showWithoutAnimation(button);
            button = this.getItemView().findViewById(ViewIds.btnPlayPause);
            shareUtils.showWithoutAnimation(button);
            button = this.getItemView().findViewById(ViewIds.btnPre10s);
            shareUtils.showWithoutAnimation(button);
            button = this.getItemView().findViewById(ViewIds.btnNext10s);
            shareUtils.showWithoutAnimation(button);
            button = this.getItemView().findViewById(ViewIds.btnMute);
            shareUtils.showWithoutAnimation(button);
        }

        /**
         * Builds a fresh Binder on every call, so each rebind from setCurrentPath goes through
         * Kohii again.
         */
        public final void bindMedia(String path) {
            Uri uri = Uri.parse(path);
            // Kotlin default-argument constructor: the two optional arguments keep their defaults
            MediaItem dataSource = new MediaItem(uri, null, null);
            Binder binder = new Binder(this.kohii, dataSource);
            Binder.Options options = binder.getOptions();
            // The path is used as the tag that identifies this playback to Kohii.
            options.setTag(path);
            options.setPreload(false);
            // REPEAT_MODE_ONE loops the same video, so onEnded is only reached in ways that skip
            // the loop.
            options.setRepeatMode(Player.REPEAT_MODE_ONE);
            options.setController(new Playback.Controller() {
                @Override
                public boolean kohiiCanPause() {
                    return true;
                }

                @Override
                public boolean kohiiCanStart() {
                    return true;
                }

                @Override
                public void setupRenderer(Playback playback, Object view) {
                    // The PlayerView's built-in controller is switched off, because the overlay
                    // buttons replace it. Its control dispatcher is taken from Kohii for this
                    // playback.
                    if (view instanceof PlayerView) {
                        ((PlayerView)view).setUseController(false);
                        ((PlayerView)view).setControlDispatcher(PlayerViewHolder.this.kohii.createControlDispatcher(playback));
                    }
                }

                @Override
                public void teardownRenderer(Playback playback, Object view) {
                    Playback.Controller.super.teardownRenderer(playback, view);
                }
            });
            View parent = this.getItemView().findViewById(ViewIds.playerView);
            PlaybackBinder playbackBinder = new PlaybackBinder();
            // Binds into the playerView container and passes PlaybackBinder as the callback that
            // receives the Playback.
            binder.bind((ViewGroup) parent, playbackBinder);
        }

        public View getItemView() {
            return this.itemView;
        }

        public final void loadIcon(ImageView view, int drawableId) {
            Glide.with(view).load(drawableId).into(view);
        }

        /**
         * Sets the initial button icons before any playback exists. The play or pause button
         * starts with the pause icon. The mute icon follows the saved preference, which
         * onMuteClick keeps up to date.
         */
        public PlayerViewHolder(View v, Kohii kohii, LiveEvent<Object> listenEvent, CompositeDisposable compositeDisposable) {
            super(v);
            this.kohii = kohii;
            this.listenEvents = listenEvent;
            this.disposables = compositeDisposable;
            ImageView button = this.getItemView().findViewById(ViewIds.btnPlayPause);
            this.loadIcon(button, R.drawable.ic_pause);
            button = this.getItemView().findViewById(ViewIds.btnPre10s);
            this.loadIcon(button, R.drawable.ic_pre_10);
            button = this.getItemView().findViewById(ViewIds.btnNext10s);
            this.loadIcon(button, R.drawable.ic_next_10);
            ImageView btnMute;
            int icon;
            if (AppPreferences.Companion.isSoundMuted()) {
                btnMute = this.getItemView().findViewById(ViewIds.btnMute);
                icon = R.drawable.ic_mute;
                this.loadIcon(btnMute, icon);
            } else {
                btnMute = this.getItemView().findViewById(ViewIds.btnMute);
                icon = R.drawable.ic_un_mute;
                this.loadIcon(btnMute, icon);
            }
        }

        /**
         * Implemented as a Kotlin Function1 so that it can serve as the Playback callback of
         * Binder.bind. invoke runs with the Playback once Kohii supplies it.
         */
        public final class PlaybackBinder extends Lambda<Unit> implements Function1<Playback, Unit> {
            private void onPlayerViewClick(PlayerAdapter.PlayerViewHolder holder, View it) {
                holder.showControls();
            }

            /**
             * Does the same as onPlayPauseClick. It unlocks the playback's manager before the
             * toggle, so the manual play or pause request goes through the manager. If no Playable
             * is attached, the tap is ignored.
             */
            private void onPlayCenterClick(Playback playback, PlayerAdapter.PlayerViewHolder holder, View it) {
                Playable mediaItem = playback.getPlayable();
                if (mediaItem != null) {
                    holder.kohii.unlockManager(playback.getManager());
                    boolean isPlaying = mediaItem.isPlaying();
                    Manager manager = playback.getManager();
                    if (isPlaying) {
                        manager.pause(mediaItem);
                    } else {
                        manager.play(mediaItem);
                    }
                }
            }

            private void onPlayPauseClick(Playback playback, PlayerAdapter.PlayerViewHolder holder, View it) {
                Playable mediaItem = playback.getPlayable();
                if (mediaItem != null) {
                    holder.kohii.unlockManager(playback.getManager());
                    boolean isPlaying = mediaItem.isPlaying();
                    Manager player = playback.getManager();
                    if (isPlaying) {
                        player.pause(mediaItem);
                    } else {
                        player.play(mediaItem);
                    }
                }
            }

            /**
             * Mutes only when the volume is exactly 1.0, and otherwise restores full sound. For
             * example, a volume of 0.5 counts as not muted, so a tap sets the volume to 1.0 and
             * unmutes.
             */
            private void onMuteClick(Playback playback, PlayerAdapter.PlayerViewHolder holder, View it) {
                float volume = playback.getVolumeInfo().getVolume();
                // full volume means the sound is on, so this click mutes it
                boolean mute = volume == 1.0F;
                // The same target of 0 with Scope.GLOBAL is used for both branches. The icon and
                // the saved preference are updated together so that the next holder starts with
                // the matching icon.
                Integer target = 0;
                Manager manager = playback.getManager();
                if (mute) {
                    manager.applyVolumeInfo(new VolumeInfo(true, 0.0F), target, Scope.GLOBAL);
                    ImageView btnMute = holder.getItemView().findViewById(ViewIds.btnMute);
                    holder.loadIcon(btnMute, R.drawable.ic_mute);
                    AppPreferences.Companion.setSoundMuted(true);
                } else {
                    manager.applyVolumeInfo(new VolumeInfo(false, 1.0F), target, Scope.GLOBAL);
                    ImageView btnMute = holder.getItemView().findViewById(ViewIds.btnMute);
                    holder.loadIcon(btnMute, R.drawable.ic_un_mute);
                    AppPreferences.Companion.setSoundMuted(false);
                }
            }

            /**
             * Seeks 10,000 ms back from the current position. For example, at 25,000 ms it goes to
             * 15,000 ms. It does nothing if there is no Playable, the renderer is not a PlayerView
             * or the PlayerView has no player.
             */
            private void onRewindClick(Playback playback, View it) {
                Playable mediaItem = playback.getPlayable();
                if (mediaItem != null) {
                    Object view = mediaItem.getRenderer();
                    if (view instanceof PlayerView) {
                        Player player = ((PlayerView)view).getPlayer();
                        if (player != null) {
                            Player current = ((PlayerView)view).getPlayer();
                            // The position is read from the PlayerView again. The null branch
                            // never runs, because player was already checked. The result is not
                            // clamped here, so near the start it can be below zero.
                            player.seekTo((current == null ? 0L : current.getCurrentPosition()) - 10000L);
                        }
                    }
                }
            }

            /**
             * This mirrors onRewindClick with +10,000 ms. For example, at 25,000 ms it goes to
             * 35,000 ms.
             */
            private void onForwardClick(Playback playback, View it) {
                Playable mediaItem = playback.getPlayable();
                if (mediaItem != null) {
                    Object view = mediaItem.getRenderer();
                    if (view instanceof PlayerView) {
                        Player player = ((PlayerView)view).getPlayer();
                        if (player != null) {
                            Player current = ((PlayerView)view).getPlayer();
                            player.seekTo((current == null ? 0L : current.getCurrentPosition()) + 10000L);
                        }
                    }
                }
            }

            @Override
            public final Unit invoke(Playback playback) {
                PlayerAdapter.PlayerViewHolder holder = PlayerViewHolder.this;
                // Tapping anywhere on the item shows the controls.
                getItemView().setOnClickListener(it -> onPlayerViewClick(holder, it));
                getItemView().findViewById(ViewIds.btnPlayCenter).setOnClickListener(it -> onPlayCenterClick(playback, holder, it));
                getItemView().findViewById(ViewIds.btnPlayPause).setOnClickListener(it -> onPlayPauseClick(playback, holder, it));
                getItemView().findViewById(ViewIds.btnMute).setOnClickListener(it -> onMuteClick(playback, holder, it));
                getItemView().findViewById(ViewIds.btnPre10s).setOnClickListener(it -> onRewindClick(playback, it));
                getItemView().findViewById(ViewIds.btnNext10s).setOnClickListener(it -> onForwardClick(playback, it));
                // The state listener keeps the icons and the event stream in step with playback.
                // onPlaying starts the timers, while onPaused swaps the icons and onEnded stops
                // the subscriptions.
                playback.addStateListener(new Playback.StateListener() {
                    @Override
                    public void onRendered(Playback playback) {
                        Playback.StateListener.super.onRendered(playback);
                    }

                    @Override
                    public void onBuffering(Playback playback, boolean active) {
                        Playback.StateListener.super.onBuffering(playback, active);
                    }

                    @Override
                    public void onVideoSizeChanged(Playback playback, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                        Playback.StateListener.super.onVideoSizeChanged(playback, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                    }

                    // Switches both play buttons to their play icons, makes the centre button
                    // fully opaque and then calls hideControls.
                    @Override
                    public void onPaused(Playback playback) {
                        Playback.StateListener.super.onPaused(playback);
                        ImageView button = holder.getItemView().findViewById(ViewIds.btnPlayPause);
                        holder.loadIcon(button, R.drawable.ic_play_video);
                        button = holder.getItemView().findViewById(ViewIds.btnPlayCenter);
                        holder.loadIcon(button, R.drawable.ic_play_circle);
                        holder.getItemView().findViewById(ViewIds.btnPlayCenter).setAlpha(1.0F);
                        holder.hideControls();
                    }

                    @Override
                    public void onEnded(Playback playback) {
                        Playback.StateListener.super.onEnded(playback);
                        // Clears the shared disposables, which stops the one-second progress timer
                        // and the RxBus seek subscription started in onPlaying. It also disposes
                        // anything else the owner added to that composite.
                        holder.disposables.clear();
                    }

                    // Events that are not SeekBarProcess are ignored. The cast to PlayerView
                    // holds, because this is only subscribed inside the instanceof branch of
                    // onPlaying. The process value is treated as seconds, so 42 seeks to 42,000
                    // ms.
                    private final void seekToPosition(Object view, Object it) {
                        if (it instanceof SeekBarProcess) {
                            Player player = ((PlayerView)view).getPlayer();
                            if (player != null) {
                                player.seekTo(((SeekBarProcess)it).getProcess() * 1000L);
                            }
                        }
                    }

                    // Converts the position to whole seconds by integer division before posting
                    // it, so 61,900 ms becomes TimeCurrent(61). If there is no player, it posts 0.
                    private final void updateProgress(PlayerAdapter.PlayerViewHolder holder, Object view, Long it) {
                        Player player = ((PlayerView)view).getPlayer();
                        holder.listenEvents.setValue(new TimeCurrent((player == null ? 0L : player.getCurrentPosition()) / 1000L));
                    }

                    @Override
                    public void onPlaying(Playback playback) {
                        Playback.StateListener.super.onPlaying(playback);
                        holder.showControls();
                        Playable mediaItem = playback.getPlayable();
                        if (mediaItem == null) {
                            return;
                        }
                        Object view = mediaItem.getRenderer();
                        if (view instanceof PlayerView) {
                            Player player = ((PlayerView)view).getPlayer();
                            long duration;
                            if (player == null) {
                                duration = 0L;
                            } else {
                                // C.TIME_UNSET (negative) while the length is not known yet
                                duration = Math.max(player.getDuration(), 0L);
                            }

                            // The duration is posted in whole seconds as the seek range. For
                            // example, 95,400 ms gives MaxSeek(95), and an unknown length gives
                            // MaxSeek(0). The int cast would overflow for durations beyond the int
                            // range of seconds.
                            holder.listenEvents.setValue(new MaxSeek((int)(duration / 1000L)));
                            // The shared disposables are cleared first, so that resuming after a
                            // pause replaces the timer and seek subscription instead of stacking a
                            // second pair.
                            holder.disposables.clear();
                            // refresh the current time once a second while playing
                            holder.disposables.add(Observable.interval(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(it -> updateProgress(holder, view, it)));
                            // Seek requests from RxBus move this player. Only SeekBarProcess
                            // values take effect.
                            holder.disposables.add(RxBus.getSubject().subscribe(it -> seekToPosition(view, it)));
                        }

                        // The pause icons and the mute button are still updated when the renderer
                        // is not a PlayerView. Only a missing Playable returns early, before this
                        // point.
                        ImageView button = holder.getItemView().findViewById(ViewIds.btnPlayPause);
                        holder.loadIcon(button, R.drawable.ic_pause);
                        button = holder.getItemView().findViewById(ViewIds.btnPlayCenter);
                        holder.loadIcon(button, R.drawable.ic_pause_circle);
                        holder.getItemView().findViewById(ViewIds.btnMute).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Playback playback, Exception error) {
                        Playback.StateListener.super.onError(playback, error);
                    }
                });
                return Unit.INSTANCE;
            }

            public PlaybackBinder() {
                // Arity 1 matches the Playback argument of invoke.
                super(1);
            }
        }
    }

    /**
     * The initializer for the liveEvents Lazy simply returns the adapter's existing listenEvents,
     * so no second stream is ever created.
     */
    final class ListenEventsProvider extends Lambda<LiveEvent<Object>> implements Function0<LiveEvent<Object>> {
        @Override
        public final LiveEvent<Object> invoke() {
            return PlayerAdapter.this.listenEvents;
        }

        ListenEventsProvider() {
            // Arity 0, because the initializer takes no arguments.
            super(0);
        }
    }
}
