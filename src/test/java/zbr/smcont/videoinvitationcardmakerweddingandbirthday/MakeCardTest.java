/*
 * Exercises MakeCard from both of the places that open it. One is FillData's extras: the "first"
 * flag, three texts and a choice. The other is the extras EditCard's done button sends: an entity
 * count plus the position and scaled size of each entity. The shared helpers build the FillData
 * case, idle past its opening preview, and read raw resources and the temp mp3 so tests can tell
 * which track is playing. Every test runs after @Before has set a long fake media duration. The
 * tests cover the style buttons' lockout, the music dialog, call handling, and edit and back
 * navigation.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.ui.SMCNTRSUNDMNCTS_EditCard;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.SMCNTRSUNDMNCTS_MotionView;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.entity.SMCNTRSUNDMNCTS_MotionEntity;

@RunWith(RobolectricTestRunner.class)
public class MakeCardTest {

    /**
     * The provider is set for every data source, so each track MakeCard plays reports 600000 ms.
     */
    @Before
    public void knownMedia() {
        // longer than any test runs: Robolectric's looping player stalls once it has wrapped round
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** MakeCard as FillData opens it, after its opening preview has run. */
    static SMCNTRSUNDMNCTS_MakeCard startFromFillData() {
        // Only three of the seven texts are given; the rest are absent extras. choice 5 is carried
        // through to the edit intent checked later.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMCNTRSUNDMNCTS_MakeCard.class)
                .putExtra("first", true).putExtra("his_n", "Ravi").putExtra("her_n", "Meera")
                .putExtra("date", "12 May").putExtra("choice", 5);
        SMCNTRSUNDMNCTS_MakeCard makeCard = Robolectric.buildActivity(SMCNTRSUNDMNCTS_MakeCard.class, intent).setup().get();
        // 120 seconds of fake time lets every delayed step of the opening preview run, so each
        // test starts from a card that is no longer animating.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        return makeCard;
    }

    /**
     * Reads a whole raw resource into memory; try-with-resources closes the stream even if reading
     * fails.
     */
    static byte[] raw(Context context, int id) throws Exception {
        try (InputStream in = context.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    /**
     * MakeCard copies the chosen track to this path before playing it, so these bytes identify the
     * current track.
     */
    static byte[] playingTrack() throws Exception {
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Audio_Temp/temp.mp3").toPath());
    }

    @Test
    public void doneHandsEveryEntityToMakeCardWhichShowsThemOverTheSavedTemplate() throws Exception {
        // The grant lets EditCard write temp.png; the test later requires that file to be
        // non-empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), SMCNTRSUNDMNCTS_EditCard.class)
                .putExtra("his_n", "Ravi").putExtra("her_n", "Meera").putExtra("choice", 2);
        SMCNTRSUNDMNCTS_EditCard editCard = Robolectric.buildActivity(SMCNTRSUNDMNCTS_EditCard.class, edit).setup().get();
        // EditCard places one text about every 1500 ms, so 3100 ms (2 × 1500 + 100) is enough for
        // both "Ravi" and "Meera" to become entities.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        // A PopupMenu supplies a real Menu, so the options callbacks can be called directly
        // without an action bar.
        PopupMenu popup = new PopupMenu(editCard, editCard.findViewById(R.id.done_btn));
        editCard.onCreateOptionsMenu(popup.getMenu());
        editCard.onOptionsItemSelected(popup.getMenu().findItem(R.id.main_add_sticker));
        // Returns sticker_1 as if the picker had answered; the sticker becomes the third entity
        // after the two texts.
        shadowOf(editCard).receiveResult(shadowOf(editCard).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra_sticker_id", R.drawable.sticker_1));
        // Idling runs the posted work that adds the sticker to the motion view.
        shadowOf(Looper.getMainLooper()).idle();

        // The view is read before done is pressed, so its entities can be compared with the extras
        // done sends.
        SMCNTRSUNDMNCTS_MotionView motionView = editCard.findViewById(R.id.main_motion_view);
        editCard.findViewById(R.id.done_btn).performClick();
        File temp = new File(Environment.getExternalStorageDirectory(), "VideoInvitationMaker/Filtered_Template/temp.png");
        Intent next = null;
        // Polls until both the MakeCard intent and a non-empty temp.png exist, for at most 500
        // rounds of 100 ms looper time plus a 10 ms real sleep. next is kept once found because
        // getNextStartedActivity removes the intent it returns.
        for (int i = 0; i < 500 && (next == null || temp.length() == 0); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            next = next != null ? next : shadowOf(editCard).getNextStartedActivity();
        }
        assertEquals(SMCNTRSUNDMNCTS_MakeCard.class.getName(), next.getComponent().getClassName());
        assertTrue(temp.length() > 0);
        // The size is 3: two texts and one sticker.
        assertEquals(3, next.getIntExtra("size", 0));
        for (int i = 0; i < 3; i++) {
            SMCNTRSUNDMNCTS_MotionEntity entity = motionView.entities.get(i);
            float[] values = new float[9];
            entity.matrix.getValues(values);
            // The extras for index i are the matrix translation and the matrix scale multiplied by
            // the entity's unscaled size. For example, an entity 200 pixels wide at scale 0.5
            // sends dataI_W_i = 100.
            assertEquals(values[Matrix.MTRANS_X], next.getFloatExtra("datax_" + i, -1), 0.001f);
            assertEquals(values[Matrix.MTRANS_Y], next.getFloatExtra("datay_" + i, -1), 0.001f);
            assertEquals(values[Matrix.MSCALE_X] * entity.getWidth(), next.getFloatExtra("dataI_W_" + i, -1), 0.001f);
            assertEquals(values[Matrix.MSCALE_Y] * entity.getHeight(), next.getFloatExtra("dataI_H_" + i, -1), 0.001f);
        }
        // The entity bitmaps travel through BitmapUtils, not the intent; there is one per entity.
        assertEquals(3, SMCNTRSUNDMNCTS_BitmapUtils.getBitmaps().size());

        SMCNTRSUNDMNCTS_MakeCard makeCard = Robolectric.buildActivity(SMCNTRSUNDMNCTS_MakeCard.class, next).setup().get();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Four children: the saved template as the background, plus one image per entity.
        assertEquals(4, makeCard.relativeLayout.getChildCount());
        ImageView background = (ImageView) makeCard.relativeLayout.getChildAt(0);
        assertTrue(((BitmapDrawable) background.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(temp.getPath())));
        for (int i = 0; i < 3; i++) {
            // The image views sit in entity order, each one directly after the background, at
            // child i + 1.
            assertEquals(makeCard.imageViews.get(i), makeCard.relativeLayout.getChildAt(i + 1));
            assertEquals(View.VISIBLE, makeCard.imageViews.get(i).getVisibility());
        }
    }

    @Test
    public void eachStyleButtonRunsItsPreviewAndTheOthersRefuseWhileItRuns() {
        SMCNTRSUNDMNCTS_MakeCard makeCard = startFromFillData();
        // Button index equals the anim value it sets: fade 0, up 1, slice 2.
        int[] buttons = {R.id.fade_btn, R.id.up_btn, R.id.slice_btn};
        for (int anim = 0; anim < 3; anim++) {
            makeCard.findViewById(buttons[anim]).performClick();
            assertEquals(anim, makeCard.anim);
            // While a preview runs, at least one of the up, slide or zoom flags is set; this is
            // what the refusal below depends on.
            assertTrue(makeCard.up || makeCard.slide || makeCard.zoom);
            // Each preview first hides the texts again, so the seventh text is hidden right after
            // the click.
            assertEquals(View.GONE, makeCard.textViews.get(6).getVisibility());
            // Pressing the next style while one runs only shows a toast and leaves anim unchanged.
            makeCard.findViewById(buttons[(anim + 1) % 3]).performClick();
            assertEquals("please wait animation to complete", ShadowToast.getTextOfLatestToast());
            assertEquals(anim, makeCard.anim);
            ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
            // After 120 seconds every flag is clear, so the next loop round's click is accepted.
            assertFalse(makeCard.up || makeCard.slide || makeCard.zoom);
            // the template and the seven texts, rebuilt for this style
            assertEquals(8, makeCard.relativeLayout.getChildCount());
            for (TextView textView : makeCard.textViews) {
                assertEquals(View.VISIBLE, textView.getVisibility());
            }
        }
        // These checks follow the last style run (slice); getTextSize reports pixels.
        assertEquals(20f, makeCard.textViews.get(0).getTextSize(), 0.01f);
        // Text 1 holds the her_n extra.
        assertEquals("Meera", makeCard.textViews.get(1).getText().toString());
    }

    @Test
    public void musicListPlaysTheTrackPickedAndACallStopsIt() throws Exception {
        SMCNTRSUNDMNCTS_MakeCard makeCard = startFromFillData();
        // Opening the list dialog pauses playback until a track is picked.
        makeCard.findViewById(R.id.music_btn).performClick();
        assertTrue(makeCard.dialog.isShowing());
        assertFalse(makeCard.mediaPlayer.isPlaying());
        // The list offers exactly two tracks.
        assertEquals(2, makeCard.music_listview.getAdapter().getCount());
        // Picking position 1 dismisses the dialog, copies soft_tone to the temp file and starts
        // playing it.
        makeCard.music_listview.performItemClick(null, 1, 1);
        assertFalse(makeCard.dialog.isShowing());
        assertTrue(makeCard.mediaPlayer.isPlaying());
        assertArrayEquals(raw(makeCard, R.raw.soft_tone), playingTrack());

        TelephonyManager telephony = (TelephonyManager) makeCard.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow notifies registered call-state listeners, and a ringing call pauses the
        // player.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertFalse(makeCard.mediaPlayer.isPlaying());
        // Picking a track again restarts playback after a call.
        makeCard.music_listview.performItemClick(null, 0, 0);
        assertTrue(makeCard.mediaPlayer.isPlaying());
        // An answered call (off-hook) also stops playback.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "123");
        assertFalse(makeCard.mediaPlayer.isPlaying());
    }

    @Test
    public void editOpensTheEditorOnlyTheFirstTimeAndBackReturnsToTheForm() {
        SMCNTRSUNDMNCTS_MakeCard makeCard = startFromFillData();
        // The first edit press starts EditCard with the texts and choice carried over and leaves
        // MakeCard running.
        makeCard.findViewById(R.id.edit_btn).performClick();
        Intent edit = shadowOf(makeCard).getNextStartedActivity();
        assertEquals(SMCNTRSUNDMNCTS_EditCard.class.getName(), edit.getComponent().getClassName());
        assertEquals("Meera", edit.getStringExtra("her_n"));
        assertEquals(5, edit.getIntExtra("choice", 0));
        assertFalse(makeCard.isFinishing());

        // The second MakeCard is built from identical extras, so its different answer to the edit
        // press comes only from the earlier press: it starts nothing and finishes.
        SMCNTRSUNDMNCTS_MakeCard again = startFromFillData();
        again.findViewById(R.id.edit_btn).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());

        // Back finishes MakeCard and returns to the form activity.
        makeCard.onBackPressed();
        assertTrue(makeCard.isFinishing());
        assertEquals(SMCNTRSUNDMNCTS_FillData.class.getName(), shadowOf(makeCard).getNextStartedActivity().getComponent().getClassName());
    }
}
