package BaseFunc;

/**
 * Mutable state record with public fields and no logic. The owning GameSystem is fixed at
 * construction, and previous and next hold further states of the same type.
 */
public class GameSystem$state {
    public int selectedIndex;
    public boolean visible;
    public int pageIndex;
    public int scrollOffset;
    public int maxPages;
    public int itemCount;
    public int[] gridIndexes;
    public ListView[] listViews;
    public Button[] buttons;
    public int pageSize;
    public int[] values;
    public boolean ready;
    public GameSystem$state previous;
    public GameSystem$state next;
    public DetailPanel detailPanel;
    public int count;
    public PageControl pageControl;
    public int offset;
    public int lastKey;
    public Background background;
    public int[] cache;
    public ListView listView;
    public Menu menu;
    public Panel panel;
    final GameSystem owner;

    public GameSystem$state(GameSystem owner) {
        super();
        this.owner = owner;
    }
}
