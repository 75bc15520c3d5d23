package zbr.smcont.videoinvitationcardmakerweddingandbirthday;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Holds the entity bitmaps that SMCNTRSUNDMNCTS_EditCard hands to SMCNTRSUNDMNCTS_MakeCard, in
 * entity order. They are too large for intent extras.
 */
public class SMCNTRSUNDMNCTS_BitmapUtils {

    private static ArrayList<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Keeps a copy, so the editor may clear its own list for the next save.
     */
    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        SMCNTRSUNDMNCTS_BitmapUtils.bitmaps = new ArrayList<>(bitmaps);
    }

    public static ArrayList<Bitmap> getBitmaps() {
        return bitmaps;
    }
}
