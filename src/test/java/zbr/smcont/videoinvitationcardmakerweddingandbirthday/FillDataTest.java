/*
 * Launches the app from its launcher entry and checks the hand-off between the form activity and
 * the preview activity. The test fills the seven form fields, picks template 2 and presses next,
 * then reads the extras on the recorded intent and the template image saved to external storage.
 * It then builds MakeCard from that same intent and advances fake time. Afterwards it checks that
 * all texts are revealed in form order and that the first track's bytes were copied to the temp
 * file the player uses.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class FillDataTest {

    @Test
    public void launcherFormStartsMakeCardWhichShowsTheTextsAndPlaysTheFirstTrack() throws Exception {
        // The launch intent comes from the package manager, so the assertion below proves that the
        // form activity is the launcher entry, not just that it can be started.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SMCNTRSUNDMNCTS_FillData.class.getName(), launch.getComponent().getClassName());
        // setup() drives create, start and resume, so the form's views exist and can be filled.
        SMCNTRSUNDMNCTS_FillData fillData = Robolectric.buildActivity(SMCNTRSUNDMNCTS_FillData.class, launch).setup().get();
        // values, ids and the keys below are parallel arrays, so index i must mean the same field
        // in all three; the order also matters because the test later compares MakeCard's
        // textViews against values in this order.
        String[] values = {"Ravi", "Meera", "12 May", "7 pm", "Rose Hall", "Park Street", "Pune"};
        int[] ids = {R.id.his_n, R.id.her_n, R.id.date, R.id.time, R.id.venue, R.id.area, R.id.city};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) fillData.findViewById(ids[i])).setText(values[i]);
        }
        ((Spinner) fillData.findViewById(R.id.template)).setSelection(2);
        // Robolectric records the started activity instead of launching it, so the intent has to
        // be read back from the shadow.
        fillData.findViewById(R.id.next_btn).performClick();

        Intent started = shadowOf(fillData).getNextStartedActivity();
        assertEquals(SMCNTRSUNDMNCTS_MakeCard.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("first", false));
        String[] keys = {"his_n", "her_n", "date", "time", "venue", "area", "city"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(values[i], started.getStringExtra(keys[i]));
        }
        // Spinner position 2 arrives unchanged as the "choice" extra.
        assertEquals(2, started.getIntExtra("choice", -1));
        File background = new File(Environment.getExternalStorageDirectory(), "VideoInvitationMaker/Filtered_Template/temp.png");
        // sameAs compares pixels, so the saved temp.png must be an exact copy of img3, the
        // drawable the test pairs with template 2.
        assertTrue(BitmapFactory.decodeFile(background.getPath()).sameAs(BitmapFactory.decodeResource(fillData.getResources(), R.drawable.img3)));

        // A ten-minute fake track (600000 ms) outlasts the 60 seconds idled below, so the player
        // is still on its first pass when the test checks it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        SMCNTRSUNDMNCTS_MakeCard makeCard = Robolectric.buildActivity(SMCNTRSUNDMNCTS_MakeCard.class, started).setup().get();
        // Just after setup the seventh text (index 6) is still hidden, because the opening preview
        // reveals the texts over time.
        assertEquals(View.GONE, makeCard.textViews.get(6).getVisibility());
        assertTrue(makeCard.mediaPlayer.isPlaying());
        // Sixty seconds of main-looper time run every delayed reveal step that the preview posted.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        List<String> shown = new ArrayList<>();
        for (TextView textView : makeCard.textViews) {
            assertEquals(View.VISIBLE, textView.getVisibility());
            // Every revealed text must be attached directly to the card's relativeLayout.
            assertEquals(makeCard.relativeLayout, textView.getParent());
            shown.add(textView.getText().toString());
        }
        assertEquals(Arrays.asList(values), shown);

        // MakeCard plays from Audio_Temp/temp.mp3, so a byte-for-byte match with the raw
        // bright_tone resource shows which track it picked first.
        byte[] copied = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Audio_Temp/temp.mp3").toPath());
        try (InputStream first = makeCard.getResources().openRawResource(R.raw.bright_tone)) {
            assertArrayEquals(first.readAllBytes(), copied);
        }
    }
}
