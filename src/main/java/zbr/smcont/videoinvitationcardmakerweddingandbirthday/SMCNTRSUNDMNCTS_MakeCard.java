/*
 * Previews an invitation card and turns it into a video. Text items and stickers arrive as intent
 * extras, plus seven default texts when the "first" extra is set. They are kept in parallel
 * per-item lists that both the on-screen preview and the frame renderers read by position. The
 * preview adds hidden views over the background and reveals them one by one through Handler-posted
 * steps chosen by anim, while a looping track copied from raw resources plays. Make or share runs
 * three background stages in order: Create_Frames writes numbered JPEG frames, Loop_Audio loops
 * the track, and Create_Video encodes both into an MP4 and opens the saved-videos screen.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.ui.SMCNTRSUNDMNCTS_EditCard;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.utils.SMCNTRSUNDMNCTS_FontProvider;

/**
 * The up, zoom and slide flags mark a running preview chain. While any is set, the three animation
 * buttons only show a toast, and each chain clears its own flag after its last item. The field
 * path is shared and reassigned by the renderers and by Create_Video, so its value depends on
 * which of them ran last.
 */
public class SMCNTRSUNDMNCTS_MakeCard extends AppCompatActivity {

    ImageView imageView;
    /**
     * Released and set back to null only by shutdown.
     */
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private boolean mInitSuccesful;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaRecorder mMediaRecorder;
    private SurfaceView mSurfaceView;
    private View mToggleButton;
    int total;
    int SCREEN_RECORD_REQUEST_CODE = 1;
    int sizee = 0;

