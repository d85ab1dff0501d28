public abstract class SceneNode extends ListItem2
{

    public SceneNode(GameContext node, short initialState)
    {
        view = node;
        state = initialState;
    }

    public final void refresh()
    {
        // Does nothing when the view is null.
        if(view != null)
            view.step();
    }

    public GameContext view;
    public short state;
}
