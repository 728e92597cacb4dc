// Stand-in for Realm (io.realm), whose native library loads on Android only: base of the stored models.
package io.realm;

import java.util.List;

public abstract class RealmObject {
    // The list that holds this object while it is stored; null for a detached object. Transient keeps it out of Gson.
    transient List<RealmObject> realmList;

    public final void deleteFromRealm() {
        if (realmList == null) throw new IllegalStateException("This object is not stored in a Realm");
        realmList.remove(this);
        realmList = null;
    }
}
