package app.pager;

/**
 * Item source that also distinguishes "slots" between the items
 */
public interface SlottedSource {

    Object getItem(int index);

    boolean isSlot(int index);

    /**
     * The count includes slots, so indexes cover items and slots together.
     */
    int getCount();

}
