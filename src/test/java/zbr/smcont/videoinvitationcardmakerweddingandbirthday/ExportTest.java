/*
 * Robolectric tests of the export path and the saved-videos screen. They put a template and
 * sticker bitmaps where MakeCard expects them, drive its buttons while advancing the main looper,
 * and check the files it leaves behind. Real media files are inspected by running ffprobe, which
 * must be on the test machine's path.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import org.junit.Before;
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

    /**
     * Runs a command with stderr merged into stdout and fails the test on a non-zero exit, showing
     * the output. The output is read to the end before waitFor, so a full pipe cannot block the
     * process.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /**
     * One-colour squares, so a single sampled pixel shows which bitmap was drawn there.
     */
    private static Bitmap solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Each data source the shadow media player opens reports a length of 600000 ms, which is ten
     * minutes, with no preparation delay.
     */
    @Before
    public void knownMedia() {
        // as in MakeCardTest: longer than any test runs
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** The template as EditCard or FillData leaves it, in temp.png. */
    private static void yellowTemplate(File storage) throws Exception {
        // A 320 px yellow square, the background MakeCard draws under the entities.
        File template = new File(storage, "VideoInvitationMaker/Filtered_Template/temp.png");
        template.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(template)) {
            solid(320, Color.YELLOW).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void makeVideoWritesTheCardWithItsMusicAsAnMp4AndOpensSavedVideos() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // what EditCard leaves behind: the template as temp.png and two stickers
        yellowTemplate(storage);
        // Passed the way EditCard passes them: the bitmaps in this holder, and positions and sizes
        // as indexed extras in the same order. Sticker i sits at x = 60 + 120 i, so at 60 and 180,
        // both at y 150.
        new SMCNTRSUNDMNCTS_BitmapUtils().setBitmaps(new ArrayList<>(Arrays.asList(solid(40, Color.RED), solid(40, Color.BLUE))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMCNTRSUNDMNCTS_MakeCard.class).putExtra("size", 2);
        for (int i = 0; i < 2; i++) {
            intent.putExtra("datax_" + i, 60f + 120 * i).putExtra("datay_" + i, 150f)
                    .putExtra("dataI_W_" + i, 40f).putExtra("dataI_H_" + i, 40f);
        }
        SMCNTRSUNDMNCTS_MakeCard makeCard = Robolectric.buildActivity(SMCNTRSUNDMNCTS_MakeCard.class, intent).setup().get();
        // Lets whatever MakeCard posts during start-up run, so Audio_Temp/temp.mp3 exists when
        // ffprobe reads it.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

        // the length the device reports for the track, as ffprobe reads it
        String track = new File(storage, "Audio_Temp/temp.mp3").getPath();
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", track);
        // The shadow retriever knows nothing of the file, so the real length is registered in
        // milliseconds: ffprobe's 12.48 gives "12480".
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(Double.parseDouble(seconds) * 1000)));

        makeCard.findViewById(R.id.make_video).performClick();
        Intent next = null;
        // Each pass advances 10 ms of looper time and sleeps 10 ms of real time, so work off the
        // main thread can progress; 6000 passes allow about a minute of each.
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
        // The video must be a square of the screen width, such as "video,480,480" on a 480 px wide
        // screen, and must carry an audio stream.
        assertTrue(streams, streams.contains("video," + width + "," + width));
        assertTrue(streams, streams.contains("audio"));
        // The frames folder must still exist but be empty once the video is written.
        assertEquals(0, new File(storage, "saved_images").list().length);
    }

    @Test
    public void everyStyleWritesTheStickerFramesAfterTheTexts() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        yellowTemplate(storage);
        new SMCNTRSUNDMNCTS_BitmapUtils().setBitmaps(new ArrayList<>(Arrays.asList(solid(40, Color.RED))));
        // Sticker 0 is a 40 px square at (100, 200). Each text field's value is its own key, so
        // every text is non-empty and gets drawn.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMCNTRSUNDMNCTS_MakeCard.class)
                .putExtra("first", true).putExtra("size", 1).putExtra("datax_0", 100f).putExtra("datay_0", 200f)
                .putExtra("dataI_W_0", 40f).putExtra("dataI_H_0", 40f);
        for (String field : new String[]{"his_n", "her_n", "date", "time", "venue", "area", "city"}) {
            intent.putExtra(field, field);
        }
        SMCNTRSUNDMNCTS_MakeCard makeCard = Robolectric.buildActivity(SMCNTRSUNDMNCTS_MakeCard.class, intent).setup().get();
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        File frames = new File(storage, "saved_images");
        int[] buttons = {R.id.fade_btn, R.id.up_btn, R.id.slice_btn};
        for (int anim = 0; anim < 3; anim++) {
            // the first style is the one the screen opens with; the others are picked, which
            // captures the texts again
            if (anim > 0) {
                makeCard.findViewById(buttons[anim]).performClick();
                ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
            }
            // Writes the current style's frames into saved_images; the test takes the last name in
            // sort order as the final frame.
            makeCard.get_file_data();
            String[] names = frames.list();
            Arrays.sort(names);
            // the last frame has the sticker in place: 20 up and left of where it was handed in,
            // drawn 17 right and 10 down
            int pixel = BitmapFactory.decodeFile(new File(frames, names[names.length - 1]).getPath()).getPixel(117, 210);
            assertTrue(anim + ": " + Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
            // Clearing the frames keeps frames left from this style from being read as the next
            // style's last frame.
            makeCard.delete_temp_imgs();
        }
    }

    @Test
    public void aFailedLoopOrEncodingClosesThePleaseWaitDialog() throws Exception {
        File loop = new File(Environment.getExternalStorageDirectory(), "Audio_Temp/temp1.mp3");
        yellowTemplate(Environment.getExternalStorageDirectory());
        // fields left empty write no frames; the track's length is first unknown, then known
        for (boolean lengthKnown : new boolean[]{false, true}) {
            SMCNTRSUNDMNCTS_MakeCard makeCard = MakeCardTest.startFromFillData();
            if (lengthKnown) {
                ShadowMediaMetadataRetriever.addMetadata(new File(loop.getParentFile(), "temp.mp3").getPath(),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
            }
            makeCard.findViewById(R.id.make_video).performClick();
            // The dialog must be up right after the click and gone within 3000 polls of 10 ms, so
            // the failure path still closes it.
            assertTrue(makeCard.progressDialog.isShowing());
            for (int i = 0; i < 3000 && makeCard.progressDialog.isShowing(); i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            assertFalse(makeCard.progressDialog.isShowing());
            // with the length known the loop is made and the encoding is what fails
            assertEquals(lengthKnown, loop.exists());
            // No activity may start after a failure, unlike the success case, which opens
            // Saved_Videos.
            assertNull(shadowOf(makeCard).getNextStartedActivity());
        }
    }

    @Test
    public void savedVideosListsTheVideosAndPlaysTheOneTapped() throws Exception {
        File videos = new File(Environment.getExternalStorageDirectory(), "VideoInvitationMaker/MyCreation/videos");
        videos.mkdirs();
        // Created in reverse sort order, so the screen must sort them itself; the files are empty,
        // since only names and paths matter here.
        assertTrue(new File(videos, "02012027_101500temp.mp4").createNewFile());
        assertTrue(new File(videos, "01012027_090000temp.mp4").createNewFile());
        SMCNTRSUNDMNCTS_Saved_Videos saved = Robolectric.buildActivity(SMCNTRSUNDMNCTS_Saved_Videos.class).setup().get();
        ListView list = saved.findViewById(R.id.videos_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("01012027_090000temp.mp4", list.getAdapter().getItem(0));
        // Position 1 is the name that sorts second, which was created first, so the played path
        // proves the tap reads the sorted list.
        list.performItemClick(null, 1, 1);
        VideoView video = saved.findViewById(R.id.video_view);
        assertEquals(new File(videos, "02012027_101500temp.mp4").getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }
}
