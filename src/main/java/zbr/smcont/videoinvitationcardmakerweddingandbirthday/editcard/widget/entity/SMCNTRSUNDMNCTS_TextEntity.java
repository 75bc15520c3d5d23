package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextPaint;

import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.utils.SMCNTRSUNDMNCTS_FontProvider;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.viewmodel.SMCNTRSUNDMNCTS_Font;
import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.viewmodel.SMCNTRSUNDMNCTS_TextLayer;

/**
 * A line of text drawn with its layer's font into a bitmap just large enough for it.
 */
public class SMCNTRSUNDMNCTS_TextEntity extends SMCNTRSUNDMNCTS_MotionEntity
{
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final SMCNTRSUNDMNCTS_FontProvider fontProvider;
    private Bitmap bitmap;

    public SMCNTRSUNDMNCTS_TextEntity(SMCNTRSUNDMNCTS_TextLayer textLayer, int canvasWidth, int canvasHeight, SMCNTRSUNDMNCTS_FontProvider fontProvider)
    {
        super(textLayer, canvasWidth, canvasHeight);
        this.fontProvider = fontProvider;
        updateEntity();
    }

    /**
     * Draws the text again after its text or font changed. The entity keeps its centre.
     */
    public void updateEntity()
    {
        PointF center = bitmap == null ? null : absoluteCenter();
        SMCNTRSUNDMNCTS_Font font = getLayer().getFont();
        // A text added from the menu has no text yet.
        String text = getLayer().getText() == null ? "" : getLayer().getText();
        textPaint.setColor(font.getColor());
        textPaint.setTextSize(font.getSize() * canvasWidth);
        textPaint.setTypeface(fontProvider.getTypeface(font.getTypeface()));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // createBitmap rejects a zero width or height.
        int width = Math.max(1, (int) Math.ceil(textPaint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, textPaint);
        if (center != null)
        {
            moveCenterTo(center);
        }
        else
        {
            updateMatrix();
        }
    }

    @Override
    public SMCNTRSUNDMNCTS_TextLayer getLayer()
    {
        return (SMCNTRSUNDMNCTS_TextLayer) layer;
    }

    @Override
    public Bitmap getBitmap()
    {
        return bitmap;
    }
}
