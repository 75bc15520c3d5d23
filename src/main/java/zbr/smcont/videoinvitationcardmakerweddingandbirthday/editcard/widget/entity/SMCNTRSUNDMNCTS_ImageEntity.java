/*
 * An entity whose bitmap is fixed at construction; only the layer decides where and how large it
 * is drawn.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.entity;

import android.graphics.Bitmap;

import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.viewmodel.SMCNTRSUNDMNCTS_Layer;

/**
 * A sticker or a picked picture, drawn as the bitmap it was given.
 */
public class SMCNTRSUNDMNCTS_ImageEntity extends SMCNTRSUNDMNCTS_MotionEntity
{
    private final Bitmap bitmap;

    public SMCNTRSUNDMNCTS_ImageEntity(SMCNTRSUNDMNCTS_Layer layer, Bitmap bitmap, int canvasWidth, int canvasHeight)
    {
        super(layer, canvasWidth, canvasHeight);
        this.bitmap = bitmap;
        // Called after the field is set because updateMatrix reads the bitmap's size through
        // getBitmap.
        updateMatrix();
    }

    @Override
    public Bitmap getBitmap()
    {
        return bitmap;
    }
}
