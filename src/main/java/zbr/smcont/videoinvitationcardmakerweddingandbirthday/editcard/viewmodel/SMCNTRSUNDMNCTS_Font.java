package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.viewmodel;

/**
 * Colour, typeface name and size of a text. The size is a fraction of the canvas width, so 0.075
 * on a 1080 px wide card draws 81 px text.
 */
public class SMCNTRSUNDMNCTS_Font
{
    /**
     * decreaseSize stops here, so a text never shrinks to nothing.
     */
    private static final float MIN_SIZE = 0.01f;

    private int color;
    private float size;
    private String typeface;

    public void increaseSize(float diff)
    {
        size = size + diff;
    }

    public void decreaseSize(float diff)
    {
        size = Math.max(MIN_SIZE, size - diff);
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public float getSize()
    {
        return size;
    }

    public void setSize(float size)
    {
        this.size = size;
    }

    public String getTypeface()
    {
        return typeface;
    }

    public void setTypeface(String typeface)
    {
        this.typeface = typeface;
    }
}
