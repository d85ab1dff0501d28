public abstract class SceneNode extends ListItem2
{

    public SceneNode(GameContext context, short slot)
    {
        this.context = context;
        this.slot = slot;
    }

    public final void refresh()
    {
        // Does nothing when the context is null.
        if(context != null)
            context.step();
    }

    public GameContext context;
    public short slot;
}
