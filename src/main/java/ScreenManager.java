/**
 * Управляет экранами
 */
public final class ScreenManager {
    /**
     * Grows by one slot per addScreen, so a page's index is its order of addition; null until the
     * first add.
     */
    private   LayoutContext[] pages = null;
    public    int currentPage = 0;
    /**
     * Page that update switches to when the current one finishes. It stays set after the switch
     * until setPending changes it.
     */
    private   int nextPage = 0;

    /**
     * Resets page 0 without changing currentPage.
     */
    public final void activateFirst()
    {
        if( pages != null )
        {
            pages[0].reset();
        }
    }

    public final void update()
    {
        if( (pages != null) && (currentPage < pages.length) )
        {
            pages[currentPage].tick();

            // When the ticked page reports finished, the pending page is reset before it becomes
            // current.
            if( pages[currentPage].finished )
            {
                pages[nextPage].reset();
                currentPage = nextPage;
            }
        }
    }

    public final void addScreen( LayoutContext page )
    {
        if( pages == null )
        {
            pages = new LayoutContext[1];
            pages[0] = page;
        } else
        {
            LayoutContext[] grown = new LayoutContext[pages.length + 1];
            for( int i = 0; i < pages.length; i++ )
            {
                grown[i] = pages[i];
            }
            grown[pages.length] = page;
            pages = grown;
        }
    }

    /**
     * This and the other input methods forward only to currentPage, and do nothing until a page
     * has been added.
     */
    public final void selectPrevious()
    {
        if( (pages != null) && (currentPage < pages.length) )
        {
            pages[currentPage].selectPrevious();
        }
    }

    public final void selectNext()
    { /*
     * текущий экран: следующий пункт
     */
        if( (pages != null) && (currentPage < pages.length) )
        {
            pages[currentPage].selectNext();
        }
    }

    public final void activateSelected()
    { /*
     * текущий экран: выбрать пункт
     */
        if( (pages != null) && (currentPage < pages.length) )
        {
            pages[currentPage].activateSelected();
        }
    }

    public final void pressSoftKey( short slot )
    { /*
     * отдаем экрану клавишу
     */
        if( (pages != null) && (currentPage < pages.length) )
        {
            pages[currentPage].pressSoftKey( slot );
        }
    }

    /**
     * An out-of-range index falls back to page 0 rather than being ignored.
     */
    public final void setPending( int page )
    {
        if( (pages != null) && (page < pages.length) )
        {
            nextPage = page;
        } else
        {
            nextPage = 0;
        }
    }

    /**
     * Unlike setPending, an out-of-range index leaves currentPage unchanged.
     */
    public final void switchTo( int page )
    {
        if( (pages != null) && (page < pages.length) )
        {
            currentPage = page;
            pages[currentPage].reset();
        }
    }
}
