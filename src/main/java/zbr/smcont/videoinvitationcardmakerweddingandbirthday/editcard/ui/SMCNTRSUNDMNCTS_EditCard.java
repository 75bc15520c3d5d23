/*
 * Runs the screen where an invitation card is edited: a background template chosen by the "choice"
 * extra fills a square PhotoEditorView, and a SMCNTRSUNDMNCTS_MotionView of the same size on top
 * holds movable text and image entities. onCreate binds the views, sizes them and starts
 * load_data, which adds the intent's text fields as text entities one per 1.5 s tick. Menu items,
 * the text edit panel, the filter strip and the text editor dialog then change the entities or the
 * background. The done button and back both run SaveFile: it saves the filtered background, writes
 * each entity's bitmap, position, size and rotation into an intent for SMCNTRSUNDMNCTS_MakeCard,
 * and starts that screen after a short delay.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;
import ja.burhanrashid52.photoeditor.SaveSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zbr.smcont.videoinvitationcardmakerweddingandbirthday.R;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.SMCNTRSUNDMNCTS_BitmapUtils;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.SMCNTRSUNDMNCTS_MakeCard;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.ui.adapter.SMCNTRSUNDMNCTS_FontsAdapter;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.utils.SMCNTRSUNDMNCTS_FontProvider;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.viewmodel.SMCNTRSUNDMNCTS_Font;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.viewmodel.SMCNTRSUNDMNCTS_Layer;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.viewmodel.SMCNTRSUNDMNCTS_TextLayer;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.SMCNTRSUNDMNCTS_MotionView;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.entity.SMCNTRSUNDMNCTS_ImageEntity;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.entity.SMCNTRSUNDMNCTS_MotionEntity;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.entity.SMCNTRSUNDMNCTS_TextEntity;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.filters.FilterListener;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.filters.SMCNTRSUNDMNCTS_FilterViewAdapter;

/**
 * Receives edited text from SMCNTRSUNDMNCTS_TextEditorDialogFragment through textChanged, and
 * filter picks from the filter strip through onFilterSelected.
 */
public class SMCNTRSUNDMNCTS_EditCard extends AppCompatActivity implements SMCNTRSUNDMNCTS_TextEditorDialogFragment.OnTextLayerCallback, FilterListener
{
    /**
     * Matched in onActivityResult to tell a result from the sticker picker apart from a picked
     * photo.
     */
    public static final int SELECT_STICKER_REQUEST_CODE = 123;

    private SMCNTRSUNDMNCTS_FontProvider fontProvider;
    protected View textEntityEditPanel;
    protected SMCNTRSUNDMNCTS_MotionView motionView;

    ImageButton size_decrease_btn,size_increase_btn,color_btn,font_btn,edit_btn;
    Button done_btn,redo_btn,undo_btn,filter_btn;
    private PhotoEditor mPhotoEditor;
    private PhotoEditorView mPhotoEditorView;
    /**
     * Built at field setup with this activity as its listener, so a tap on a filter comes back to
     * onFilterSelected.
     */
    private SMCNTRSUNDMNCTS_FilterViewAdapter mFilterViewAdapter = new SMCNTRSUNDMNCTS_FilterViewAdapter(this);
    RecyclerView rvFilterView;

    String his_name,her_name,date,time,venue,area,city;
    /**
     * Template index from the intent; onCreate maps 0 to 8 onto drawables img1 to img9, and
     * SaveFile passes it on unchanged.
     */
    int choice=0;
    /**
     * Request code for the gallery pick; it is 0, so it cannot clash with
     * SELECT_STICKER_REQUEST_CODE (123).
     */
    int PICK_PHOTO=0;

    /**
     * Filled by SaveFile in the same order as motionView.entities, so index i here matches the
     * "…_i" extras in the intent.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Vertical scale for the next text entity; addTextSticker adds 0.1 after each use and nothing
     * resets it, so texts added from the menu continue the same series.
     */
    Float placementFactor = 0.3f;

