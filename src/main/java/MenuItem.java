/** One entry of a menu, linked to its neighbours. */
public final class MenuItem
{

    /** Text shown for the item. */
    String title;
    /** Number of the icon drawn with the item, -1 for none. */
    int iconName;
    /** Menu opened when the item is chosen, 255 for none. */
    int action;
    /** Position of the item in its menu. */
    int index;
    /** Whether the item can be chosen. */
    boolean enabled;
    /** Value reported when the item is chosen, -1 to report the index. */
    int selectValue;
    /** Whether the title is drawn white rather than grey. */
    boolean outlined;
    MenuItem next;
    MenuItem previous;

    MenuItem(String title, int iconName, int action, int index, boolean enabled, int selectValue)
    {
        this.title = title;
        this.iconName = iconName;
        this.action = action;
        this.index = index;
        this.enabled = enabled;
        this.selectValue = selectValue;
        outlined = enabled;
    }
}
