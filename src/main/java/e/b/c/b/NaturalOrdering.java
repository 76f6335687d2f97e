package e.b.c.b;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import java.io.Serializable;

/**
 * Stateless comparator kept as one shared instance. The constructor is private, so INSTANCE and
 * readResolve are the only sources.
 */
final class NaturalOrdering extends Ordering<Comparable> implements Serializable {
    static final NaturalOrdering INSTANCE = new NaturalOrdering();

    private NaturalOrdering() {
    }

    @Override
    public <S extends Comparable> Ordering<S> reverse() {
        return (Ordering<S>) (Ordering) Ordering.natural().reverse();
    }

    // keeps the single instance when deserialized
    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public int compare(Comparable comparable, Comparable comparable2) {
        Preconditions.checkNotNull(comparable);
        Preconditions.checkNotNull(comparable2);
        return comparable.compareTo(comparable2);
    }

    @Override
    public String toString() {
        return "Ordering.natural()";
    }
}
