/*
 * A custom View holding a list of entities and at most one selected entity. onTouchEvent feeds
 * every event to a scale detector, a gesture detector and its own two-finger angle check. Each
 * gesture changes the selected entity's layer, rebuilds that entity's matrix and asks for a
 * redraw. Selection changes and double taps go to one optional callback, which may be null.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.widget.entity.SMCNTRSUNDMNCTS_MotionEntity;

/**
 * Draws the card's entities over the template. A touch selects the entity under it, a drag moves
 * the selected one, a pinch scales it and a two-finger turn rotates it.
 */
public class SMCNTRSUNDMNCTS_MotionView extends View
{
    public interface MotionViewCallback
    {
        void onEntitySelected(@Nullable SMCNTRSUNDMNCTS_MotionEntity entity);

        void onEntityDoubleTap(@NonNull SMCNTRSUNDMNCTS_MotionEntity entity);
    }

    /**
     * Drawn in list order, so the last one is on top and is hit first.
     */
    public final List<SMCNTRSUNDMNCTS_MotionEntity> entities = new ArrayList<>();
    /**
     * Null when nothing is selected; drag, pinch, turn and double tap act only on this entity.
     */
    private SMCNTRSUNDMNCTS_MotionEntity selectedEntity;
    private MotionViewCallback motionViewCallback;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * Angle in degrees of the line between two fingers at their last event.
     */
    private float lastAngle;

    /**
     * This two-argument constructor is the one used when the view is inflated from XML.
     */
    public SMCNTRSUNDMNCTS_MotionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(3);
        selectedPaint.setColor(Color.MAGENTA);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Every first touch reselects, so a touch on empty space selects null, which
                // deselects and notifies the callback. Returning true claims the gesture, so
                // scroll and double tap events follow.
                selectEntity(findEntityAt(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                if (selectedEntity != null)
                {
                    // distanceX is the old position minus the new one, so negating it moves the
                    // entity with the finger: a 30 px drag to the right arrives as -30 and adds 30
                    // to x. The matrix is rebuilt because drawing reads it, not the layer.
                    selectedEntity.getLayer().postTranslate(-distanceX, -distanceY);
                    selectedEntity.updateMatrix();
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                if (selectedEntity != null && motionViewCallback != null)
                {
                    motionViewCallback.onEntityDoubleTap(selectedEntity);
                }
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // Each factor is the change in finger span since the last event, and the layer
                // multiplies them together: fingers going from 100 to 200 px apart double the
                // entity.
                transformSelected(detector.getScaleFactor(), 0);
                return true;
            }
        });
    }

    public void setMotionViewCallback(MotionViewCallback motionViewCallback)
    {
        this.motionViewCallback = motionViewCallback;
    }

    @Nullable
    public SMCNTRSUNDMNCTS_MotionEntity getSelectedEntity()
    {
        return selectedEntity;
    }

    /**
     * Adds the entity in the middle of the view, shrunk to fit when it is larger, and selects it.
     */
    public void addEntityAndPosition(SMCNTRSUNDMNCTS_MotionEntity entity)
    {
        // Example: a 2160 x 540 bitmap in a 1080 x 1080 view gives fit = min(0.5, 2) = 0.5, so it
        // is halved. A bitmap smaller than the view gets min(1, fit) = 1 and is never enlarged.
        // The factor multiplies whatever scale the layer already has.
        float fit = Math.min((float) getWidth() / entity.getWidth(), (float) getHeight() / entity.getHeight());
        entity.getLayer().postScale(Math.min(1f, fit));
        entity.moveCenterTo(new PointF(getWidth() / 2f, getHeight() / 2f));
        entities.add(entity);
        selectEntity(entity);
    }

    public void deletedSelectedEntity()
    {
        if (selectedEntity != null)
        {
            // Entities don't override equals, so remove finds this exact object;
            // selectEntity(null) then tells the callback that nothing is selected and redraws
            // without the entity.
            entities.remove(selectedEntity);
            selectEntity(null);
        }
    }

    private void selectEntity(@Nullable SMCNTRSUNDMNCTS_MotionEntity entity)
    {
        selectedEntity = entity;
        if (motionViewCallback != null)
        {
            motionViewCallback.onEntitySelected(entity);
        }
        invalidate();
    }

    @Nullable
    private SMCNTRSUNDMNCTS_MotionEntity findEntityAt(float x, float y)
    {
        PointF point = new PointF(x, y);
        // Walks from the end because later entities are drawn on top, so where two overlap, the
        // visible one wins.
        for (int i = entities.size() - 1; i >= 0; i--)
        {
            if (entities.get(i).pointInLayerRect(point))
            {
                return entities.get(i);
            }
        }
        return null;
    }

    /**
     * Scales and turns the selected entity about its centre.
     */
    private void transformSelected(float scaleFactor, float degrees)
    {
        if (selectedEntity != null)
        {
            // Layer scale grows from the top-left corner, so the centre is saved and restored.
            // Example: a 200 x 100 entity at (0, 0) has its centre at (100, 50); scaling by 2
            // would move it to (200, 100), so moveCenterTo shifts the layer by (-100, -50).
            PointF center = selectedEntity.absoluteCenter();
            selectedEntity.getLayer().postScale(scaleFactor);
            selectedEntity.getLayer().postRotate(degrees);
            selectedEntity.moveCenterTo(center);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Both detectors see every event, including two-finger ones, so a pinch that also turns
        // scales and rotates in one move. Returning true keeps the rest of the stream coming.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getPointerCount() == 2)
        {
            // The second finger's down sets the starting angle; each move turns by the change.
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            // A line going from 10 to 25 degrees between moves turns the entity 15 degrees. From
            // 179 to -179 the difference is -358, which draws the same as a 2-degree turn.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
            {
                transformSelected(1f, angle - lastAngle);
            }
            lastAngle = angle;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        for (SMCNTRSUNDMNCTS_MotionEntity entity : entities)
        {
            // The paint is passed only for the selected entity, so it alone gets the magenta
            // frame.
            entity.draw(canvas, entity == selectedEntity ? selectedPaint : null);
        }
    }
}