    /**
     * Back does not close the screen; it runs the same save-and-continue task as the done button.
     */
    @Override
    public void onBackPressed()
    {
        SaveFile saveFile = new SaveFile();
        saveFile.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.smcntrsundmncts_edit_card);

        size_decrease_btn = findViewById(R.id.text_entity_font_size_decrease);
        size_increase_btn = findViewById(R.id.text_entity_font_size_increase);
        color_btn = findViewById(R.id.text_entity_color_change);
        font_btn = findViewById(R.id.text_entity_font_change);
        edit_btn = findViewById(R.id.text_entity_edit);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which selects the first template.
        choice = intent.getIntExtra("choice",0);
        his_name = intent.getStringExtra("his_n");
        her_name = intent.getStringExtra("her_n");
        date = intent.getStringExtra("date");
        time = intent.getStringExtra("time");
        venue = intent.getStringExtra("venue");
        area = intent.getStringExtra("area");
        city = intent.getStringExtra("city");

        fontProvider = new SMCNTRSUNDMNCTS_FontProvider(getResources());

        motionView = findViewById(R.id.main_motion_view);
        textEntityEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);

        motionView.setMotionViewCallback(motionViewCallback);
        rvFilterView = findViewById(R.id.rvFilterView);
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        done_btn=findViewById(R.id.done_btn);
        undo_btn=findViewById(R.id.undo_btn);
        redo_btn=findViewById(R.id.redo_btn);
        setLayout();
        // A choice outside 0 to 8 sets no image, leaving whatever the layout gives the source
        // view.
        if(choice ==0)
        {
            mPhotoEditorView.getSource().setImageResource(R.drawable.img1);
        }
        else if(choice==1)
        {
            mPhotoEditorView.getSource().setImageResource(R.drawable.img2);
        }
        else if(choice==2)
        {
            mPhotoEditorView.getSource().setImageResource(R.drawable.img3);
        }
        else if(choice==3)
        {
            mPhotoEditorView.getSource().setImageResource(R.drawable.img4);
        }
        else if(choice==4)
        {
            mPhotoEditorView.getSource().setImageResource(R.drawable.img5);
        }
        else if(choice==5)
        {
            mPhotoEditorView.getSource().setImageResource(R.drawable.img6);
        }
        else if(choice==6)
        {
            mPhotoEditorView.getSource().setImageResource(R.drawable.img7);
        }
        else if(choice==7)
        {
            mPhotoEditorView.getSource().setImageResource(R.drawable.img8);
        }
        else if(choice==8)
        {
            mPhotoEditorView.getSource().setImageResource(R.drawable.img9);
        }
        // Both the editor and the motion view are made square with the screen width as side, e.g.
        // 1080 × 1080 on a 1080 px wide screen, so entity coordinates line up with the background
        // below.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        mPhotoEditorView.getLayoutParams().width=width;
        mPhotoEditorView.getLayoutParams().height=width;

        motionView.getLayoutParams().width=width;
        motionView.getLayoutParams().height=width;

        // Needs done_btn, undo_btn and redo_btn to be assigned already.
        initTextEntitiesListeners();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvFilterView.setLayoutManager(linearLayoutManager);
        rvFilterView.setAdapter(mFilterViewAdapter);
        // The first text is added 1.5 s later by a posted runnable, so mPhotoEditor, built on the
        // next line, already exists by then.
        load_data();
        // Undo, redo, filters and saving all go through this editor; the click listeners read the
        // field only when clicked, so building it after they are set is enough.
        mPhotoEditor = new PhotoEditor.Builder(this, mPhotoEditorView)
                .setPinchTextScalable(true) // set flag to make text scalable when pinch
                .build(); // build photo editor sdk

    }

    /**
     * Posts the delayed steps of load_data on the main thread, so the entities it adds are created
     * on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Index of the next intent field for load_data: 0 his name, 1 her name, 2 date, 3 time, 4
     * venue, 5 area, 6 city.
     */
    int step = 0;
    /**
     * Adds one field per call: after 1.5 s it adds the field at step as a text entity, shows a
     * toast with it, moves step on and calls itself again. A null or empty field ends the chain
     * there, so the fields after it are not added; after step 6 nothing matches and the chain
     * ends.
     */
    public void load_data()
    {
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if(step==0)
                {
                    if(!TextUtils.isEmpty(his_name))
                    {
                        addTextSticker(his_name);
                        step = step+1;
                        Toast.makeText(SMCNTRSUNDMNCTS_EditCard.this, ""+his_name, Toast.LENGTH_SHORT).show();
                        load_data();
                    }
                }
                else if(step==1)
                {
                    if(!TextUtils.isEmpty(her_name))
                    {
                        addTextSticker(her_name);
                        step = step+1;
                        Toast.makeText(SMCNTRSUNDMNCTS_EditCard.this, ""+her_name, Toast.LENGTH_SHORT).show();
                        load_data();
                    }
                }
                else if(step==2)
                {
                    if(!TextUtils.isEmpty(date)) {
                        addTextSticker(date);
                        step = step + 1;
                        Toast.makeText(SMCNTRSUNDMNCTS_EditCard.this, "" + date, Toast.LENGTH_SHORT).show();
                        load_data();
                    }
                }
                else if(step==3)
                {
                    if(!TextUtils.isEmpty(time)) {
                        addTextSticker(time);
                        step = step + 1;
                        Toast.makeText(SMCNTRSUNDMNCTS_EditCard.this, "" + time, Toast.LENGTH_SHORT).show();
                        load_data();
                    }
                }
                else if(step==4)
                {
                    if(!TextUtils.isEmpty(venue)) {
                        addTextSticker(venue);
                        step = step + 1;
                        Toast.makeText(SMCNTRSUNDMNCTS_EditCard.this, "" + venue, Toast.LENGTH_SHORT).show();
                        load_data();
                    }
                }
                else if(step==5)
                {
                    if(!TextUtils.isEmpty(area)) {
                        addTextSticker(area);
                        step = step + 1;
                        Toast.makeText(SMCNTRSUNDMNCTS_EditCard.this, "" + area, Toast.LENGTH_SHORT).show();
                        load_data();
                    }
                }
                else if(step==6)
                {
                    if(!TextUtils.isEmpty(city)) {
                        addTextSticker(city);
                        step = step + 1;
                        Toast.makeText(SMCNTRSUNDMNCTS_EditCard.this, "" + city, Toast.LENGTH_SHORT).show();
                        load_data();
                    }
                }
            }
        },1500);
    }

    /**
     * Adds an image entity from either a ready bitmap or a drawable id; a non-null bitmap wins and
     * the id is then ignored.
     */
    private void addSticker(final int stickerResId,final Bitmap bitmap)
    {
        // Posted to the view so it runs after layout, when motionView.getWidth and getHeight give
        // real sizes for placing the entity.
        motionView.post(new Runnable()
        {
            @Override
            public void run()
            {
                SMCNTRSUNDMNCTS_Layer layer = new SMCNTRSUNDMNCTS_Layer();
                Bitmap stickerBitmap;
                if(bitmap!=null)
                {
                    stickerBitmap = bitmap;
                }
                else
                {
                    stickerBitmap = BitmapFactory.decodeResource(getResources(), stickerResId);
                }
                // The entity gets the view's current size as its bounds, then addEntityAndPosition
                // adds and places it.
                SMCNTRSUNDMNCTS_ImageEntity entity = new SMCNTRSUNDMNCTS_ImageEntity(layer, stickerBitmap, motionView.getWidth(), motionView.getHeight());
                motionView.addEntityAndPosition(entity);
            }
        });
    }

    /**
     * Sets the five text panel buttons, which all act on the selected text entity, and the done,
     * undo and redo buttons.
     */
    private void initTextEntitiesListeners()
    {
        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseTextEntitySize();
            }
        });

        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseTextEntitySize();
            }
        });

        findViewById(R.id.text_entity_color_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextEntityColor();
            }
        });

        findViewById(R.id.text_entity_font_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextEntityFont();
            }
        });

        findViewById(R.id.text_entity_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTextEntityEditing();
            }
        });

        // Same flow as back: save the background, collect the entities and go on to
        // SMCNTRSUNDMNCTS_MakeCard.
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveFile saveFile = new SaveFile();
                saveFile.execute();
            }
        });
        undo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoEditor.undo();
            }
        });
        redo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoEditor.redo();
            }
        });
    }

    /**
     * Grows the selected text by a step of 0.008 through its font; with no text entity selected it
     * does nothing.
     */
    private void increaseTextEntitySize()
    {
	    SMCNTRSUNDMNCTS_TextEntity textEntity = currentTextEntity();
	    if (textEntity != null)
        {
		textEntity.getLayer().getFont().increaseSize(0.008f);
		// updateEntity is called after the font change, then invalidate redraws the view with the
		// new size.
		textEntity.updateEntity();
		motionView.invalidate();
	    }
    }

    /**
     * Mirror of increaseTextEntitySize with the same 0.008 step downward.
     */
    private void decreaseTextEntitySize()
    {
        SMCNTRSUNDMNCTS_TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            textEntity.getLayer().getFont().decreaseSize(0.008f);
            textEntity.updateEntity();
            motionView.invalidate();
        }
    }

    /**
     * Opens a colour wheel that starts at the selected text's colour; with no text selected no
     * dialog appears.
     */
    private void changeTextEntityColor() {
        final SMCNTRSUNDMNCTS_TextEntity textEntity = currentTextEntity();
        if (textEntity == null) {
            return;
        }

        int initialColor = textEntity.getLayer().getFont().getColor();

        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.select_color)
                .initialColor(initialColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(8)
                .setPositiveButton(R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // The selection is read again when OK is pressed rather than captured
                        // earlier; if no text is selected at that moment the colour is dropped.
                        SMCNTRSUNDMNCTS_TextEntity textEntity = currentTextEntity();
                        if (textEntity != null) {
                            textEntity.getLayer().getFont().setColor(selectedColor);
                            textEntity.updateEntity();
                            motionView.invalidate();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; the text keeps its colour.
                    @Override
                    public void onClick(final DialogInterface d, final int which) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Lists the provider's fonts in a dialog; the same fontNames list feeds the adapter, so the
     * tapped position indexes the right name.
     */
    private void changeTextEntityFont()
    {
        final List<String> fontNames = fontProvider.getFontNames();
        SMCNTRSUNDMNCTS_FontsAdapter fontsAdapter = new SMCNTRSUNDMNCTS_FontsAdapter(this, fontNames, fontProvider);
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_font)
                .setAdapter(fontsAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SMCNTRSUNDMNCTS_TextEntity textEntity = currentTextEntity();
                        if (textEntity != null) {
                            String fontName = fontNames.get(which);
                            textEntity.getLayer().getFont().setTypeface(fontName);
                            textEntity.updateEntity();
                            motionView.invalidate();
                        }
                    }
                })
                .show();
    }

    /**
     * Opens the text editor dialog filled with the selected text; the edited text comes back
     * through textChanged, not as a return value.
     */
    private void startTextEntityEditing() {
        SMCNTRSUNDMNCTS_TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            String textLayerText = textEntity.getLayer().getText();
            SMCNTRSUNDMNCTS_TextEditorDialogFragment fragment = SMCNTRSUNDMNCTS_TextEditorDialogFragment.getInstance(textLayerText);
            fragment.show(getFragmentManager(), SMCNTRSUNDMNCTS_TextEditorDialogFragment.class.getName());
        }
    }

    /**
     * Returns the selected entity only when it is a text entity; with no selection or an image
     * selected it returns null, which each text action checks.
     */
    @Nullable
    private SMCNTRSUNDMNCTS_TextEntity currentTextEntity()
    {
        if (motionView != null && motionView.getSelectedEntity() instanceof SMCNTRSUNDMNCTS_TextEntity)
        {
            return (SMCNTRSUNDMNCTS_TextEntity) motionView.getSelectedEntity();
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        // Only the sticker branch returns true at once; the others run their action and then fall
        // through to the superclass.
        if (menuItemId == R.id.main_add_sticker) {
            Intent intent = new Intent(SMCNTRSUNDMNCTS_EditCard.this, SMCNTRSUNDMNCTS_StickerSelectActivity.class);
            startActivityForResult(intent, SELECT_STICKER_REQUEST_CODE);

            return true;
        }

        else
        if (menuItemId == R.id.main_add_text)
        {
            // Passes null as the text, unlike load_data, which passes intent fields; placement
            // still follows placementFactor.
            addTextSticker(null);
        }

        else if(menuItemId == R.id.main_add_img)
        {
            pickImage();
        }
        else
        if (menuItemId == R.id.main_remove)
        {
            // Removes whatever entity is selected, text or image.
            motionView.deletedSelectedEntity();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the text panel only while a text entity is selected and hides it otherwise; INVISIBLE
     * keeps its space in the layout.
     */
    private final SMCNTRSUNDMNCTS_MotionView.MotionViewCallback motionViewCallback = new SMCNTRSUNDMNCTS_MotionView.MotionViewCallback()
    {
        @Override
        public void onEntitySelected(@Nullable SMCNTRSUNDMNCTS_MotionEntity entity) {
            if (entity instanceof SMCNTRSUNDMNCTS_TextEntity)
            {
                textEntityEditPanel.setVisibility(View.VISIBLE);
            }
	    else
            {
                textEntityEditPanel.setVisibility(View.INVISIBLE);
	    }
        }

        @Override
        public void onEntityDoubleTap(@NonNull SMCNTRSUNDMNCTS_MotionEntity entity) {
            startTextEntityEditing();
        }
    };

    /**
     * Builds a text layer, wraps it in a text entity sized to the motion view and adds it, then
     * moves it by placementFactor.
     */
    protected void addTextSticker(String textset)
    {
        SMCNTRSUNDMNCTS_TextLayer textLayer = createTextLayer(textset);

        SMCNTRSUNDMNCTS_TextEntity textEntity = new SMCNTRSUNDMNCTS_TextEntity(textLayer, motionView.getWidth(), motionView.getHeight(), fontProvider);

        motionView.addEntityAndPosition(textEntity);

        // each new text is placed further down the card
        PointF center = textEntity.absoluteCenter();
        // Example: an entity centred at y = 500 lands at 150 with the first factor 0.3, then 200
        // and 250 for the next two texts; x is moved to 1.5 times its centre each time.
        center.y = center.y*placementFactor;
        center.x = center.x*1.5f;
        textEntity.moveCenterTo(center);
        placementFactor = placementFactor+0.1f;
        motionView.invalidate();
    }

    /**
     * Every new text starts black, at size 0.075, in the provider's default font.
     */
    private SMCNTRSUNDMNCTS_TextLayer createTextLayer(String textset) {
        SMCNTRSUNDMNCTS_TextLayer textLayer = new SMCNTRSUNDMNCTS_TextLayer();
        SMCNTRSUNDMNCTS_Font font = new SMCNTRSUNDMNCTS_Font();

        font.setColor(Color.BLACK);
        font.setSize(0.075f);
        font.setTypeface(fontProvider.getDefaultFontName());

        textLayer.setFont(font);
        textLayer.setText(textset);

        return textLayer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // A sticker result carries its drawable id in "extra_sticker_id"; an id of 0 is ignored.
        if (resultCode == RESULT_OK)
            if (requestCode == SELECT_STICKER_REQUEST_CODE) {
                if (data != null) {
                    int stickerId = data.getIntExtra("extra_sticker_id", 0);
                    if (stickerId != 0) {
                        addSticker(stickerId,null);
                    }
                }
            }

        // Checked separately from the sticker result; since 0 and 123 differ, at most one branch
        // runs for a result.
        if(requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null ) {
            Uri uri = data.getData();

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The picked image goes through a JPEG encode at quality 10 and a decode before
                // becoming a sticker, so the sticker carries that lossy compression. A read
                // failure is only printed, and no sticker is added.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, bytes);
                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes.toByteArray()));
                addSticker(0,bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback from the text editor dialog; the text is applied to whatever text entity is
     * selected when it arrives.
     */
    @Override
    public void textChanged(@NonNull String text)
    {
        SMCNTRSUNDMNCTS_TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            SMCNTRSUNDMNCTS_TextLayer textLayer = textEntity.getLayer();
            // An unchanged text skips the entity rebuild and redraw.
            if (!text.equals(textLayer.getText()))
            {
                textLayer.setText(text);
                textEntity.updateEntity();
                motionView.invalidate();
            }
        }
    }

    /**
     * Opens any app that returns an image; the result is handled in onActivityResult under
     * PICK_PHOTO.
     */
    public void pickImage(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }

    /**
     * Applies the chosen filter to the background only; the motion view entities are a separate
     * layer and stay as they are.
     */
    @Override
    public void onFilterSelected(PhotoFilter photoFilter) {
        mPhotoEditor.setFilterEffect(photoFilter);
    }
    /**
     * Saves the edited background as temp.png in a fixed folder, overwriting the file on each
     * save. On success the saved file becomes the editor's source image; on failure a short
     * "failure" toast is shown.
     */
    private void saveImage() {
        // Saving happens only if write permission is already granted; otherwise permission is
        // asked for and this save is skipped.
        if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // mkdirs creates the folder first, so createNewFile can succeed on a first run.
            File file = new File(Environment.getExternalStorageDirectory()+ "/VideoInvitationMaker/Filtered_Template/" + "temp.png");
            try {
                new File(Environment.getExternalStorageDirectory()+ "/VideoInvitationMaker/Filtered_Template/").mkdirs();
                file.createNewFile();
                // Cleared views and transparency are passed to the library's save as settings.
                SaveSettings saveSettings = new SaveSettings.Builder()
                        .setClearViewsEnabled(true)
                        .setTransparencyEnabled(true)
                        .build();

                mPhotoEditor.saveAsFile(file.getAbsolutePath(), saveSettings, new PhotoEditor.OnSaveListener()
                {
                    @Override
                    public void onSuccess(@NonNull String imagePath)
                    {
                        mPhotoEditorView.getSource().setImageURI(Uri.fromFile(new File(imagePath)));
                    }

                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(SMCNTRSUNDMNCTS_EditCard.this, "failure" , Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns whether the permission is granted at call time. When it is not, the request dialog
     * is started with code 52, and the answer arrives later, so a first call returns false.
     */
    public boolean requestPermission(String permission) {
        boolean isGranted = ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED;
        if (!isGranted) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    52);
        }
        return isGranted;
    }

    /**
     * Background task behind done and back. doInBackground saves the background and fills the
     * intent, onPostExecute lists the entities in toasts, and the next screen opens 1.5 s later.
     * Each run builds a new intent, so extras from an earlier save do not carry over.
     */
    public class SaveFile extends AsyncTask<Void,Void,Void>
    {
        /**
         * Both are built when the task is created, so each execution has its own dialog and
         * intent.
         */
        ProgressDialog progressDialog = new ProgressDialog(SMCNTRSUNDMNCTS_EditCard.this);
        Intent intent = new Intent(SMCNTRSUNDMNCTS_EditCard.this,SMCNTRSUNDMNCTS_MakeCard.class);

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.setMessage("please wait");
            // The dialog cannot be dismissed by the user; only the delayed runnable in
            // onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            Handler handler = new Handler();

            // Shows one toast per entity: a text entity's text, or "image" when the cast to a text
            // entity throws.
            for(int i = 0 ; i<motionView.entities.size() ; i++)
            {
                try
                {
                    SMCNTRSUNDMNCTS_TextEntity textEntity = (SMCNTRSUNDMNCTS_TextEntity) motionView.entities.get(i);
                    SMCNTRSUNDMNCTS_TextLayer textLayer = textEntity.getLayer();
                    Toast.makeText(SMCNTRSUNDMNCTS_EditCard.this, ""+textLayer.getText(), Toast.LENGTH_SHORT).show();
                }
                catch (Exception e)
                {
                    Toast.makeText(SMCNTRSUNDMNCTS_EditCard.this, "image", Toast.LENGTH_SHORT).show();
                }
            }

            // The next screen starts 1.5 s after the toasts begin, and the progress dialog stays
            // up until then.
            handler.postDelayed(new Runnable() {
                public void run() {

                    progressDialog.dismiss();
                    startActivity(intent);
                }
            }, 1500);
        }

        /**
         * Runs saveImage and then copies the card fields and every entity's geometry into the
         * intent, under keys with the entity index as suffix.
         */
        @Override
        protected Void doInBackground(Void... voids)
        {
            saveImage();

            Log.e("size done =",""+motionView.entities.size());
            // "size" tells the next screen how many "…_i" groups to read, from 0 to size minus 1.
            intent.putExtra("size",motionView.entities.size());
            intent.putExtra("his_n",his_name);
            intent.putExtra("her_n",her_name);
            intent.putExtra("date",date);
            intent.putExtra("venue",venue);
            intent.putExtra("time",time);
            intent.putExtra("choice",choice);
            intent.putExtra("area",area);
            intent.putExtra("city",city);
            // Cleared so a repeat save does not keep bitmaps from the previous one.
            bitmaps.clear();

            // entities that are not text fall through to the image branch
            for(int i = 0 ; i<motionView.entities.size() ; i++)
            {
                try
                {
                    // An image entity makes this cast throw ClassCastException, which sends it to
                    // the catch branch.
                    SMCNTRSUNDMNCTS_TextEntity textEntity = (SMCNTRSUNDMNCTS_TextEntity) motionView.entities.get(i);
                    SMCNTRSUNDMNCTS_TextLayer textLayer = textEntity.getLayer();
                    Bitmap bitmap = textEntity.getBitmap();
                    bitmaps.add(bitmap);
                    // Also writes the text bitmap to /texts/<i>.jpg on external storage, e.g.
                    // 0.jpg for the first entity.
                    SaveImage_txt(bitmap,i);
                    float values[] = new float[9];
                    textEntity.matrix.getValues(values);
                    intent.putExtra("isText"+i,false);
                    intent.putExtra("dataR_"+i,textLayer.getRotationInDegrees());
                    // Size comes from the entity's matrix: e.g. an MSCALE_Y of 1.5 on a 100 px
                    // high entity gives 150, and the translation values give its top-left offset
                    // in view pixels.
                    intent.putExtra("dataI_H_"+i,values[Matrix.MSCALE_Y]*textEntity.getHeight());
                    intent.putExtra("dataI_W_"+i,values[Matrix.MSCALE_X]*textEntity.getWidth());
                    intent.putExtra("datax_"+i,values[Matrix.MTRANS_X]);
                    intent.putExtra("datay_"+i,values[Matrix.MTRANS_Y]);
                    Log.e("x/y_text/text",values[Matrix.MTRANS_X]+"/"+values[Matrix.MTRANS_Y]+"/"+textLayer.getText());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Image entity branch: it puts the same keys as the text branch, with values
                    // taken from the image entity.
                    SMCNTRSUNDMNCTS_ImageEntity imageEntity = (SMCNTRSUNDMNCTS_ImageEntity) motionView.entities.get(i);
                    Bitmap bitmap = imageEntity.getBitmap();
                    bitmaps.add(bitmap);
                    float values[] = new float[9];
                    imageEntity.matrix.getValues(values);
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 1, bs);
                    byte[] bytes = bs.toByteArray();
                    intent.putExtra("isText"+i,false);
                    intent.putExtra("dataI_H_"+i,values[Matrix.MSCALE_Y]*imageEntity.getHeight());
                    intent.putExtra("dataI_W_"+i,values[Matrix.MSCALE_X]*imageEntity.getWidth());
                    intent.putExtra("dataR_"+i,imageEntity.getLayer().getRotationInDegrees());
                    intent.putExtra("datax_"+i,values[Matrix.MTRANS_X]);
                    intent.putExtra("datay_"+i,values[Matrix.MTRANS_Y]);
                    Log.e("x/y_image",values[Matrix.MTRANS_X]+"/"+values[Matrix.MTRANS_Y]);
                }
            }
            // Hands the collected bitmaps, in entity order, to a new SMCNTRSUNDMNCTS_BitmapUtils
            // through setBitmaps.
            SMCNTRSUNDMNCTS_BitmapUtils bitmapUtils = new SMCNTRSUNDMNCTS_BitmapUtils();
            bitmapUtils.setBitmaps(bitmaps);

            return null;
        }
    }

    /**
     * Writes a bitmap as a JPEG at quality 90 into Saved_Work, named from the current time down to
     * the second.
     */
    private static void SaveImage(Bitmap finalBitmap)
    {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();

        File sd = new File(root + "/VideoInvitationMaker/Saved_Work");
        sd.mkdirs();
        String ts = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
        String fname = "Image-" + ts + ".jpg";
        File dest = new File(sd, fname);

        // A file already there under the same name, from a save within the same second, is deleted
        // and replaced.
        if (dest.exists())
            dest.delete();
        try
        {
            FileOutputStream out = new FileOutputStream(dest);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Writes a text entity's bitmap as a JPEG at quality 90 into /texts, named by its index, so
     * each save replaces the files of the last.
     */
    private static void SaveImage_txt(Bitmap finalBitmap,int i)
    {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();

        File sd = new File(root + "/texts");
        sd.mkdirs();
        String fname = ""+i + ".jpg";
        File dest = new File(sd, fname);

        if (dest.exists())
            dest.delete();
        try
        {
            FileOutputStream out = new FileOutputStream(dest);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Layout Setup
    void setLayout() {
        // Sizes scale from a 1080 × 1920 reference: the 90 × 90 buttons become 60 × 60 on a 720 ×
        // 1280 screen.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080,
                getResources().getDisplayMetrics().heightPixels * 90 / 1920);

        params.gravity= Gravity.CENTER;
        // One params object is shared by all five text panel buttons, so they keep the same size
        // and 40 px side margins.
        params.setMargins(40,0,40,0);
        size_increase_btn.setLayoutParams(params);
        size_decrease_btn.setLayoutParams(params);
        edit_btn.setLayoutParams(params);
        font_btn.setLayoutParams(params);
        color_btn.setLayoutParams(params);

        // The done button gets its own larger size, 113 × 114 at the reference resolution, with a
        // 20 px right margin.
        LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 113 / 1080,
                getResources().getDisplayMetrics().heightPixels * 114 / 1920);

        params1.gravity=Gravity.CENTER;
        params1.setMargins(0,0,20,0);
        done_btn.setLayoutParams(params1);
    }
}
