package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.viewmodel;

/**
 * A layer that carries a text and the font it is drawn in.
 */
public class SMCNTRSUNDMNCTS_TextLayer extends SMCNTRSUNDMNCTS_Layer
{
    private String text;
    private SMCNTRSUNDMNCTS_Font font;

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public SMCNTRSUNDMNCTS_Font getFont()
    {
        return font;
    }

    public void setFont(SMCNTRSUNDMNCTS_Font font)
    {
        this.font = font;
    }
}
