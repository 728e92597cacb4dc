// Stand-in for Realm (io.realm), whose native library loads on Android only: the schema-free view given to a migration.
package io.realm;

import java.util.List;
import java.util.Map;

public class DynamicRealm {
    private final Map<Class<?>, List<RealmObject>> store;

    DynamicRealm(Map<Class<?>, List<RealmObject>> store) {
        this.store = store;
    }

    public void deleteAll() {
        store.clear();
    }
}
