package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.viewmodel;

/**
 * Where an entity sits on the card: its top-left corner in canvas pixels, its scale, and its
 * rotation in degrees about its own centre.
 */
public class SMCNTRSUNDMNCTS_Layer
{
    private float x, y;
    private float scale = 1f;
    private float rotationInDegrees;

    public void postTranslate(float dx, float dy)
    {
        x += dx;
        y += dy;
    }

    public void postScale(float factor)
    {
        scale *= factor;
    }

    public void postRotate(float degrees)
    {
        rotationInDegrees = (rotationInDegrees + degrees) % 360;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getScale()
    {
        return scale;
    }

    public float getRotationInDegrees()
    {
        return rotationInDegrees;
    }
}
