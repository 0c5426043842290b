// Stand-in for LitePal's model base class (LitePal is not served here): saves, updates and deletes
// the model's row through the small ORM in org.litepal.LitePal.
package org.litepal.crud

import android.util.Log
import org.litepal.LitePal
import org.litepal.Table

open class LitePalSupport {
    // Transient so that Gson and the table mapping both leave it out.
    @Transient
    private var litePalId: Long = 0

    val baseObjId: Long
        get() = litePalId

    fun isSaved(): Boolean = litePalId > 0

    internal fun assignBaseObjId(id: Long) {
        litePalId = id
    }

    /** Inserts the model, or updates its row when it was saved or found before. */
    @Synchronized
    open fun save(): Boolean = try {
        val table = Table.of(javaClass)
        val db = LitePal.database(table)
        val values = table.values(this, false)
        val updated = isSaved() &&
            db.update(table.name, values, "${table.key} = ?", arrayOf(litePalId.toString())) > 0
        if (!updated) table.setId(this, db.insertOrThrow(table.name, null, values))
        true
    } catch (e: Exception) {
        Log.e("LitePal", "save failed", e)
        false
    }

    /** Writes all fields into every row matching the conditions, or inserts when none matches. */
    @Synchronized
    open fun saveOrUpdate(vararg conditions: String?): Boolean {
        if (conditions.firstOrNull() == null) return save()
        return try {
            val table = Table.of(javaClass)
            val ids = LitePal.ids(table, conditions.toList())
            if (ids.isEmpty()) return save()
            val db = LitePal.database(table)
            val values = table.values(this, false)
            ids.forEach { db.update(table.name, values, "${table.key} = ?", arrayOf(it.toString())) }
            table.setId(this, ids.last())
            true
        } catch (e: Exception) {
            Log.e("LitePal", "saveOrUpdate failed", e)
            false
        }
    }

    /** Writes the fields whose values differ from a new model's into the matching rows. */
    open fun updateAll(vararg conditions: String?): Int {
        val table = Table.of(javaClass)
        val values = table.values(this, true)
        if (values.size() == 0) return 0
        return LitePal.database(table)
            .update(table.name, values, conditions.firstOrNull(), conditions.drop(1).toTypedArray())
    }

    /** Deletes the row this model was saved as or read from. */
    @Synchronized
    open fun delete(): Int {
        // Only this row is removed. LitePal's own delete also removes rows tied to it through
        // associations, which this stub does not map.
        if (!isSaved()) return 0
        val table = Table.of(javaClass)
        val rows = LitePal.database(table).delete(table.name, "${table.key} = ?", arrayOf(litePalId.toString()))
        litePalId = 0
        return rows
    }
}
