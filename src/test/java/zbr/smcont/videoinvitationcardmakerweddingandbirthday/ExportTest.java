package zbr.smcont.videoinvitationcardmakerweddingandbirthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.ListView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    private static Bitmap solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void makeVideoWritesTheCardWithItsMusicAsAnMp4AndOpensSavedVideos() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // what EditCard leaves behind: the template as temp.png and two stickers
        File template = new File(storage, "VideoInvitationMaker/Filtered_Template/temp.png");
        template.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(template)) {
            solid(320, Color.YELLOW).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new SMCNTRSUNDMNCTS_BitmapUtils().setBitmaps(new ArrayList<>(Arrays.asList(solid(40, Color.RED), solid(40, Color.BLUE))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMCNTRSUNDMNCTS_MakeCard.class).putExtra("size", 2);
        for (int i = 0; i < 2; i++) {
            intent.putExtra("datax_" + i, 60f + 120 * i).putExtra("datay_" + i, 150f)
                    .putExtra("dataI_W_" + i, 40f).putExtra("dataI_H_" + i, 40f);
        }
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        SMCNTRSUNDMNCTS_MakeCard makeCard = Robolectric.buildActivity(SMCNTRSUNDMNCTS_MakeCard.class, intent).setup().get();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

        // the length the device reports for the track, as ffprobe reads it
        String track = new File(storage, "Audio_Temp/temp.mp3").getPath();
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", track);
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(Double.parseDouble(seconds) * 1000)));

        makeCard.findViewById(R.id.make_video).performClick();
        Intent next = null;
        for (int i = 0; i < 6000 && next == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            next = shadowOf(makeCard).getNextStartedActivity();
        }
        assertEquals(SMCNTRSUNDMNCTS_Saved_Videos.class.getName(), next.getComponent().getClassName());
        File[] videos = new File(storage, "VideoInvitationMaker/MyCreation/videos").listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith("temp.mp4"));
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height", "-of", "csv=p=0", videos[0].getPath());
        int width = makeCard.getResources().getDisplayMetrics().widthPixels;
        assertTrue(streams, streams.contains("video," + width + "," + width));
        assertTrue(streams, streams.contains("audio"));
        assertEquals(0, new File(storage, "saved_images").list().length);
    }

    @Test
    public void savedVideosListsTheVideosAndPlaysTheOneTapped() throws Exception {
        File videos = new File(Environment.getExternalStorageDirectory(), "VideoInvitationMaker/MyCreation/videos");
        videos.mkdirs();
        assertTrue(new File(videos, "02012027_101500temp.mp4").createNewFile());
        assertTrue(new File(videos, "01012027_090000temp.mp4").createNewFile());
        SMCNTRSUNDMNCTS_Saved_Videos saved = Robolectric.buildActivity(SMCNTRSUNDMNCTS_Saved_Videos.class).setup().get();
        ListView list = saved.findViewById(R.id.videos_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("01012027_090000temp.mp4", list.getAdapter().getItem(0));
        list.performItemClick(null, 1, 1);
        VideoView video = saved.findViewById(R.id.video_view);
        assertEquals(new File(videos, "02012027_101500temp.mp4").getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }
}
