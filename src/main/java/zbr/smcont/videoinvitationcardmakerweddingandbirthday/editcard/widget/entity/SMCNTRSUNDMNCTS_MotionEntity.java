package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.viewmodel.SMCNTRSUNDMNCTS_Layer;

/**
 * A bitmap placed on the card by its layer. matrix maps the bitmap's own pixels onto the canvas:
 * scaled by the layer's scale, turned about the centre, then moved to the layer's position.
 */
public abstract class SMCNTRSUNDMNCTS_MotionEntity
{
    protected final SMCNTRSUNDMNCTS_Layer layer;
    /**
     * Kept in step with the layer by updateMatrix(). Its translation is the top-left corner of the
     * unrotated entity in canvas pixels.
     */
    public final Matrix matrix = new Matrix();
    /**
     * A text's size is a fraction of this width.
     */
    protected final int canvasWidth;

    public SMCNTRSUNDMNCTS_MotionEntity(SMCNTRSUNDMNCTS_Layer layer, int canvasWidth, int canvasHeight)
    {
        this.layer = layer;
        this.canvasWidth = canvasWidth;
    }

    public abstract Bitmap getBitmap();

    public SMCNTRSUNDMNCTS_Layer getLayer()
    {
        return layer;
    }

    public int getWidth()
    {
        return getBitmap().getWidth();
    }

    public int getHeight()
    {
        return getBitmap().getHeight();
    }

    public void updateMatrix()
    {
        float scale = layer.getScale();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postRotate(layer.getRotationInDegrees(), getWidth() * scale / 2, getHeight() * scale / 2);
        matrix.postTranslate(layer.getX(), layer.getY());
    }

    /**
     * The centre in canvas pixels. Rotation turns about this point, so it does not move it.
     */
    public PointF absoluteCenter()
    {
        float scale = layer.getScale();
        return new PointF(layer.getX() + getWidth() * scale / 2, layer.getY() + getHeight() * scale / 2);
    }

    public void moveCenterTo(PointF center)
    {
        PointF current = absoluteCenter();
        layer.postTranslate(center.x - current.x, center.y - current.y);
        updateMatrix();
    }

    /**
     * Whether a canvas point falls on the entity, turned and scaled as it is drawn.
     */
    public boolean pointInLayerRect(PointF point)
    {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {point.x, point.y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }

    /**
     * Draws the bitmap, and a frame around it when borderPaint is given.
     */
    public void draw(Canvas canvas, Paint borderPaint)
    {
        canvas.drawBitmap(getBitmap(), matrix, null);
        if (borderPaint != null)
        {
            canvas.save();
            canvas.concat(matrix);
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
            canvas.restore();
        }
    }
}
