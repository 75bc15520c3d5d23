/*
 * Shows the sticker drawables in a row built in code, with no layout file. Tapping one finishes
 * the screen with RESULT_OK and that drawable's id under EXTRA_STICKER_ID. Leaving with back
 * returns RESULT_CANCELED and no extra.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import zbr.smcont.videoinvitationcardmakerweddingandbirthday.R;

/**
 * Shows the stickers; a tap returns the chosen drawable's id as "extra_sticker_id".
 */
public class SMCNTRSUNDMNCTS_StickerSelectActivity extends AppCompatActivity
{
    public static final String EXTRA_STICKER_ID = "extra_sticker_id";

    /**
     * Adding an id here is enough to offer it as a sticker; the order on screen is left to right.
     */
    private final int[] stickerIds = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout stickers = new LinearLayout(this);
        for (final int stickerId : stickerIds)
        {
            ImageView sticker = new ImageView(this);
            sticker.setImageResource(stickerId);
            sticker.setPadding(16, 16, 16, 16);
            sticker.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each listener captured its own final stickerId, so the tap returns the id of
                    // the image that was tapped.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_STICKER_ID, stickerId));
                    finish();
                }
            });
            stickers.addView(sticker);
        }
        setContentView(stickers);
    }
}
