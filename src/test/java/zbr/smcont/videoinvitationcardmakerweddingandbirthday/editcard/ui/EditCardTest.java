/*
 * Tests the card editor: texts placed one by one from FillData-style extras, and touch handling on
 * the motion view for select, drag, pinch, turn and double tap. It also covers the text panel's
 * size, colour and font buttons, the options menu's add and remove items, stickers and gallery
 * images, and the filter strip and undo/redo tied to the photo editor library. The helpers build
 * the activity with extras in form order and idle long enough for placement. They also synthesise
 * one- and two-finger MotionEvents with explicit times, so gesture detectors see real intervals,
 * and drive the menu without an action bar. A custom MediaStore shadow makes a gallery pick decode
 * the registered bytes, and reflection reads the library's private fields.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import zbr.smcont.videoinvitationcardmakerweddingandbirthday.R;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.SMCNTRSUNDMNCTS_MotionView;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.entity.SMCNTRSUNDMNCTS_ImageEntity;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.entity.SMCNTRSUNDMNCTS_MotionEntity;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.entity.SMCNTRSUNDMNCTS_TextEntity;

@RunWith(RobolectricTestRunner.class)
public class EditCardTest {

    /**
     * KEYS follows the form's field order; startEditCard puts texts[i] under KEYS[i], so at most
     * seven texts can be passed.
     */
    private static final String[] KEYS = {"his_n", "her_n", "date", "time", "venue", "area", "city"};

    /** EditCard as MakeCard's edit button opens it, once the given texts are placed. */
    static SMCNTRSUNDMNCTS_EditCard startEditCard(String... texts) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMCNTRSUNDMNCTS_EditCard.class);
        for (int i = 0; i < texts.length; i++) {
            intent.putExtra(KEYS[i], texts[i]);
        }
        // Every helper-built editor uses template choice 4.
        intent.putExtra("choice", 4);
        SMCNTRSUNDMNCTS_EditCard editCard = Robolectric.buildActivity(SMCNTRSUNDMNCTS_EditCard.class, intent).setup().get();
        // About 1500 ms per placed text plus 100 ms of margin; for example, two texts idle for
        // 3100 ms, and no texts idle for only 100 ms.
        ShadowLooper.idleMainLooper(1500L * texts.length + 100, TimeUnit.MILLISECONDS);
        return editCard;
    }

    private static SMCNTRSUNDMNCTS_TextEntity text(SMCNTRSUNDMNCTS_EditCard editCard, int i) {
        // The cast fails with ClassCastException if entity i is an image entity, not a text.
        return (SMCNTRSUNDMNCTS_TextEntity) editCard.motionView.entities.get(i);
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // downTime 0, the given eventTime, the action, one pointer at (x, y) and no meta state;
        // the event is recycled after dispatch, back to the platform pool.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, PointF point, long time) {
        touch(view, MotionEvent.ACTION_DOWN, point.x, point.y, time);
        // A tap is a down and an up at the same point 50 ms apart; taps 150 ms apart count as a
        // double tap in the test that uses one.
        touch(view, MotionEvent.ACTION_UP, point.x, point.y, time + 50);
    }

    /**
     * xy packs both pointers as x0, y0, x1, y1; pointer ids are 0 and 1, and each has pressure and
     * size 1.
     */
    private static void twoFingers(View view, int action, float[] xy, long time) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Two pointers with no meta or button state, precision 1 on both axes and device 0,
        // dispatched to the view like a real touch.
        MotionEvent event = MotionEvent.obtain(0, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0x1002, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void menu(SMCNTRSUNDMNCTS_EditCard editCard, int itemId) {
        // The PopupMenu only supplies a Menu for the options callbacks; idling afterwards lets
        // anything the item posted take effect.
        PopupMenu popup = new PopupMenu(editCard, editCard.motionView);
        editCard.onCreateOptionsMenu(popup.getMenu());
        editCard.onOptionsItemSelected(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placesTheCardTextsOneByOneAndStopsAtTheFirstEmptyField() {
        // date is empty while time is filled, to show placement stops at the empty field instead
        // of skipping it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMCNTRSUNDMNCTS_EditCard.class)
                .putExtra("his_n", "Ravi").putExtra("her_n", "Meera").putExtra("date", "").putExtra("time", "7 pm");
        SMCNTRSUNDMNCTS_EditCard editCard = Robolectric.buildActivity(SMCNTRSUNDMNCTS_EditCard.class, intent).setup().get();
        // By 1600 ms only the first text is placed, and the second arrives 1500 ms later.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals(1, editCard.motionView.entities.size());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(2, editCard.motionView.entities.size());
        // A further 20 seconds adds nothing, so "7 pm" after the empty date is never placed.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(2, editCard.motionView.entities.size());
        assertEquals("Ravi", text(editCard, 0).getLayer().getText());
        assertEquals("Meera", text(editCard, 1).getLayer().getText());
        // each text is drawn, and the second lies below the first
        assertTrue(text(editCard, 0).getWidth() > 20);
        // Larger y is lower on screen, so the second text is stacked below the first.
        assertTrue(text(editCard, 1).absoluteCenter().y > text(editCard, 0).absoluteCenter().y);
    }

    @Test
    public void tapSelectsAndShowsThePanelDragMovesAndEmptySpaceHidesIt() {
        SMCNTRSUNDMNCTS_EditCard editCard = startEditCard("Ravi");
        SMCNTRSUNDMNCTS_MotionView motionView = editCard.motionView;
        SMCNTRSUNDMNCTS_TextEntity ravi = text(editCard, 0);

        // A point 10 pixels in from the bottom-left corner hits no entity, so the tap clears the
        // selection and hides the edit panel.
        tap(motionView, new PointF(10, motionView.getHeight() - 10), 0);
        assertNull(motionView.getSelectedEntity());
        assertEquals(View.INVISIBLE, editCard.textEntityEditPanel.getVisibility());

        PointF center = ravi.absoluteCenter();
        // Sent at 1000 ms, far beyond the 150 ms gap that makes a double tap, so this counts as a
        // single tap that selects Ravi.
        tap(motionView, center, 1000);
        assertSame(ravi, motionView.getSelectedEntity());
        assertEquals(View.VISIBLE, editCard.textEntityEditPanel.getVisibility());

        // A 30 by 20 pixel drag in two moves shifts the centre by exactly the finger's travel.
        touch(motionView, MotionEvent.ACTION_DOWN, center.x, center.y, 2000);
        touch(motionView, MotionEvent.ACTION_MOVE, center.x + 15, center.y + 10, 2050);
        touch(motionView, MotionEvent.ACTION_MOVE, center.x + 30, center.y + 20, 2100);
        touch(motionView, MotionEvent.ACTION_UP, center.x + 30, center.y + 20, 2150);
        assertEquals(center.x + 30, ravi.absoluteCenter().x, 0.01f);
        assertEquals(center.y + 20, ravi.absoluteCenter().y, 0.01f);
        float[] values = new float[9];
        ravi.matrix.getValues(values);
        // Matrix index 2 is the x translation; here it equals the centre x minus half the entity
        // width.
        assertEquals(ravi.absoluteCenter().x - ravi.getWidth() / 2f, values[2], 0.01f);
    }

    @Test
    public void pinchScalesAndTwoFingerTurnRotatesTheSelectedEntity() {
        SMCNTRSUNDMNCTS_EditCard editCard = startEditCard("Ravi");
        SMCNTRSUNDMNCTS_TextEntity ravi = text(editCard, 0);
        PointF c = ravi.absoluteCenter();
        // the first finger lands on the text, the two turn and spread about a point beside it
        PointF f = new PointF(c.x + 80, c.y);
        // The first finger lands at f.x - 100, which is c.x - 20 and inside the text, so the text
        // becomes the entity the gesture acts on.
        touch(editCard.motionView, MotionEvent.ACTION_DOWN, f.x - 100, f.y, 0);
        // The pointer index shift marks pointer 1 as the one going down, placed 100 pixels to the
        // right of f.
        twoFingers(editCard.motionView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{f.x - 100, f.y, f.x + 100, f.y}, 10);
        // Each step turns the finger pair 9° about f and widens the radius by 10, so step 10
        // reaches 90° and a radius of 200, twice the starting 100.
        for (int step = 1; step <= 10; step++) {
            double angle = Math.toRadians(9 * step);
            float r = 100 + 10 * step;
            float dx = (float) (r * Math.cos(angle)), dy = (float) (r * Math.sin(angle));
            twoFingers(editCard.motionView, MotionEvent.ACTION_MOVE, new float[]{f.x - dx, f.y - dy, f.x + dx, f.y + dy}, 10 + 20 * step);
        }
        // the detector starts past its slop, so less than the fingers' 2x
        assertTrue(ravi.getLayer().getScale() > 1.5f && ravi.getLayer().getScale() <= 2f);
        // Rotation follows the fingers' 90° within half a degree.
        assertEquals(90f, ravi.getLayer().getRotationInDegrees(), 0.5f);
        // Although the fingers turn about f, the text's centre stays where it was.
        assertEquals(c.x, ravi.absoluteCenter().x, 0.5f);
        assertEquals(c.y, ravi.absoluteCenter().y, 0.5f);
    }

    @Test
    public void panelButtonsResizeRecolourAndChangeTheFontOfTheSelectedText() {
        SMCNTRSUNDMNCTS_EditCard editCard = startEditCard("Ravi");
        SMCNTRSUNDMNCTS_TextEntity ravi = text(editCard, 0);
        // Reference height for checking that size changes resize the entity.
        int height = ravi.getHeight();
        editCard.findViewById(R.id.text_entity_font_size_increase).performClick();
        // One increase gives 0.083 and two decreases then give 0.067, so each press changes the
        // size by 0.008, from a start of 0.075.
        assertEquals(0.083f, ravi.getLayer().getFont().getSize(), 0.0001f);
        assertTrue(ravi.getHeight() > height);
        editCard.findViewById(R.id.text_entity_font_size_decrease).performClick();
        editCard.findViewById(R.id.text_entity_font_size_decrease).performClick();
        assertEquals(0.067f, ravi.getLayer().getFont().getSize(), 0.0001f);
        assertTrue(ravi.getHeight() < height);

        // The colour dialog's view is a LinearLayout of eight swatches; clicking swatch 5 and then
        // OK applies its colour.
        editCard.findViewById(R.id.text_entity_color_change).performClick();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout swatches = (LinearLayout) shadowOf(colours).getView();
        assertEquals(8, swatches.getChildCount());
        swatches.getChildAt(5).performClick();
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each swatch's background ColorDrawable holds the colour it applies.
        int chosen = ((android.graphics.drawable.ColorDrawable) swatches.getChildAt(5).getBackground()).getColor();
        assertEquals(chosen, ravi.getLayer().getFont().getColor());
        // Checking the rendered bitmap shows the colour reaches the drawn text, not just the
        // layer's font.
        assertTrue(hasPixel(ravi.getBitmap(), chosen));

        editCard.findViewById(R.id.text_entity_font_change).performClick();
        ListView fonts = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int serif = 0;
        // The font list is searched by name because the position of DejaVuSerif in it depends on
        // the available fonts.
        while (!"DejaVuSerif".equals(fonts.getAdapter().getItem(serif))) {
            serif++;
        }
        int width = ravi.getWidth();
        // Picking a typeface re-measures the text, so its width changes.
        fonts.performItemClick(null, serif, serif);
        assertEquals("DejaVuSerif", ravi.getLayer().getFont().getTypeface());
        assertNotEquals(width, ravi.getWidth());
    }

    /**
     * Scans column by column and returns at the first pixel equal to the ARGB colour; an empty
     * bitmap gives false.
     */
    private static boolean hasPixel(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void menuAddsAnEmptyTextAndRemovesTheSelectedEntity() {
        SMCNTRSUNDMNCTS_EditCard editCard = startEditCard("Ravi");
        // Add text appends an entity with a null text and selects it.
        menu(editCard, R.id.main_add_text);
        assertEquals(2, editCard.motionView.entities.size());
        assertNull(text(editCard, 1).getLayer().getText());
        assertSame(text(editCard, 1), editCard.motionView.getSelectedEntity());

        // Remove deletes only the selected entity, leaving Ravi and no selection.
        menu(editCard, R.id.main_remove);
        assertEquals(1, editCard.motionView.entities.size());
        assertEquals("Ravi", text(editCard, 0).getLayer().getText());
        assertNull(editCard.motionView.getSelectedEntity());
    }

    @Test
    public void aTapPicksTheTopmostEntityAndTextNeverShrinksToNothing() {
        // No texts are placed, so both entities come from the menu; textChanged sets the text of
        // the entity just added and selected.
        SMCNTRSUNDMNCTS_EditCard editCard = startEditCard();
        menu(editCard, R.id.main_add_text);
        editCard.textChanged("Ravi");
        menu(editCard, R.id.main_add_text);
        editCard.textChanged("Meera");
        SMCNTRSUNDMNCTS_TextEntity meera = text(editCard, 1);
        // the two overlap between their centres
        PointF ravi = text(editCard, 0).absoluteCenter(), between = meera.absoluteCenter();
        // Moves between halfway toward Ravi's centre, the midpoint of the two centres.
        between.offset((ravi.x - between.x) / 2, (ravi.y - between.y) / 2);
        // Ravi's rect also contains the point, so the tap hits both entities, and the one added
        // later (Meera) must win.
        assertTrue(text(editCard, 0).pointInLayerRect(between));
        tap(editCard.motionView, between, 0);
        assertSame(meera, editCard.motionView.getSelectedEntity());

        // Twenty decrease presses would remove 0.16, more than the 0.075 start seen in the panel
        // test; the size stops at 0.01 and the text keeps a height above 1 pixel.
        for (int i = 0; i < 20; i++) {
            editCard.findViewById(R.id.text_entity_font_size_decrease).performClick();
        }
        assertEquals(0.01f, meera.getLayer().getFont().getSize(), 0.0001f);
        assertTrue(meera.getHeight() > 1);
    }

    @Test
    public void doubleTapOpensTheTextDialogAndTypingChangesTheText() {
        SMCNTRSUNDMNCTS_EditCard editCard = startEditCard("Ravi");
        SMCNTRSUNDMNCTS_TextEntity ravi = text(editCard, 0);
        int width = ravi.getWidth();
        // Two taps 150 ms apart form a double tap, which opens the text editor dialog.
        tap(editCard.motionView, ravi.absoluteCenter(), 0);
        tap(editCard.motionView, ravi.absoluteCenter(), 150);
        // The dialog is a framework fragment, so pending transactions must run before it can be
        // looked up by its class-name tag.
        editCard.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        SMCNTRSUNDMNCTS_TextEditorDialogFragment dialog = (SMCNTRSUNDMNCTS_TextEditorDialogFragment)
                editCard.getFragmentManager().findFragmentByTag(SMCNTRSUNDMNCTS_TextEditorDialogFragment.class.getName());
        EditText editText = (EditText) dialog.getView();
        assertEquals("Ravi", editText.getText().toString());
        // Typing updates the layer text live, and the wider text re-measures the entity.
        editText.setText("Ravi Kumar");
        assertEquals("Ravi Kumar", ravi.getLayer().getText());
        assertTrue(ravi.getWidth() > width);
    }

    /** Robolectric's MediaStore answers every Uri with a blank 100x100 bitmap; this decodes the stream as a device does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = DecodingMedia.class)
    public void addsAChosenStickerAndAPickedGalleryImage() throws Exception {
        SMCNTRSUNDMNCTS_EditCard editCard = startEditCard("Ravi");
        menu(editCard, R.id.main_add_sticker);
        // The sticker item starts the sticker picker; its result carries the chosen drawable id.
        Intent pick = shadowOf(editCard).getNextStartedActivity();
        assertEquals(SMCNTRSUNDMNCTS_StickerSelectActivity.class.getName(), pick.getComponent().getClassName());
        SMCNTRSUNDMNCTS_StickerSelectActivity stickers = Robolectric.buildActivity(SMCNTRSUNDMNCTS_StickerSelectActivity.class, pick).setup().get();
        // The picker's content root holds its sticker list; child 1 of that list is the second
        // sticker, sticker_2.
        View second = ((android.view.ViewGroup) ((android.view.ViewGroup) stickers.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        second.performClick();
        assertTrue(stickers.isFinishing());
        assertEquals(R.drawable.sticker_2, shadowOf(stickers).getResultIntent().getIntExtra("extra_sticker_id", 0));
        // The picker's own result intent is handed back, so the sticker becomes entity 1 after
        // Ravi.
        shadowOf(editCard).receiveResult(pick, Activity.RESULT_OK, shadowOf(stickers).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        SMCNTRSUNDMNCTS_ImageEntity sticker = (SMCNTRSUNDMNCTS_ImageEntity) editCard.motionView.entities.get(1);
        assertTrue(sticker.getBitmap().sameAs(BitmapFactory.decodeResource(editCard.getResources(), R.drawable.sticker_2)));

        menu(editCard, R.id.main_add_img);
        Intent gallery = shadowOf(editCard).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A 40 by 30 PNG in the cache directory stands in for the picked photo's bytes.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver serves the PNG for this uri, and DecodingMedia reads it from there.
        shadowOf(editCard.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        shadowOf(editCard).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        SMCNTRSUNDMNCTS_MotionEntity image = editCard.motionView.entities.get(2);
        assertTrue(image instanceof SMCNTRSUNDMNCTS_ImageEntity);
        // The image entity keeps the decoded bitmap's 40 by 30 size.
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
    }

    @Test
    public void filterRowsReachThePhotoEditorAndUndoRedoReachItsHistory() throws Exception {
        SMCNTRSUNDMNCTS_EditCard editCard = startEditCard();
        RecyclerView strip = editCard.findViewById(R.id.rvFilterView);
        // The strip has one row per PhotoFilter value.
        assertEquals(PhotoFilter.values().length, strip.getAdapter().getItemCount());
        // Clicking row 2 applies PhotoFilter.values()[2] to the editor's internal filter view.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        PhotoEditorView editorView = editCard.findViewById(R.id.photoEditorView);
        Object filterView = field(editorView, "mImageFilterView");
        assertEquals(PhotoFilter.values()[2], field(filterView, "mCurrentEffect"));

        PhotoEditor photoEditor = (PhotoEditor) field(editCard, "mPhotoEditor");
        int children = editorView.getChildCount();
        // addText adds one child view to the editor view; undo removes it and redo restores it, so
        // the child count moves by one each time.
        photoEditor.addText("Hello", 0xFF000000);
        assertEquals(children + 1, editorView.getChildCount());
        editCard.findViewById(R.id.undo_btn).performClick();
        assertEquals(children, editorView.getChildCount());
        editCard.findViewById(R.id.redo_btn).performClick();
        assertEquals(children + 1, editorView.getChildCount());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, and throws
        // NoSuchFieldException if the name is absent.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
