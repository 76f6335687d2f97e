/*
 * A list-backed collection that stores copies of elements of type DownloadArtifact and selects
 * them by a long key taken from each element through a KeyExtractor. Key-based queries build an
 * IdFilter, which compares keyOf against the given id, while getAll uses an AcceptAllFilter that
 * matches everything. The private helpers anyMatch, collect and removeWhere walk the list and
 * apply a filter. Elements pass through copyOf when stored by add and when returned by collect.
 * contains and remove instead use the element's equals.
 */
package app.db.collection;

import java.util.ArrayList;
import java.util.List;

public class ArtifactCollection<DownloadArtifact> {
    /**
     * keyOf supplies the key used by collectByKey, containsKey and removeKey, and copyOf is
     * applied to each element that add stores and that collect returns.
     */
    public interface KeyExtractor<DownloadArtifact> {
        long keyOf(DownloadArtifact artifact);
        DownloadArtifact copyOf(DownloadArtifact artifact);
    }

    private interface ArtifactFilter<DownloadArtifact> {
        boolean matches(DownloadArtifact artifact);
    }

    private static class IdFilter<DownloadArtifact> implements ArtifactFilter<DownloadArtifact> {
        private KeyExtractor<DownloadArtifact> extractor;
        private long id;

        public IdFilter(KeyExtractor<DownloadArtifact> extractor, long id) {
            this.extractor = extractor;
            this.id = id;
        }

        @Override
        public boolean matches(DownloadArtifact artifact) {
            long key = extractor.keyOf(artifact);
            return id == key;
        }
    }

    private static class AcceptAllFilter<DownloadArtifact> implements ArtifactFilter<DownloadArtifact> {
        @Override
        public boolean matches(DownloadArtifact artifact) {
            return true;
        }
    }

    private KeyExtractor<DownloadArtifact> keyExtractor;
    private List<DownloadArtifact> items = new ArrayList<>();
    /**
     * The only filter getAll uses; it is set solely to AcceptAllFilter here, so getAll returns
     * copies of every stored item.
     */
    private ArtifactFilter<DownloadArtifact> filter = new AcceptAllFilter<>();

    public ArtifactCollection(KeyExtractor<DownloadArtifact> keyExtractor) {
        this.keyExtractor = keyExtractor;
    }

    private boolean anyMatch(ArtifactFilter<DownloadArtifact> filter) {
        for (DownloadArtifact item : items) {
            if (filter.matches(item)) {
                return true;
            }
        }
        return false;
    }

    private List<DownloadArtifact> collect(ArtifactFilter<DownloadArtifact> filter) {
        // The capacity is sized to the whole list as an upper bound. Each match goes through
        // copyOf, so the result holds the extractor's copies rather than the stored objects.
        List<DownloadArtifact> filtered = new ArrayList<>(items.size());
        for (DownloadArtifact item : items) {
            if (filter.matches(item)) {
                filtered.add(keyExtractor.copyOf(item));
            }
        }
        return filtered;
    }

    /**
     * A new list of the non-matching items is built and swapped in, because removing during the
     * for-each would throw ConcurrentModificationException.
     */
    private void removeWhere(ArtifactFilter<DownloadArtifact> filter) {
        List<DownloadArtifact> filtered = new ArrayList<>(items.size());
        for (DownloadArtifact item : items) {
            if (!filter.matches(item)) {
                filtered.add(item);
            }
        }
        items = filtered;
    }

    /**
     * This uses List.contains, meaning the element's equals rather than its key, so two unequal
     * elements that share a key can both be stored.
     */
    public boolean contains(DownloadArtifact artifact) {
        return items.contains(artifact);
    }

    public List<DownloadArtifact> getAll() {
        return collect(filter);
    }

    public List<DownloadArtifact> collectByKey(long key) {
        return collect(new IdFilter<>(keyExtractor,key));
    }

    public boolean containsKey(long key) {
        return anyMatch(new IdFilter<>(keyExtractor,key));
    }

    /**
     * The duplicate check uses equals, and the list keeps copyOf's result rather than the argument
     * itself.
     */
    public void add(DownloadArtifact artifact) {
        if (!contains(artifact)) {
            items.add(keyExtractor.copyOf(artifact));
        }
    }

    /**
     * Only the first stored element equal to the argument is removed.
     */
    public void remove(DownloadArtifact artifact) {
        items.remove(artifact);
    }

    /**
     * Every element whose key equals key is removed; for example, two stored items with key 5 are
     * both dropped.
     */
    public void removeKey(long key) {
        removeWhere(new IdFilter<>(keyExtractor,key));
    }

    /**
     * The equal stored element is dropped and a fresh copy of the argument is appended at the end,
     * so the element's position changes. Nothing happens if no equal element exists.
     */
    public void replace(DownloadArtifact artifact) {
        if (contains(artifact)) {
            remove(artifact);
            add(artifact);
        }
    }

}
