package cn.elnedex.app.realm

import android.content.Context

import io.realm.DynamicRealm
import io.realm.RealmMigration

/**
 * What older schemas held is not known, so their records are dropped.
 */
class Migration(context: Context) : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        realm.deleteAll()
    }
}
