/*
 * Plays a generated 30-second WAV file through VideoPlayerActivity, opened with the intent that
 * FileUtils.openVideoPlayer starts. The seek bar, time labels, ten-second buttons, play/pause
 * controls and mute are checked against the SimpleExoPlayer behind the first list item's
 * PlayerView. ExoPlayer works on its own threads, so every wait goes through play, which
 * alternates real sleeps with looper time. Mute is checked in AppPreferences and in a second
 * activity built from the same intent.
 */
package com.elvolio.savevideofb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvolio.savevideofb.util.AppPreferences;
import com.elvolio.savevideofb.util.FileUtils;
import com.elvolio.savevideofb.view.activity.VideoPlayerActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

/** The player, on a real file: a WAV tone that ExoPlayer plays without a decoder. */
public class PlayerTest extends AppTestBase {

    /**
     * Builds a mono 16-bit PCM WAV at 8000 Hz: a 44-byte header followed by two bytes per sample.
     * For 30 seconds that is 240000 samples and 480000 data bytes, and the RIFF size is 36 +
     * 480000. A 440 Hz sine at amplitude 8000 stays well inside a short.
     */
    private static File tone(int seconds) throws Exception {
        int samples = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields are, in order: fmt chunk size 16, format 1 (PCM), 1 channel, 8000 Hz,
        // byte rate 16000 (8000 × 2), block align 2, 16 bits per sample, then the data length.
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (Math.sin(i * 2 * Math.PI * 440 / 8000) * 8000));
        }
        File file = new File(app().getFilesDir(), "tone.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    /** Lets the player's threads work while the clock moves, until the condition holds. */
    private static void play(BooleanSupplier until) throws InterruptedException {
        // Each round sleeps 5 ms so the player threads get real time, then idles the looper 10 ms.
        // After 1200 rounds (about 6 s real, 12 s looper time) the assertion fails with "timed
        // out".
        for (int i = 0; i < 1200 && !until.getAsBoolean(); i++) {
            Thread.sleep(5);
            idleFor(10);
        }
        assertTrue("timed out", until.getAsBoolean());
    }

    @Test
    public void playsPausesMutesAndSeeks() throws Exception {
        File tone = tone(30);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FileUtils.Companion.openVideoPlayer(screen, tone.getPath());
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Built from the intent the app itself started, so the path arrives in the form the app
        // passes it.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        idleFor(100);
        View item = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0);
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) item.findViewById(ViewIds.playerView)).getPlayer();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);

        play(() -> player.isPlaying());
        // The seek bar counts whole seconds: the 30-second tone gives a max of 30 and a duration
        // label of 00:30.
        assertEquals(30, seekBar.getMax());
        assertEquals("00:30", ((TextView) activity.findViewById(R.id.txtDuration)).getText().toString());
        play(() -> seekBar.getProgress() >= 1);
        // The current-time label is the progress in seconds passed through formatElapsedTime, so a
        // progress of 1 reads "00:01".
        assertEquals(DateUtils.formatElapsedTime(seekBar.getProgress()), ((TextView) activity.findViewById(R.id.txtTimeCurrent)).getText().toString());

        // the bar moves the player, the buttons move it ten seconds
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 12, true);
        // A user change to 12 seeks the player to 12000 ms. The upper bound of 13000 shows that it
        // jumped there rather than playing on.
        play(() -> player.getCurrentPosition() >= 12000);
        assertTrue(player.getCurrentPosition() < 13000);
        item.findViewById(ViewIds.btnNext10s).performClick();
        // Next adds ten seconds to a position of at least 12 s, giving at least 22 s. Back then
        // takes it to about 12 s, which is under 14000.
        play(() -> player.getCurrentPosition() >= 22000);
        item.findViewById(ViewIds.btnPre10s).performClick();
        play(() -> player.getCurrentPosition() < 14000);

        // pause shows the controls, play hides them again after a moment
        item.findViewById(ViewIds.btnPlayPause).performClick();
        play(() -> !player.isPlaying());
        assertFalse(player.getPlayWhenReady());
        // Pausing shows the centre play button. After it is tapped, the button turns INVISIBLE
        // only after a while, so that check waits inside play.
        assertEquals(View.VISIBLE, item.findViewById(ViewIds.btnPlayCenter).getVisibility());
        item.findViewById(ViewIds.btnPlayCenter).performClick();
        play(() -> player.isPlaying() && item.findViewById(ViewIds.btnPlayCenter).getVisibility() == View.INVISIBLE);

        // mute is remembered for the next file
        item.findViewById(ViewIds.btnMute).performClick();
        // Mute sets the volume to exactly 0 and stores the setting.
        assertEquals(0f, player.getVolume(), 0f);
        assertTrue(AppPreferences.Companion.isSoundMuted());
        // A new activity on the same file starts muted because it reads the stored setting.
        // Unmuting there clears the setting.
        VideoPlayerActivity next = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        idleFor(100);
        View nextItem = ((RecyclerView) next.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(0f, ((SimpleExoPlayer) ((PlayerView) nextItem.findViewById(ViewIds.playerView)).getPlayer()).getVolume(), 0f);
        nextItem.findViewById(ViewIds.btnMute).performClick();
        assertFalse(AppPreferences.Companion.isSoundMuted());

        next.findViewById(R.id.btnBack).performClick();
        assertTrue(next.isFinishing());
    }
}
