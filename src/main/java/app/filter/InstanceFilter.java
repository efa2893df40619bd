package app.filter;

/**
 * A condition on one list element, used by ObjectQuery.where.
 */
public interface InstanceFilter<T> {
    boolean test(T item);
}
