package e.b.c.b;

import e.b.c.a.e_2;

import java.io.Serializable;

/**
 * Stateless comparator kept as one shared instance. The constructor is private, so INSTANCE and
 * readResolve are the only sources.
 */
final class NaturalOrdering extends b0<Comparable> implements Serializable {
    static final NaturalOrdering INSTANCE = new NaturalOrdering();

    private NaturalOrdering() {
    }

    @Override
    public <S extends Comparable> b0<S> f() {
        return (b0<S>) (b0) g0.c;
    }

    // keeps the single instance when deserialized
    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public int compare(Comparable comparable, Comparable comparable2) {
        e_2.g(comparable);
        e_2.g(comparable2);
        return comparable.compareTo(comparable2);
    }

    @Override
    public String toString() {
        return "Ordering.natural()";
    }
}