    /**
     * Order matters here. When the "first" extra is true, init appends seven default texts before
     * getintentdata appends the intent's items, so the defaults take text indices 0 to 6. Both
     * must finish before animation reads the lists. The progress dialog is set up before any
     * button can start Create_Frames, which shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.smcntrsundmncts_activity_make_card);
        getSupportActionBar().hide();
        // Creates the folder named by path's starting value, the temporary video folder, before
        // any renderer reassigns path.
        new File(path).mkdirs();
        relativeLayout = findViewById(R.id.relative_lyt);
        // Every bitmaps_txts run appends to bitmaps, and this is the only place it is emptied.
        bitmaps.clear();

        progressDialog =new ProgressDialog(this);
        progressDialog.setMessage("Please wait creating video");
        progressDialog.setCancelable(false);
        boolean isFirstTime = getIntent().getBooleanExtra("first",false);
        if(isFirstTime){
            init();
        }
        // This local view hides the imageView field. It is added to the layout at once but gets
        // its bitmap only when the posted runnable runs about 500 ms later.
        ImageView imageView = new ImageView(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap b = BitmapFactory.decodeFile(bg_image_path);
                imageView.setImageBitmap(b);
            }
        }, 500);
        relativeLayout.addView(imageView);

        getintentdata();

        fade_btn = findViewById(R.id.fade_btn);
        up_btn = findViewById(R.id.up_btn);
        slide_btn = findViewById(R.id.slice_btn);
        edit_btn = findViewById(R.id.edit_btn);
        share_btn = findViewById(R.id.share_btn);
        make_video = findViewById(R.id.make_video);
        music_btn = findViewById(R.id.music_btn);
        dialog = new Dialog(SMCNTRSUNDMNCTS_MakeCard.this);
        dialog.setContentView(R.layout.smcntrsundmncts_custom_music_select_dialog);
        dialog.setCancelable(false);
        music_listview = dialog.findViewById(R.id.music_listview);

        // The listener stops the music when a call rings or goes off-hook; onDestroy unregisters
        // it.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Integer> ids_list = new ArrayList<Integer>();
        // Each field of R.raw is one raw resource: its int value is the resource id and its name
        // becomes the list label. Both lists grow together, so dialog position i maps to ids_list
        // entry i.
        final Field[] fields = R.raw.class.getFields();
        for (int count = 0; count < fields.length; count++) {
            try {
                int resourceId = fields[count].getInt(fields[count]);
                String resourceName = fields[count].getName();
                ids_list.add(resourceId);
                names.add(resourceName);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        String copy_Dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Audio_Temp/";
        try {
            // At least one raw resource is needed here: with none, get(0) throws
            // IndexOutOfBoundsException, which the IOException catch does not handle. The first
            // resource becomes Audio_Temp/temp.mp3, the file that audio_play and Loop_Audio read.
            CopyRAWtoPhone(ids_list.get(0), copy_Dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        audio_play();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(SMCNTRSUNDMNCTS_MakeCard.this, android.R.layout.simple_list_item_1, names);
        music_listview.setAdapter(arrayAdapter);
        // anim is still 0, so the first preview is the rise chain of anim_up_static.
        animation();

        // Despite its id, this button selects anim 0, the rise animation. The next two buttons
        // select anim 1 (side slide) and anim 2 (grow).
        fade_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (up || zoom || slide) {
                    Toast.makeText(SMCNTRSUNDMNCTS_MakeCard.this, "please wait animation to complete", Toast.LENGTH_LONG).show();
                } else {
                    // Clearing the layout drops the previous run's item views. The background is
                    // decoded again synchronously, and animation then rebuilds every text and
                    // sticker view.
                    relativeLayout.removeAllViews();
                    ImageView img = new ImageView(SMCNTRSUNDMNCTS_MakeCard.this);
                    img.setImageBitmap(BitmapFactory.decodeFile(bg_image_path));
                    relativeLayout.addView(img);
                    // Setting up before the first step is posted blocks a second tap at once;
                    // anim_up_static sets it again on each step.
                    up = true;
                    anim = 0;
                    animation();
                }
            }
        });
        // Selects anim 1, the side-slide chain of anim_slide_static.
        up_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (up || zoom || slide) {
                    Toast.makeText(SMCNTRSUNDMNCTS_MakeCard.this, "please wait animation to complete", Toast.LENGTH_LONG).show();
                } else {
                    relativeLayout.removeAllViews();
                    ImageView img = new ImageView(SMCNTRSUNDMNCTS_MakeCard.this);
                    img.setImageBitmap(BitmapFactory.decodeFile(bg_image_path));
                    relativeLayout.addView(img);
                    anim = 1;
                    slide = true;
                    animation();
                }

            }
        });
        // Selects anim 2, the grow chain of anim_zoom_static.
        slide_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (up || zoom || slide) {
                    Toast.makeText(SMCNTRSUNDMNCTS_MakeCard.this, "please wait animation to complete", Toast.LENGTH_LONG).show();
                } else {
                    relativeLayout.removeAllViews();
                    ImageView img = new ImageView(SMCNTRSUNDMNCTS_MakeCard.this);
                    img.setImageBitmap(BitmapFactory.decodeFile(bg_image_path));
                    relativeLayout.addView(img);
                    zoom = true;
                    anim = 2;
                    animation();
                }


            }
        });
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "time" preference defaults to true and is written false after the edit
                // screen is first opened. Only the first press across app launches opens it with
                // the card details; every later press just closes this screen. The details are the
                // ones init read, so they are null when the "first" extra was not set.
                SharedPreferences preferences = getSharedPreferences("videoinvitationmaker", MODE_PRIVATE);
                mediaPlayer.stop();
                if (preferences.getBoolean("time", true)) {
                    Log.e("if", "called");
                    Intent intent = new Intent(SMCNTRSUNDMNCTS_MakeCard.this, SMCNTRSUNDMNCTS_EditCard.class);
                    intent.putExtra("his_n", his_name);
                    intent.putExtra("her_n", her_name);
                    intent.putExtra("date", date);
                    intent.putExtra("venue", venue);
                    intent.putExtra("time", time);
                    intent.putExtra("choice", choice);
                    intent.putExtra("area", area);
                    intent.putExtra("city", city);
                    startActivity(intent);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("time", false);
                    editor.apply();
                    editor.commit();
                } else {
                    Log.e("else", "called");
                    finish();
                }
            }
        });
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Starts the render chain. Create_Frames, Loop_Audio and Create_Video run in that
                // order, each stage starting the next when it finishes.
                new Create_Frames().execute();

            }
        });
        make_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Same as the share button: both start the same render chain.
                new Create_Frames().execute();
            }
        });

        music_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so it closes only when a track is picked from the
                // list.
                dialog.show();
                mediaPlayer.stop();
            }
        });

        music_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                // Same position i as the label tapped, since names and ids_list were filled
                // together. The chosen track overwrites Audio_Temp/temp.mp3, so the next render
                // loops the new track as well.
                int id = ids_list.get(i);
                String copy_Dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Audio_Temp/";
                try {
                    CopyRAWtoPhone(id, copy_Dir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The previous track's player is released before audio_play makes a new one.
                mediaPlayer.release();
                audio_play();
            }
        });
    }

    /**
     * A stopped MediaPlayer needs prepare before it can start again, and nothing here restarts it
     * on return. Music resumes only when a track is picked from the dialog, which builds a new
     * player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

    }

    /**
     * The call listener registered in onCreate is removed, so it no longer holds this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    private void startRecordingScreen() {
    }

    /**
     * Builds, but does not create, a JPEG file path under VideoInvitationMaker/<package>/Files,
     * named from the current day and minute. Two calls in the same minute return the same name.
     * Returns null only when the folder is missing and cannot be made.
     */
    private File getOutputMediaFile() {

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/VideoInvitationMaker/" + getApplicationContext().getPackageName() + "/Files");
        if (!mediaStorageDir.exists()) if (!mediaStorageDir.mkdirs()) {
            return null;
        }

        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        String mImageName = "MI_" + timeStamp + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + mImageName);
    }

    /**
     * Resets the recorder before releasing it, then releases the camera and clears both fields.
     */
    private void shutdown() {
        mMediaRecorder.reset();
        mMediaRecorder.release();
        mCamera.release();
        mMediaRecorder = null;
        mCamera = null;
    }


    /**
     * Posts 500 captures of the layout's drawing cache, all with the same 40 ms delay, so they run
     * back to back in the order posted. Each runnable appends before it reads, so
     * bitmap_list.get(finalI) is the bitmap it just added. That bitmap is saved as frame finalI
     * through SaveImage.
     */
    public void record() {
        RelativeLayout relativeLayout = findViewById(R.id.relative_lyt);
        relativeLayout.setDrawingCacheEnabled(true);
        final ArrayList<Bitmap> bitmap_list = new ArrayList<>();
        Handler handler = new Handler();
        for (int i = 0; i < 500; i++) {
            final int finalI = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bitmap_list.add(relativeLayout.getDrawingCache());
                    SaveImage(bitmap_list.get(finalI), finalI);
                    Log.e("ss ", "taken" + bitmap_list.size());
                }
            }, 40);
        }
    }

    /**
     * Writes one frame into saved_images with a zero-padded three-digit name that matches the
     * Image-%03d pattern Create_Video reads: 7 becomes Image-007.jpg, 42 becomes Image-042.jpg and
     * 123 becomes Image-123.jpg. Any existing file with that name is replaced. Numbers of 999 or
     * more match no branch and keep the single-space name, so all such frames overwrite one file.
     * JPEG at quality 90 keeps no transparency.
     */
    private static void SaveImage(Bitmap finalBitmap, int img_no) {

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        String fname = " ";
        if (img_no < 10) {
            fname = "Image-00" + img_no + ".jpg";
        } else if (img_no >= 10 && img_no < 100) {
            fname = "Image-0" + img_no + ".jpg";
        } else if (img_no >= 100 && img_no < 999) {
            fname = "Image-" + img_no + ".jpg";
        }
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Log.e("img", "saved" + img_no);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and the fill-in screen is then started anew.
        super.onBackPressed();
        startActivity(new Intent(this, SMCNTRSUNDMNCTS_FillData.class));
    }

    /**
     * Layout choice that init reads and the edit button passes on.
     */
    int choice = 0;

    /**
     * Runs on Create_Frames' background thread. Any exception is only printed, so Loop_Audio still
     * starts with whatever frames were written. An anim value other than 0, 1 or 2 writes no
     * frames.
     */
    public void get_file_data() {
        try {
            switch (anim) {
                case 0:
                    slide_up();
                    break;
                case 1:
                    random();
                    break;
                case 2:
                    zoom_temp();
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animation mode shared by the preview and the renderer: 0 is rise, 1 is side slide, 2 is
     * grow.
     */
    int anim = 0;

    /**
     * Texts live in parallel lists with one entry per text at the same index: datax, datay, text,
     * color, size, rotation and typeface. Stickers use datax_img, datay_img, images_stickers,
     * byteArrayList, h_temp and w_temp in the same way. Renderers walk the texts first and then
     * the stickers, so item i is sticker i - text.size().
     */
    ArrayList<Float> datax = new ArrayList<Float>();
    ArrayList<Float> datay = new ArrayList<Float>();
    ArrayList<Float> datax_img = new ArrayList<Float>();
    ArrayList<Float> datay_img = new ArrayList<Float>();
    ArrayList<String> text = new ArrayList<String>();
    ArrayList<Integer> color = new ArrayList<Integer>();
    ArrayList<Float> size = new ArrayList<Float>();
    /**
     * Starts as the temporary video folder made in onCreate. The renderers overwrite it with the
     * background image path, and Create_Video sets it back.
     */
    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Saved_video/Temp_Video/";
    /**
     * Text bitmaps the renderers draw by text index. When its chain ends, bitmaps_txts points this
     * at the bitmaps list, so both names then refer to one list.
     */
    ArrayList<Bitmap> text_bitmap_imgs = new ArrayList<>();
    ArrayList<Bitmap> images_stickers = new ArrayList<>();
    ArrayList<Float> rotation = new ArrayList<>();
    ArrayList<String> typeface = new ArrayList<>();
    ArrayList<byte[]> byteArrayList = new ArrayList<>();
    /**
     * Sticker heights read from the intent, in sticker order; w_temp holds the widths. The grow
     * preview and zoom read both.
     */
    ArrayList<Integer> h_temp = new ArrayList<>();
    ArrayList<Integer> w_temp = new ArrayList<>();
    /**
     * Next view id. It keeps counting across animation runs, so rebuilt views get new ids.
     */
    int id_count = 0;
    ArrayList<TextView> textViews = new ArrayList<TextView>();
    final ArrayList<Animation> animations = new ArrayList<>();
    ArrayList<ImageView> imageViews = new ArrayList<>();
    boolean up = false, zoom = false, slide = false;
    Button fade_btn, up_btn, slide_btn, edit_btn, share_btn, make_video, music_btn;
    RelativeLayout relativeLayout;
    ProgressDialog progressDialog;

    /**
     * Draws the text with a paint 10 pixels smaller than textSize; a size of 20 gives a 10-pixel
     * paint. The bitmap is sized to the measured width and the ascent-plus-descent height, rounded
     * to whole pixels. It is then returned through the rotation matrix with filtering, sized to
     * the rotated bounding box. Empty text measures 0 wide, and Bitmap.createBitmap rejects a zero
     * width with IllegalArgumentException.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, Float rotation, String typeface) {
        Matrix matrix = new Matrix();
        SMCNTRSUNDMNCTS_FontProvider fontProvider = new SMCNTRSUNDMNCTS_FontProvider(getResources());
        matrix.postRotate(rotation);
        Paint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize - 10);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(fontProvider.getTypeface(typeface));
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Log.e("errrrrr", text + "/" + textSize);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);

        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /**
     * Builds and returns the view's drawing cache. Unlike bitmaps_txts, it does not measure or lay
     * the view out first, so the result reflects the view's current layout.
     */
    public Bitmap textToBitmap(TextView textView) {
        Log.e("textview:-", "" + textView.getText());

        textView.setDrawingCacheEnabled(true);
        textView.buildDrawingCache();
        return textView.getDrawingCache();
    }

    /**
     * One main-thread Handler drives every preview chain and bitmaps_txts. Each step posts the
     * next.
     */
    final Handler handler = new Handler();
    /**
     * Snapshots from bitmaps_txts, in text order for each run. The list is cleared only in
     * onCreate, so each later animation run appends another round after the first.
     */
    final ArrayList<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Captures the text views one at a time, 200 ms apart, recursing with the next index from
     * inside each posted runnable; the one-element array lets the runnable advance the index.
     * Measuring with UNSPECIFIED and laying out at the measured size gives even a GONE view a size
     * to draw; animation fixes each view at 800 pixels wide. After the last view, text_bitmap_imgs
     * is pointed at bitmaps. With seven texts, the chain ends about 1.4 s after the call.
     */
    public void bitmaps_txts(final ArrayList<TextView> textViews, int i) {
        final int[] j = {i};
        if (j[0] < textViews.size()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textViews.get(j[0]).setDrawingCacheEnabled(true);
                    textViews.get(j[0]).buildDrawingCache();
                    textViews.get(j[0]).measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    textViews.get(j[0]).layout(0, 0,
                            textViews.get(j[0]).getMeasuredWidth(),
                            textViews.get(j[0]).getMeasuredHeight());
                    textViews.get(j[0]).buildDrawingCache(true);
                    Bitmap bitmaps_txt = Bitmap.createBitmap(textViews.get(j[0]).getDrawingCache());
                    Log.e("added/h/w", bitmaps.add(bitmaps_txt) + "/" + bitmaps_txt.getHeight() + "/" + bitmaps_txt.getWidth());
                    textViews.get(j[0]).setDrawingCacheEnabled(false);
                    j[0] = j[0] + 1;
                    bitmaps_txts(textViews, j[0]);
                }
            }, 200);
        } else {
            text_bitmap_imgs = bitmaps;
        }
    }

    /**
     * Lays the view out at its layout params' size and draws it into a bitmap one pixel larger in
     * each direction. The params must hold explicit positive pixel sizes. MATCH_PARENT and
     * WRAP_CONTENT are the negative constants −1 and −2, which give a size of 0 or −1, and
     * createBitmap rejects that.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Log.e("w/height", v.getLayoutParams().height + "/" + v.getLayoutParams().height);
        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width + 1, v.getLayoutParams().height + 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        return b;
    }

    /**
     * Saves each view's current drawing cache as texts/<index>.jpg through SaveImage_txt. The
     * cache is enabled here but not rebuilt.
     */
    public void save_bitmap(ArrayList<TextView> text_view) {
        for (int i = 0; i < text_view.size(); i++) {
            text_view.get(i).setDrawingCacheEnabled(true);
            Log.e("txt", text_view.get(i).getText().toString());
            SaveImage_txt(text_view.get(i).getDrawingCache(), i);
        }
    }

    /**
     * Names the file by plain index, such as 0.jpg or 1.jpg, replacing any file with that name.
     */
    private static void SaveImage_txt(Bitmap finalBitmap, int img_no) {

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/texts");
        myDir.mkdirs();
        String fname = img_no + ".jpg";


        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same stepping pattern as bitmaps_txts, but 2 s apart and without measuring. Each
     * textToBitmap result is appended to text_bitmap_imgs, and the chain stops after the last
     * text.
     */
    public void fill_text_images(int i) {
        Log.e("size_text_images", "" + text_bitmap_imgs.size());
        final int[] j = {i};
        if (j[0] < textViews.size()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = textToBitmap(textViews.get(j[0]));
                    text_bitmap_imgs.add(bitmap);
                    j[0] = j[0] + 1;
                    fill_text_images(j[0]);

                }
            }, 2000);
        }

    }

    /**
     * Scales bm to newWidth by newHeight, each clamped to at least 1, then rotates about the
     * origin. For example, a 500×250 bitmap asked for 250×250 gets scale factors 0.5 and 1.0. With
     * a nonzero rotation the result is the rotated bounding box, so its size differs from the
     * request. Filtering is off, so scaled pixels are not smoothed.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight, Float rotation) {
        if (newWidth < 1) {
            newWidth = 1;
        }
        if (newHeight < 1) {
            newHeight = 1;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        matrix.postRotate(rotation);
        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Renders the rise animation as frames on a square copy of the background, screen width by
     * screen width. Each text or sticker gets 100 frames: it starts 800 pixels below its rest
     * place and moves up 8 per frame, so its last moving frame is still 8 low. Items placed before
     * it are drawn at rest. Then 40 identical frames of the finished card follow. The count starts
     * at 1, so seven texts and no stickers give 7×100+40 = 740 frames, Image-001 to Image-740.
     */
    public void slide_up() {
        Bitmap resized;
        float f_w, f_h;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        Log.e("heightpx/widthpx", height + "/" + width);

        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoInvitationMaker/Filtered_Template/temp.png";
        Bitmap b = BitmapFactory.decodeFile(path);
        resized = getResizedBitmap(b, width, width, 0.0f);
        Log.e("h/w", resized.getHeight() + "/" + resized.getWidth());

        // Appends a painted-text bitmap and a view capture for each text, in that order, after any
        // entries already in the list. The drawing below reads entries 0 to text.size()−1.
        for (int u = 0; u < textViews.size(); u++) {
            Bitmap bitmap = textAsBitmap(text.get(u), size.get(u), color.get(u), rotation.get(u), typeface.get(u));
            text_bitmap_imgs.add(bitmap);
            Bitmap bitmap2 = textToBitmap(textViews.get(u));
            text_bitmap_imgs.add(bitmap2);
        }

        int temp = 800;
        int count = 0;
        for (int i = 0; i < datax.size() + datax_img.size(); i++) {
            temp = 800;
            for (int j = 0; j < 100; j++) {
                Bitmap temp_bitmap = resized.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(temp_bitmap);
                // Texts come first: item i is a text while i < text.size(); otherwise t is its
                // sticker index.
                if (i < text.size()) {
                    Float x = datax.get(i) + 40;
                    Float y = datay.get(i) + 40;
                    for (int m = 0; m < i; m++) {
                        canvas.drawBitmap(text_bitmap_imgs.get(m), datax.get(m) + 40, datay.get(m) + 40, new Paint());
                    }
                    canvas.drawBitmap(text_bitmap_imgs.get(i), x, y + temp, new Paint());

                } else {
                    int t = i - text.size();
                    f_h = datax_img.get(t);
                    f_w = datay_img.get(t);
                    Log.e("fh/fw", f_h + "/" + f_w);
                    // The moving sticker is drawn first, so every text and earlier sticker drawn
                    // after it lies on top of it.
                    canvas.drawBitmap(images_stickers.get(t), datax_img.get(t) + 17, datay_img.get(t) + 10 + temp, new Paint());
                    for (int h = 0; h < text.size(); h++) {
                        canvas.drawBitmap(text_bitmap_imgs.get(h), datax.get(h) + 40, datay.get(h) + 40, new Paint());
                    }
                    for (int k = 0; k < i - text.size(); k++) {
                        canvas.drawBitmap(images_stickers.get(k), datax_img.get(k) + 17, datay_img.get(k) + 10, new Paint());
                    }
                }
                count = count + 1;
                SaveImage(temp_bitmap, count);
                temp = temp - 8;
            }

        }

        // One canvas gathers every item at rest across this loop, giving the finished card that
        // the 40 closing frames repeat.
        Bitmap temp_bitmap = resized.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < datax.size() + datax_img.size(); i++) {
            Canvas canvas = new Canvas(temp_bitmap);
            if (i < text.size()) {
                Float x = datax.get(i) + 40;
                Float y = datay.get(i) + 40;
                for (int m = 0; m < i; m++) {
                    canvas.drawBitmap(text_bitmap_imgs.get(m), datax.get(m) + 40, datay.get(m) + 40, new Paint());
                }
                canvas.drawBitmap(text_bitmap_imgs.get(i), x, y, new Paint());
            } else {
                int t = i - text.size();
                canvas.drawBitmap(images_stickers.get(t), datax_img.get(t) + 17, datay_img.get(t) + 10, new Paint());
                for (int h = 0; h < text.size(); h++) {
                    canvas.drawBitmap(text_bitmap_imgs.get(h), datax.get(h) + 40, datay.get(h) + 40, new Paint());
                }
                for (int k = 0; k < i - text.size(); k++) {
                    canvas.drawBitmap(images_stickers.get(k), datax_img.get(k) + 17, datay_img.get(k) + 10, new Paint());
                }
            }
        }
        for (int j = 0; j < 40; j++) {
            count = count + 1;
            SaveImage(temp_bitmap, count);
        }
    }

    /**
     * Renders the side-slide animation. Each item gets 100 frames, starting 600 pixels from its
     * rest place and closing in by 6 per frame, so its last moving frame is 6 short. check rises
     * with i, so even-numbered texts come from the left and odd ones from the right; stickers do
     * the opposite. The count starts at 0 and no hold frames follow. A text at datax 100 in an
     * even position starts at 100−600+40 = −460 and ends at 134.
     */
    public void random() {
        int check = 0, temp_x = 600;
        Bitmap resized;


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoInvitationMaker/Filtered_Template/temp.png";
        Bitmap b = BitmapFactory.decodeFile(path);
        resized = getResizedBitmap(b, width, width, 0.0f);

        int count = 0, j = 0;
        for (int i = 0; i < datax.size() + datax_img.size(); i++, check++) {

            j = 0;

            temp_x = 600;
            while (j < 100) {
                Bitmap temp_bitmap = resized.copy(Bitmap.Config.ARGB_8888, true);
                j = j + 1;
                Canvas canvas = new Canvas(temp_bitmap);
                if (i < text.size()) {

                    if (check % 2 == 0)
                        canvas.drawBitmap(text_bitmap_imgs.get(i), datax.get(i) - temp_x + 40, datay.get(i) + 40, new Paint());
                    else
                        canvas.drawBitmap(text_bitmap_imgs.get(i), datax.get(i) + temp_x + 40, datay.get(i) + 40, new Paint());
                }

                if (i >= text.size()) {
                    if (check % 2 == 0) {
                        canvas.drawBitmap(images_stickers.get(i - text.size()), datax_img.get(i - text.size()) + temp_x + 17, datay_img.get(i - text.size()) + 10, new Paint());
                    } else {
                        canvas.drawBitmap(images_stickers.get(i - text.size()), datax_img.get(i - text.size()) - temp_x + 17, datay_img.get(i - text.size()) + 10, new Paint());
                    }
                    // Stickers before the current one are drawn at rest.
                    for (int h = 0; h < i - text.size(); h++) {
                        canvas.drawBitmap(images_stickers.get(h), datax_img.get(h) + 17, datay_img.get(h) + 10, new Paint());
                    }
                }

                // Texts before the current item are drawn at rest. q stops short of i, so a moving
                // text is not drawn twice.
                for (int q = 0; q < i; q++) {
                    if (text.size() > q)
                        canvas.drawBitmap(text_bitmap_imgs.get(q), datax.get(q) + 40, datay.get(q) + 40, new Paint());

                }
                SaveImage(temp_bitmap, count);
                count = count + 1;
                temp_x = temp_x - 6;


            }
        }
    }

    /**
     * Shared result list of zoom_bitmaps_txts, cleared at each call. A caller must use one result
     * before asking for the next.
     */
    ArrayList<Bitmap> bmp_list = new ArrayList<>();

    /**
     * Renders frames on a fixed 1100×1100 background instead of the screen-width square, with 49
     * steps for each text item. The frame counter and the text bitmap index c both advance once
     * per frame.
     */
    public void zoom() {
        int c = 0;

        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoInvitationMaker/Filtered_Template/temp.png";
        Bitmap b = BitmapFactory.decodeFile(path);
        Bitmap resized = getResizedBitmap(b, 1100, 1100, 0.0f);
        Log.e("h/w", resized.getHeight() + "/" + resized.getWidth());

        int count = 0, j = 0;
        for (int i = 0; i < datax.size(); i++) {
            j = 0;

            while (j < 49) {
                j++;
                if (i < text.size()) {
                    Bitmap t_b = text_bitmap_imgs.get(c);
                    Bitmap temp_bitmap = resized.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(temp_bitmap);
                    canvas.drawBitmap(t_b, datax.get(i) + 40, datay.get(i) + 40, new Paint());
                    for (int m = 0; m < c; m++) {
                        canvas.drawBitmap(text_bitmap_imgs.get(m), datax.get(m) + 40, datay.get(m) + 40, new Paint());
                    }
                    SaveImage(temp_bitmap, count);
                    count++;
                    c++;

                }

                if (i >= text.size()) {
                    ArrayList<Bitmap> scaled_images_array = new ArrayList<Bitmap>();

                    for (int k = 0; k < byteArrayList.size(); k++) {
                        scaled_images_array.add(getResizedBitmap(BitmapFactory.decodeByteArray(byteArrayList.get(k), 0, byteArrayList.get(k).length), (w_temp.get(k) - 100 + j + 2), (h_temp.get(k) - 100 + j + 2), 0.0f));
                    }

                    for (int k = 0; k < scaled_images_array.size(); k++) {
                        Bitmap img = scaled_images_array.get(k);
                        Bitmap temp_bitmap = resized.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(temp_bitmap);
                        canvas.drawBitmap(img, datax.get(i), datay.get(i), new Paint());
                        for (int m = 0; m < i; m++) {
                            Bitmap t_b = textToBitmap(textViews.get(m));
                            canvas.drawBitmap(t_b, datax.get(m) + 40, datay.get(m) + 40, new Paint());

                        }
                        SaveImage(temp_bitmap, count);
                        count++;

                    }
                }

            }
        }

    }

    /**
     * Deletes each entry directly inside saved_images. Create_Video's encoder reads the
     * consecutive Image-%03d files, so frames left from a longer earlier render would otherwise be
     * added to the end. This runs only after Create_Video succeeds, so a failed run leaves its
     * frames in place. A subfolder that still holds files is not removed, because File.delete
     * fails on it.
     */
    public void delete_temp_imgs() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/saved_images");

        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    /**
     * Streams a raw resource into temp.mp3 in path_dir through a 1 KB buffer, replacing the
     * previous track; path_dir is created first if missing. Both streams are closed in finally
     * once the copy loop is reached.
     */
    private void CopyRAWtoPhone(int id, String path_dir) throws IOException {
        //creating directory
        File dir = new File(path_dir);
        dir.mkdirs();
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out = new FileOutputStream(path_dir + "/temp" + ".mp3");
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }


    Intent intent;

    /**
     * Reads size items from the intent. Item i is a text when isText<i> is true and a sticker
     * otherwise, and each kind goes to its own lists in its relative order. For example, the items
     * text, sticker, text become texts 0 and 1 from intent indices 0 and 2, and sticker 0 from
     * index 1. Each position is shifted by −20, so a missing coordinate, which defaults to 100,
     * becomes 80.
     */
    public void getintentdata() {


        intent = getIntent();
        int size = intent.getIntExtra("size", 0);
        ArrayList<Bitmap> bitmaps = SMCNTRSUNDMNCTS_BitmapUtils.getBitmaps();
        int count_img = 0;
        for (int i = 0; i < size; i++) {

            Float x = intent.getFloatExtra("datax_" + i, 100) - 20;
            Float y = intent.getFloatExtra("datay_" + i, 100) - 20;

            if (!intent.getBooleanExtra("isText" + i, false)) {
                byteArrayList.add(intent.getByteArrayExtra("dataI_" + i));
                int h = (int) intent.getFloatExtra("dataI_H_" + i, 20);
                int w = (int) intent.getFloatExtra("dataI_W_" + i, 20);
                h_temp.add(h);
                w_temp.add(w);
                Float temp_rotation = intent.getFloatExtra("dataR_" + i, 0);
                // The k-th sticker in intent order takes the k-th bitmap of the static list, so
                // that list must hold at least as many bitmaps as there are sticker items.
                Bitmap bitmap = bitmaps.get(count_img);
                // The sticker is scaled to its sent width and height, 20 when missing, and turned
                // by its rotation. byteArrayList keeps the encoded original for zoom.
                images_stickers.add(getResizedBitmap(bitmap, w, h, temp_rotation));
                count_img++;
                datax_img.add(x);
                datay_img.add(y);

            } else {
                String temp_text = intent.getStringExtra("dataT_" + i);
                Float temp_size = intent.getFloatExtra("dataS_" + i, 20);
                // A missing color defaults to 0. The color step in animation turns that into
                // opaque black.
                int temp_color = intent.getIntExtra("dataC_" + i, 0);
                Float temp_rotation = intent.getFloatExtra("dataR_" + i, 0);
                String temp_typeface = intent.getStringExtra("dataF_" + i);
                text.add(temp_text);
                this.size.add(temp_size);
                color.add(temp_color);
                rotation.add(temp_rotation);
                typeface.add(temp_typeface);
                datax.add(x);
                datay.add(y);

            }

        }

    }

    /**
     * Rebuilds the preview from the lists. Each text gets a hidden TextView 800 pixels wide, and
     * each sticker a hidden ImageView shifted 50 pixels up and left; all are added to the layout.
     * It then starts bitmaps_txts and the chain chosen by anim. textViews and imageViews lose
     * their old entries, but removing old views from the layout is left to the callers.
     */
    public void animation() {

        textViews.clear();
        imageViews.clear();
        SMCNTRSUNDMNCTS_FontProvider fontProvider = new SMCNTRSUNDMNCTS_FontProvider(getResources());
        for (int i = 0; i < text.size(); i++) {
            TextView textView = new TextView(SMCNTRSUNDMNCTS_MakeCard.this);
            Float temp_x = datax.get(i);
            Float temp_y = datay.get(i);
            textView.setWidth(800);
            textView.setText(text.get(i));
            textView.setRotation(rotation.get(i));

            // The same size the zoom preview grows a text to: less 50 only above 60, so it stays
            // positive.
            textView.setTextSize(size.get(i) > 60 ? size.get(i) - 50 : size.get(i));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            textView.setX(temp_x);
            textView.setY(temp_y);
            textView.setTypeface(fontProvider.getTypeface(typeface.get(i)));
            textView.setTextColor(color.get(i));
            // Only this second color call takes effect. Subtracting 0x1000000 lowers the alpha
            // byte by one, so black 0xFF000000 becomes 0xFE000000. A color with alpha 0, such as
            // the default 0, wraps to 0xFF000000, which is opaque black.
            textView.setTextColor(color.get(i) - 0x1000000);
            textView.setId(id_count);
            textView.setVisibility(View.GONE);
            id_count = id_count + 1;
            relativeLayout.addView(textView);
            textViews.add(textView);
        }
        Log.e("image_length", images_stickers.size() + "");
        for (int i = 0; i < images_stickers.size(); i++) {
            ImageView imageView = new ImageView(SMCNTRSUNDMNCTS_MakeCard.this);

            imageView.setImageBitmap(images_stickers.get(i));

            Float temp_x = datax_img.get(i);
            // Stickers start 50 pixels up and left of their stored spot; the preview chains move
            // them near that spot when they appear.
            temp_x = temp_x - 50;
            Float temp_y = datay_img.get(i);
            temp_y = temp_y - 50;
            imageView.setX(temp_x);
            imageView.setY(temp_y);
            imageView.setVisibility(View.GONE);
            relativeLayout.addView(imageView);
            imageViews.add(imageView);
        }

        // bitmaps_txts and the chosen preview chain both post to the same Handler, so captures and
        // animation steps interleave.
        bitmaps_txts(textViews, 0);
        switch (anim) {
            case 0:

                anim_up_static(1000, 0);
                break;
            case 1:

                anim_slide_static(600, 0);
                break;
            case 2:

                anim_zoom_static(1f, 0);
                break;

        }

    }

    /**
     * Rise preview, one step per call. check walks the texts and then the stickers, with sticker
     * index check − textViews.size(). Each step shows the item offset pixels below its rest place,
     * then recurses from the posted runnable with offset reduced by 8. Steps are 50 ms apart for
     * texts and 40 ms for stickers. Offsets run 1000, 992 … 8, which is 125 steps: about 6.25 s
     * per text and 5 s per sticker, ending 8 pixels low. When offset reaches 0 the next item
     * starts at 1000; past the last sticker the music stops and up is cleared.
     */
    public void anim_up_static(final int offset, final int check) {

        up = true;
        if (offset > 0) {
            if (check < textViews.size()) {

                Float x = datax.get(check);
                x = x + 40;
                Float y = datay.get(check);
                y = y + 30;
                final Float finalY = y + offset;

                final Float finalX = x;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textViews.get(check).setVisibility(View.VISIBLE);
                        textViews.get(check).setY(finalY);
                        textViews.get(check).setX(finalX);
                        anim_up_static(offset - 8, check);
                    }
                }, 50);


            } else {
                int t = check - textViews.size();
                Log.e("else_in", "" + check);
                if (t >= images_stickers.size()) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    up = false;
                } else {
                    Float temp_y = datay_img.get(t);
                    temp_y = temp_y + 10;
                    Float img_x = datax_img.get(t);
                    img_x = img_x + 15;
                    final Float x = img_x;
                    final Float finalY = temp_y + offset;
                    Log.e("x/y/w/last", x + "/" + finalY + "/" + imageViews.get(t).getWidth() + "/" + imageViews.get(t).getWidth() + x);
                    final int finalT = t;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageViews.get(finalT).setVisibility(View.VISIBLE);
                            imageViews.get(finalT).setY(finalY);
                            imageViews.get(finalT).setX(x);
                            anim_up_static(offset - 8, check);
                        }
                    }, 40);
                }
            }
        } else {
            anim_up_static(1000, check + 1);
        }


    }

    /**
     * Side-slide preview in the same step pattern. The item starts temp_x pixels from its stored x
     * and closes in each 50 ms step: by 5 for texts, 4 for stickers. Even-indexed items of each
     * kind come from the right, odd ones from the left. Texts take 120 steps (600 down to 5),
     * about 6 s; stickers take 150 steps (600 down to 4), about 7.5 s. Each item ends one step
     * short of its stored x. Past the last sticker the music stops and slide is cleared.
     */
    public void anim_slide_static(final int temp_x, final int check) {

        slide = true;
        if (temp_x > 0) {
            if (check < textViews.size()) {
                Float y = datay.get(check);
                Float x = datax.get(check);
                final Float finalX = check % 2 == 0 ? x + temp_x : x - temp_x;
                final Float finalY = y;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textViews.get(check).setVisibility(View.VISIBLE);
                        textViews.get(check).setX(finalX);
                        textViews.get(check).setY(finalY);
                        anim_slide_static(temp_x - 5, check);
                    }
                }, 50);


            } else {
                int t = check - textViews.size();
                if (t >= images_stickers.size()) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    slide = false;
                } else {
                    Float y = datay_img.get(t);
                    Float x = datax_img.get(t);
                    final Float finalX = t % 2 == 0 ? x + temp_x : x - temp_x;
                    final Float finalY = y;
                    final int finalT = t;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageViews.get(finalT).setVisibility(View.VISIBLE);
                            imageViews.get(finalT).setX(finalX);
                            imageViews.get(finalT).setY(finalY);
                            anim_slide_static(temp_x - 4, check);
                        }
                    }, 50);
                }
            }
        } else {
            anim_slide_static(600, check + 1);
        }


    }

    /**
     * Grow preview. Each text's size rises from 1 by one unit per 100 ms step until it reaches its
     * target, and then the next item starts at 1. With the default size 20, the steps set sizes 2
     * to 20: 19 steps, about 1.9 s. For a sticker the counter runs up to its stored height while
     * each step sets the view's params to the full stored size. A 200-pixel-tall sticker therefore
     * waits 199 steps, about 19.9 s. Past the last sticker the music stops and zoom is cleared.
     */
    public void anim_zoom_static(final Float current_size, final int check) {
        zoom = true;
        int w, h;
        if (check < textViews.size()) {

            Float y = datay.get(check);
            y = y + 40;
            Float x = datax.get(check);
            x = x + 30;
            Float temp_text_size = size.get(check);

            temp_text_size = temp_text_size > 60 ? temp_text_size - 50 : temp_text_size;


            if (current_size < temp_text_size) {
                final Float finalX = x;
                final Float finalY = y;
                final Float next_size = current_size + 1;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        textViews.get(check).setVisibility(View.VISIBLE);
                        textViews.get(check).setX(finalX);
                        textViews.get(check).setY(finalY);
                        textViews.get(check).setTextSize(next_size);
                        anim_zoom_static(next_size, check);
                    }
                }, 100);
            } else {

                anim_zoom_static(1f, 1 + check);
            }

        } else {
            int t = check - textViews.size();
            if (t >= imageViews.size()) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                zoom = false;
            } else {
                Float x = datax_img.get(t);
                x = x + 15;
                Float y = datay_img.get(t);
                y = y + 10;
                final Float finalX = x;
                final Float finalY = y;
                final int finalT = t;
                h = h_temp.get(finalT);
                w = w_temp.get(finalT);
                if (current_size < h) {
                    final Float next_size = current_size + 1;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageViews.get(finalT).setX(finalX);
                            imageViews.get(finalT).setY(finalY);

                            imageViews.get(finalT).setVisibility(View.VISIBLE);
                            imageViews.get(finalT).getLayoutParams().height = h;
                            imageViews.get(finalT).getLayoutParams().width = w;
                            anim_zoom_static(next_size, check);
                        }
                    }, 100);
                } else {
                    anim_zoom_static(1f, 1 + check);
                }
            }
        }

    }


    /**
     * Renders the grow animation. For each item in turn, zoom_bitmaps_txts yields the item's
     * bitmap at rising sizes, and each size becomes one frame. The item's top-left corner stays at
     * its rest place, and earlier items are drawn at rest. An item h pixels tall gives h − 1
     * frames, counted from 0. Any exception ends rendering and keeps the frames already written.
     */
    public void zoom_temp() {
        try {
            Bitmap resized;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoInvitationMaker/Filtered_Template/temp.png";
            Bitmap b = BitmapFactory.decodeFile(path);
            resized = getResizedBitmap(b, width, width, 0.0f);
            Log.e("h/w", resized.getHeight() + "/" + resized.getWidth());

            int count = 0;
            for (int m = 0; m < datax.size() + datax_img.size(); m++) {

                if (m < text.size()) {

                    ArrayList<Bitmap> bitmapList = zoom_bitmaps_txts(text_bitmap_imgs.get(m));

                    for (int k1 = 0; k1 < bitmapList.size(); k1++) {

                        Bitmap bm = bitmapList.get(k1);
                        Bitmap temp_bitmap = resized.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(temp_bitmap);
                        canvas.drawBitmap(bm, datax.get(m) + 40, datay.get(m) + 40, new Paint());

                        for (int l1 = 0; l1 < m; l1++) {

                            canvas.drawBitmap(text_bitmap_imgs.get(l1), datax.get(l1) + 40, datay.get(l1) + 40, new Paint());
                        }

                        SaveImage(temp_bitmap, count);

                        count = count + 1;
                    }
                } else {
                    Bitmap bitmap = images_stickers.get(m - text.size());
                    int sticker_number = m - text.size();
                    ArrayList<Bitmap> bitmaplist = zoom_bitmaps_txts(bitmap);
                    for (int k1 = 0; k1 < bitmaplist.size(); k1++) {

                        Bitmap bm = bitmaplist.get(k1);

                        Bitmap temp_bitmap = resized.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(temp_bitmap);
                        canvas.drawBitmap(bm, datax_img.get(sticker_number) + 17, datay_img.get(sticker_number) + 10, new Paint());

                        // Earlier stickers come first, then the texts. l1 < m covers all texts
                        // because m ≥ text.size() in this branch.
                        for (int l1 = 0; l1 < m - text.size(); l1++) {

                            canvas.drawBitmap(images_stickers.get(l1), datax_img.get(l1) + 17, datay_img.get(l1) + 10, new Paint());
                        }
                        for (int l1 = 0; l1 < m; l1++) {

                            if (l1 < text.size()) {
                                canvas.drawBitmap(text_bitmap_imgs.get(l1), datax.get(l1) + 40, datay.get(l1) + 40, new Paint());

                            }
                        }
                        SaveImage(temp_bitmap, count);

                        count = count + 1;

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Makes the growth steps for one bitmap. Heights run from 1 to height − 1, and widths start at
     * 1 and rise by the integer ratio width / height. An 800×40 text capture gives multiplier 20
     * and 39 bitmaps, from 1×1 to 761×39. A bitmap taller than it is wide gives multiplier 0, so
     * each step stays 1 pixel wide. A bitmap 1 pixel tall gives no steps.
     */
    public ArrayList<Bitmap> zoom_bitmaps_txts(Bitmap b) {
        Bitmap img2;
        bmp_list.clear();
        Log.e("recycled", "" + b.isRecycled());

        try {
            img2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight());
            int temp_h = img2.getHeight();
            int temp_w = img2.getWidth();
            int multiplier = temp_w / temp_h;
            int h = 1;
            int w = 1;
            while (h < temp_h) {
                bmp_list.add(getResizedBitmap(img2, w, h, 0.0f));
                h++;
                w = w + multiplier;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return bmp_list;
    }

    /**
     * Reads the card details from the intent and adds seven default texts in this order: his name,
     * her name, date, time, venue, area, city. All sit at x 400, with y 180, 280, 380, 480, 580,
     * 630 and 680, size 20, black, unrotated, Arial. A missing extra leaves that text null.
     */
    public void init() {
        Intent intent = getIntent();
        his_name = intent.getStringExtra("his_n");
        her_name = intent.getStringExtra("her_n");
        date = intent.getStringExtra("date");
        time = intent.getStringExtra("time");
        venue = intent.getStringExtra("venue");
        choice = intent.getIntExtra("choice", 0);
        area = intent.getStringExtra("area");
        city = intent.getStringExtra("city");

        datax.add(400f);
        datay.add(180f);
        text.add(his_name);
        size.add(20F);
        color.add(Color.BLACK);
        rotation.add(0f);
        typeface.add("Arial");

        datax.add(400f);
        datay.add(280f);
        text.add(her_name);
        size.add(20F);
        color.add(Color.BLACK);
        rotation.add(0f);
        typeface.add("Arial");


        datax.add(400f);
        datay.add(380f);
        text.add(date);
        size.add(20F);
        color.add(Color.BLACK);
        rotation.add(0f);
        typeface.add("Arial");


        datax.add(400f);
        datay.add(480f);
        text.add(time);
        size.add(20F);
        color.add(Color.BLACK);
        rotation.add(0f);
        typeface.add("Arial");


        datax.add(400f);
        datay.add(580f);
        text.add(venue);
        size.add(20F);
        color.add(Color.BLACK);
        rotation.add(0f);
        typeface.add("Arial");


        datax.add(400f);
        datay.add(630f);
        text.add(area);
        size.add(20F);
        color.add(Color.BLACK);
        rotation.add(0f);
        typeface.add("Arial");

        datax.add(400f);
        datay.add(680f);
        text.add(city);
        size.add(20F);
        color.add(Color.BLACK);
        rotation.add(0f);
        typeface.add("Arial");


    }

    /**
     * First render stage: shows the progress dialog on the main thread, renders the frames off it
     * through get_file_data, then starts Loop_Audio.
     */
    public class Create_Frames extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            new Loop_Audio().execute();

        }

        @Override
        protected Void doInBackground(Void... Audios) {
            get_file_data();

            return null;

        }
    }

    /**
     * Last stage: encodes the looped track and the saved_images frames into
     * Saved_video/Temp_Video/temp.mp4. On success it deletes the frames, copies the video into
     * MyCreation/videos under a time-stamped name, closes this screen and opens the saved-videos
     * list.
     */
    public class Create_Video extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... audios) {
            String base_Path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Audio_Temp/";
            String audioPathName = base_Path + "temp1.mp3";
            // Resets the shared path to the temporary video folder, which the renderers had
            // replaced with the template image path.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Saved_video/Temp_Video/";
            new File(path).mkdirs();
            String image_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/saved_images";
            File imgDir = new File(image_path);
            imgDir.mkdirs();
            // -y overwrites an earlier temp.mp4, and -shortest ends the output when the shorter of
            // the two inputs runs out.
            String cmd[] = {"ffmpeg", "-y", "-i", audioPathName, "-r", "30", "-i", image_path + "/Image-%03d.jpg",
                    "-vcodec", "libx264", "-pix_fmt", "yuv420p",
                    "-preset", "ultrafast", "-shortest", path + "temp.mp4"};
            try {
                // The second argument is the length estimate: the files in saved_images divided by
                // 30 in integer math, so 740 frames give 24.
                EpEditor.execCmd(cmd, (imgDir.listFiles().length / 30), new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("create video", "success");
                        Log.e("createvideo", " finished getting frames ");
                        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Saved_video/Temp_Video/";
                        String video_Path=Environment.getExternalStorageDirectory().getPath()+ "/VideoInvitationMaker/MyCreation/videos/";
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Saved_video/Temp_Video/temp2.mp4");
                        if (file.exists()) {
                            file.renameTo(new File(path));
                        }
                        // The progress dialog shown by Create_Frames is dismissed here, or on a
                        // failure of this stage or of Loop_Audio.
                        progressDialog.dismiss();
                        delete_temp_imgs();
                        // path holds the temporary video folder again at this point, so this
                        // copies temp.mp4 from it.
                        copyFile(path, "temp.mp4", video_Path);
                        finish();

                        Intent intent = new Intent(SMCNTRSUNDMNCTS_MakeCard.this, SMCNTRSUNDMNCTS_Saved_Videos.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure() {
                        Log.e("create video", "failed");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Middle stage: writes temp1.mp3, which is the current temp.mp3 played 21 times in a row,
     * since -stream_loop 20 adds 20 repeats. The stream is copied without re-encoding, and any
     * older file is overwritten. Success starts Create_Video; failure closes the progress dialog
     * and ends the chain.
     */
    public class Loop_Audio extends AsyncTask<Void, Void, Void> {
        String base_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Audio_Temp/";
        String audioPathName = base_path + "temp.mp3";
        String audio_output_file = base_path + "temp1.mp3";

        @Override
        protected Void doInBackground(Void... Audios) {
            String[] cmd = new String[]{"ffmpeg", "-stream_loop", "20", "-i", audioPathName, "-c", "copy", "-y", audio_output_file};
            try {
                Uri uri = Uri.parse(audioPathName);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(SMCNTRSUNDMNCTS_MakeCard.this, uri);
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int duration = Integer.parseInt(durationStr);
                // The length estimate is the track's whole seconds times 20: a 30 000 ms track
                // gives 600. If the duration is missing, parseInt throws, the catch below closes
                // the progress dialog, and the chain goes no further.
                EpEditor.execCmd(cmd, (duration / 1000) * 20L, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("Audio_mix", " finished getting frames from video");
                        new Create_Video().execute();
                    }

                    @Override
                    public void onFailure() {
                        Log.e("loop audio", "failed");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return null;
        }
    }

    /**
     * Joins temp.mp4 with the looped track into Saved_video/temp2.mp4, copying the video and
     * encoding the audio as AAC. It then copies that file into MyCreation/videos and opens the
     * saved-videos list. Its own path and progressDialog fields hide the activity's fields of the
     * same names, so the path assignments here leave the activity's path unchanged.
     */
    public class Add_Audio_TO_Video extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        String path;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        protected Void doInBackground(Void... Audios) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Saved_video/Temp_Video/";
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path + "/temp.mp4");

            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Long.parseLong(time);
            new File(path).mkdirs();
            String base_path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Audio_Temp/";
            String audio_path = base_path + "temp1.mp3";
            String image_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/saved_images";
            new File(image_path).mkdirs();
            String output_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Saved_video/temp2.mp4";
            final String[] cmd =
                    new String[]{"-i", path + "temp.mp4", "-ss", "0", "-i", audio_path, "-shortest", "-c:v", "copy", "-c:a", "aac", "-strict", "experimental"
                            , "-t", "" + duration, "-preset", "ultrafast", output_path};

            try {
                EpEditor.execCmd(cmd, (duration / 1000), new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("audio", " finished getting frames from video");

                        // This path, Saved_video/, is where output_path wrote temp2.mp4, so the
                        // copy below reads that file.
                        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Saved_video/";
                        String video_Path=Environment.getExternalStorageDirectory().getPath()+ "/VideoInvitationMaker/MyCreation/videos/";
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Saved_video/Temp_Video/temp2.mp4");
                        if (file.exists()) {
                            file.renameTo(new File(path));
                        }
                        delete_temp_imgs();
                        copyFile(path, "temp2.mp4", video_Path);
                        finish();
                        Intent intent = new Intent(SMCNTRSUNDMNCTS_MakeCard.this, SMCNTRSUNDMNCTS_Saved_Videos.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure() {
                        Log.e("add audio", "failed");
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The current player. audio_play replaces it with a new one, and each stop call acts on the
     * latest player it made.
     */
    MediaPlayer mediaPlayer;
    Dialog dialog;
    ListView music_listview;

    /**
     * Copies inputPath + inputFile into outputPath under the name timestamp + inputFile, with a
     * ddMMyyyy_HHmmss timestamp. Copies made in different seconds therefore never overwrite each
     * other. Paths are joined by plain concatenation, so callers pass folders ending in a slash.
     * Errors are only logged.
     */
    public void copyFile(String inputPath, String inputFile, String outputPath) {
        InputStream in = null;
        OutputStream out = null;
        Log.e("copy", "called");
        try {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String date = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + date + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

    }


    /**
     * Builds a new player on Audio_Temp/temp.mp3, prepares it synchronously and starts it looping.
     * If the file cannot be read, the IOException is only printed and the field holds a player
     * that never started.
     */
    public void audio_play() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Audio_Temp/temp.mp3");
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning to idle after a call does not restart the music.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //Incoming call: stop music
                if (mediaPlayer.isPlaying()) {
                    Log.e("beetonz", "media_stop_called");
                    mediaPlayer.stop();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {

            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //A call is dialing, active or on hold
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Card details set by init and forwarded to the edit screen; null unless the "first" extra was
     * set.
     */
    String his_name, her_name, venue, date, time;
    String area, city;


    /**
     * Gives every button one shared size, scaled from 207×133 pixels on a 1080×1920 reference.
     * Multiplying before dividing keeps integer precision: a 720×1280 screen gives 138×88.
     */
    void setLayout() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 207 / 1080,
                getResources().getDisplayMetrics().heightPixels * 133 / 1920);
        fade_btn.setLayoutParams(params);
        up_btn.setLayoutParams(params);
        slide_btn.setLayoutParams(params);
        edit_btn.setLayoutParams(params);
        share_btn.setLayoutParams(params);
        make_video.setLayoutParams(params);
        music_btn.setLayoutParams(params);


    }

    /**
     * The same template image the renderers decode as their background. onCreate and the animation
     * buttons show it behind the preview.
     */
    String bg_image_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoInvitationMaker/Filtered_Template/temp.png";


}
