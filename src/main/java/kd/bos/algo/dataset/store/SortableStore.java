package kd.bos.algo.dataset.store;

/**
 * A store whose rows come out in its comparator's order.
 */
public interface SortableStore extends Store {
}
