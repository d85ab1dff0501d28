/**
 * Управляет экранами
 */
public final class ScreenManager {
    private   LayoutContext[] manager = null;
    public    int current_screen_manager = 0;
    private   int future_screen_manager = 0;

    public final void activateFirst()
    {
        if( manager != null )
        {
            manager[0].reset();
        }
    }

    public final void update()
    {
        if( (manager != null) && (current_screen_manager < manager.length) )
        {
            manager[current_screen_manager].tick();

            // When a screen finishes, the pending screen is entered; with no pending index set
            // this is screen 0.
            if( manager[current_screen_manager].finished )
            {
                manager[future_screen_manager].reset();
                current_screen_manager = future_screen_manager;
            }
        }
    }

    /**
     * Each add copies the array, growing it by one, so screens are indexed in the order they were
     * added.
     */
    public final void addScreen( LayoutContext n )
    {
        if( manager == null )
        {
            manager = new LayoutContext[1];
            manager[0] = n;
        } else
        {
            LayoutContext[] newmanager = new LayoutContext[manager.length + 1];
            for( int iloop = 0; iloop < manager.length; iloop++ )
            {
                newmanager[iloop] = manager[iloop];
            }
            newmanager[manager.length] = n;
            manager = newmanager;
        }
    }

    public final void enterCurrent()
    {
        if( (manager != null) && (current_screen_manager < manager.length) )
        {
            manager[current_screen_manager].goForward();
        }
    }

    public final void pauseCurrent()
    { /*
     * текущий экран пауза
     */
        if( (manager != null) && (current_screen_manager < manager.length) )
        {
            manager[current_screen_manager].goBack();
        }
    }

    public final void resumeCurrent()
    { /*
     * текущий экран с паузы
     */
        if( (manager != null) && (current_screen_manager < manager.length) )
        {
            manager[current_screen_manager].requestTransition();
        }
    }

    public final void dispatchKey( short _ikey )
    { /*
     * отдаем экрану клавишу
     */
        if( (manager != null) && (current_screen_manager < manager.length) )
        {
            manager[current_screen_manager].requestCancel( _ikey );
        }
    }

    /**
     * An out-of-range index quietly selects screen 0.
     */
    public final void setPending( int n )
    {
        if( (manager != null) && (n < manager.length) )
        {
            future_screen_manager = n;
        } else
        {
            future_screen_manager = 0;
        }
    }

    /**
     * Switches immediately and enters the screen, unlike setPending, which waits for the current
     * one to finish.
     */
    public final void switchTo( int n )
    {
        if( (manager != null) && (n < manager.length) )
        {
            current_screen_manager = n;
            manager[current_screen_manager].reset();
        }
    }
}
