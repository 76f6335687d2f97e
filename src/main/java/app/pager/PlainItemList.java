/*
 * Passes items and count straight through from an ItemSource and reports no slots, so each
 * position equals the source index.
 */
package app.pager;

public class PlainItemList implements SlottedSource {

    private ItemSource source;

    public PlainItemList(ItemSource source) {
        this.source = source;
    }

    @Override
    public Object getItem(int position) {
        return source.getItem(position);
    }

    @Override
    public boolean isSlot(int position) {
        // no slots
        return false;
    }

    @Override
    public int getCount() {
        return source.getCount();
    }

}
