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
import com.elvolio.savevideofb.event.TimeDuration;
import com.elvolio.savevideofb.util.AppPreferences;
import com.elvolio.savevideofb.util.RxBus;
import com.elvolio.savevideofb.util.ShareUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import d.f.a.d.c_2;

import f.b.i_2;

import h.a.b.e_2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.TimeUnit;

import kohii.v1.core.Manager;
import kohii.v1.core.d_2;
import kohii.v1.core.h0;
import kohii.v1.core.q;
import kohii.v1.core.t;
import kohii.v1.core.v;
import kohii.v1.core.w;
import kohii.v1.exoplayer.j_2;

public final class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder> {
    private final j_2 kohii;
    private final CompositeDisposable disposables;
    private String currentPath = "";
    private final c_2<Object> listenEvents = new c_2<>();
    private final Lazy liveEvents;

    public final LiveData<Object> getLiveEvents() {
        return (LiveData)liveEvents.getValue();
    }

    public final void setCurrentPath(String path) {
        this.currentPath = path;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void onBindViewHolder(PlayerAdapter.PlayerViewHolder holder, int position) {
        holder.bindMedia(this.currentPath);
    }

    @Override
    public PlayerAdapter.PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player, parent, false);
        return new PlayerAdapter.PlayerViewHolder(v, this.kohii, this.listenEvents, this.disposables);
    }

    public PlayerAdapter(j_2 kohii, CompositeDisposable compositeDisposable) {
        super();
        this.kohii = kohii;
        this.disposables = compositeDisposable;
        this.liveEvents = LazyKt.lazy(new PlayerAdapter.ListenEventsProvider());
    }

    public static final class PlayerViewHolder extends RecyclerView.ViewHolder {
        private final j_2 kohii;
        private final c_2<Object> listenEvents;
        private final CompositeDisposable disposables;

        private final void showControls() {
            this.listenEvents.m(true);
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

        private final void hideControls() {
            this.listenEvents.m(false);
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

        public final void bindMedia(String path) {
            Uri uri = Uri.parse(path);
            // Kotlin default-argument constructor: the two optional arguments keep their defaults
            h.a.b.c_2 dataSource = new h.a.b.c_2(uri, null, null, 6, null);
            d_2 binder = new d_2(this.kohii, dataSource);
            d_2.a options = binder.b();
            options.q(path);
            options.o(false);
            options.p(1);
            options.m(new t.j_2() {
                @Override
                public boolean b() {
                    return true;
                }

                @Override
                public boolean a() {
                    return true;
                }

                @Override
                public void d(t playback, Object view) {
                    if (view instanceof PlayerView) {
                        ((PlayerView)view).setUseController(false);
                        ((PlayerView)view).setControlDispatcher(PlayerViewHolder.this.kohii.j(playback));
                    }
                }

                @Override
                public void c(t playback, Object view) {
                    v.a(this, playback, view);
                }
            });
            View parent = this.getItemView().findViewById(ViewIds.playerView);
            PlaybackBinder playbackBinder = new PlaybackBinder();
            binder.a((ViewGroup) parent, playbackBinder);
        }

        public View getItemView() {
            return this.itemView;
        }

        public final void loadIcon(ImageView view, int drawableId) {
            Glide.with(view).load(drawableId).into(view);
        }

        public PlayerViewHolder(View v, j_2 kohii, c_2<Object> listenEvent, CompositeDisposable compositeDisposable) {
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

        public final class PlaybackBinder extends Lambda<Unit> implements Function1<t, Unit> {
            private void onPlayerViewClick(PlayerAdapter.PlayerViewHolder holder, View it) {
                holder.showControls();
            }

            private void onPlayCenterClick(t playback, PlayerAdapter.PlayerViewHolder holder, View it) {
                q mediaItem = playback.C();
                if (mediaItem != null) {
                    holder.kohii.h(playback.B());
                    boolean isPlaying = mediaItem.p();
                    Manager manager = playback.B();
                    if (isPlaying) {
                        manager.a0(mediaItem);
                    } else {
                        manager.b0(mediaItem);
                    }
                }
            }

            private void onPlayPauseClick(t playback, PlayerAdapter.PlayerViewHolder holder, View it) {
                q mediaItem = playback.C();
                if (mediaItem != null) {
                    holder.kohii.h(playback.B());
                    boolean isPlaying = mediaItem.p();
                    Manager player = playback.B();
                    if (isPlaying) {
                        player.a0(mediaItem);
                    } else {
                        player.b0(mediaItem);
                    }
                }
            }

            private void onMuteClick(t playback, PlayerAdapter.PlayerViewHolder holder, View it) {
                float volume = playback.O().e();
                // full volume means the sound is on, so this click mutes it
                boolean mute = volume == 1.0F;
                Integer target = 0;
                Manager manager = playback.B();
                if (mute) {
                    manager.x(new e_2(true, 0.0F), target, h0.GLOBAL);
                    ImageView btnMute = holder.getItemView().findViewById(ViewIds.btnMute);
                    holder.loadIcon(btnMute, R.drawable.ic_mute);
                    AppPreferences.Companion.setSoundMuted(true);
                } else {
                    manager.x(new e_2(false, 1.0F), target, h0.GLOBAL);
                    ImageView btnMute = holder.getItemView().findViewById(ViewIds.btnMute);
                    holder.loadIcon(btnMute, R.drawable.ic_un_mute);
                    AppPreferences.Companion.setSoundMuted(false);
                }
            }

            private void onRewindClick(t playback, View it) {
                q mediaItem = playback.C();
                if (mediaItem != null) {
                    Object view = mediaItem.n();
                    if (view instanceof PlayerView) {
                        Player player = ((PlayerView)view).getPlayer();
                        if (player != null) {
                            Player current = ((PlayerView)view).getPlayer();
                            player.seekTo((current == null ? 0L : current.o0()) - 10000L);
                        }
                    }
                }
            }

            private void onForwardClick(t playback, View it) {
                q mediaItem = playback.C();
                if (mediaItem != null) {
                    Object view = mediaItem.n();
                    if (view instanceof PlayerView) {
                        Player player = ((PlayerView)view).getPlayer();
                        if (player != null) {
                            Player current = ((PlayerView)view).getPlayer();
                            player.seekTo((current == null ? 0L : current.o0()) + 10000L);
                        }
                    }
                }
            }

            @Override
            public final Unit invoke(t playback) {
                PlayerAdapter.PlayerViewHolder holder = PlayerViewHolder.this;
                getItemView().setOnClickListener(it -> onPlayerViewClick(holder, it));
                getItemView().findViewById(ViewIds.btnPlayCenter).setOnClickListener(it -> onPlayCenterClick(playback, holder, it));
                getItemView().findViewById(ViewIds.btnPlayPause).setOnClickListener(it -> onPlayPauseClick(playback, holder, it));
                getItemView().findViewById(ViewIds.btnMute).setOnClickListener(it -> onMuteClick(playback, holder, it));
                getItemView().findViewById(ViewIds.btnPre10s).setOnClickListener(it -> onRewindClick(playback, it));
                getItemView().findViewById(ViewIds.btnNext10s).setOnClickListener(it -> onForwardClick(playback, it));
                playback.i(new t.l_2() {
                    @Override
                    public void b(t playback) {
                        w.f(this, playback);
                    }

                    @Override
                    public void a(t playback, boolean active) {
                        w.a(this, playback, active);
                    }

                    @Override
                    public void e(t playback, int first, int second, int third, float ratio) {
                        w.g(this, playback, first, second, third, ratio);
                    }

                    @Override
                    public void d(t playback) {
                        w.d(this, playback);
                        ImageView button = holder.getItemView().findViewById(ViewIds.btnPlayPause);
                        holder.loadIcon(button, R.drawable.ic_play_video);
                        button = holder.getItemView().findViewById(ViewIds.btnPlayCenter);
                        holder.loadIcon(button, R.drawable.ic_play_circle);
                        holder.getItemView().findViewById(ViewIds.btnPlayCenter).setAlpha(1.0F);
                        holder.hideControls();
                    }

                    @Override
                    public void c(t playback) {
                        w.b(this, playback);
                        holder.disposables.d();
                    }

                    private final void seekToPosition(Object view, Object it) {
                        if (it instanceof SeekBarProcess) {
                            Player player = ((PlayerView)view).getPlayer();
                            if (player != null) {
                                player.seekTo(((SeekBarProcess)it).getProcess() * 1000L);
                            }
                        }
                    }

                    private final void updateProgress(PlayerAdapter.PlayerViewHolder holder, Object view, Long it) {
                        Player player = ((PlayerView)view).getPlayer();
                        holder.listenEvents.m(new TimeCurrent((player == null ? 0L : player.o0()) / 1000L));
                    }

                    @Override
                    public void f(t playback) {
                        w.e(this, playback);
                        holder.showControls();
                        q mediaItem = playback.C();
                        if (mediaItem == null) {
                            return;
                        }
                        Object view = mediaItem.n();
                        if (view instanceof PlayerView) {
                            Player player = ((PlayerView)view).getPlayer();
                            long duration;
                            if (player == null) {
                                duration = 0L;
                            } else {
                                duration = player.e0();
                            }

                            holder.listenEvents.m(new TimeDuration((int)(duration / 1000L)));
                            holder.disposables.d();
                            // refresh the current time once a second while playing
                            holder.disposables.b(i_2.i(1L, TimeUnit.SECONDS).j(AndroidSchedulers.mainThread()).q(AndroidSchedulers.mainThread()).n(it -> updateProgress(holder, view, it)));
                            holder.disposables.b(RxBus.getSubject().n(it -> seekToPosition(view, it)));
                        }

                        ImageView button = holder.getItemView().findViewById(ViewIds.btnPlayPause);
                        holder.loadIcon(button, R.drawable.ic_pause);
                        button = holder.getItemView().findViewById(ViewIds.btnPlayCenter);
                        holder.loadIcon(button, R.drawable.ic_pause_circle);
                        holder.getItemView().findViewById(ViewIds.btnMute).setVisibility(0);
                    }

                    @Override
                    public void g(t playback, Exception error) {
                        w.c(this, playback, error);
                    }
                });
                return Unit.INSTANCE;
            }

            public PlaybackBinder() {
                super(1);
            }
        }
    }

    final class ListenEventsProvider extends Lambda<c_2<Object>> implements Function0<c_2<Object>> {
        @Override
        public final c_2<Object> invoke() {
            return PlayerAdapter.this.listenEvents;
        }

        ListenEventsProvider() {
            super(0);
        }
    }
}
