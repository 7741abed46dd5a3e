/*
 * Supplies a new empty `ArrayList` whenever the list pool has none left to reuse.
 */
package app.pool;

import app.pool.FactoryPools.Factory;

import java.util.ArrayList;
import java.util.List;

public class ListFactory<T> implements Factory<List<T>> {
    @Override
    public List<T> create() {
        return new ArrayList<T>();
    }
}
