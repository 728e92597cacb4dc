// Stand-in for Realm (io.realm), whose native library loads on Android only.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
