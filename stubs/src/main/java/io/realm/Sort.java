// Stand-in for Realm (io.realm), whose native library loads on Android only.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
