package app.pager;

/**
 * Pure data source: Should answer only about items in data set
 */
public interface ItemSource {

    /**
     * Indexes run from 0 to getCount() minus 1, with no slots.
     */
    Object getItem(int index);

    int getCount();

}
