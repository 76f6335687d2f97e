package app.db.collection;

import valnonix.apps.torrent.dm.info.PieceRange;

/**
 * Chunks keyed by getFirst, the value ChunkMapper writes as the id column.
 */
public class ChunkCollection extends ArtifactCollection<PieceRange> {
    public ChunkCollection() {
        super(new KeyExtractor<PieceRange>() {
            @Override
            public long keyOf(PieceRange artifact) {
                return artifact.getFirst();
            }

            @Override
            public PieceRange copyOf(PieceRange artifact) {
                return artifact.copy();
            }
        });
    }

    public boolean containsId(long chunkId) {
        return containsKey(chunkId);
    }
}
