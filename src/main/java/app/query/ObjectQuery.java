package app.query;

import com.annimon.stream.Collectors;
import com.annimon.stream.LongStream;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.ToLongFunction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.filter.InstanceFilter;

/**
 * An in-memory query over a list, handed to com.annimon.stream. toList gives a new ArrayList.
 */
public class ObjectQuery<T> {
    private final Stream<T> stream;

    private ObjectQuery(Stream<T> stream) {
        this.stream = stream;
    }

    public static <T> ObjectQuery<T> of(Iterable<? extends T> items) {
        return new ObjectQuery<>(Stream.<T>of(items));
    }

    public ObjectQuery<T> filter(InstanceFilter<? super T> filter) {
        return new ObjectQuery<>(stream.filter(filter::test));
    }

    /**
     * A stable sort: equal elements keep their order, so the last orderBy is the main key.
     */
    public ObjectQuery<T> orderBy(Comparator<? super T> comparator) {
        return new ObjectQuery<>(stream.sorted(comparator));
    }

    public <R> ObjectQuery<R> select(Function<? super T, ? extends R> mapper) {
        return new ObjectQuery<>(stream.map(mapper));
    }

    public LongStream mapToLong(ToLongFunction<? super T> mapper) {
        return stream.mapToLong(mapper);
    }

    /**
     * Keeps the first of equal elements, in their order.
     */
    public ObjectQuery<T> distinct() {
        return new ObjectQuery<>(stream.distinct());
    }

    public long count() {
        return stream.count();
    }

    public void forEach(Consumer<? super T> action) {
        stream.forEach(action);
    }

    public List<T> toList() {
        return stream.collect(Collectors.toCollection(ArrayList::new));
    }
}
