/*
 * Empties each list on release, so a reacquired list starts with no elements.
 */
package app.pool;

import app.pool.FactoryPools.Resetter;

import java.util.List;

public class ListResetter<T> implements Resetter<List<T>> {
    @Override
    public void reset(List<T> object) {
        object.clear();
    }
}
