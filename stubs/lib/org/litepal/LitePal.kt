// Stand-in for LitePal (not served here): a small ORM over the platform SQLite with only the calls
// the app makes. A model's table is made on demand from its fields; no assets/litepal.xml needed.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.litepal.crud.LitePalSupport
import java.lang.reflect.Field
import java.lang.reflect.Modifier

object LitePal {
    private var helper: SQLiteOpenHelper? = null
    private val createdTables = HashSet<String>()

    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        helper?.close()
        createdTables.clear()
        // The file name and version are fixed here, with empty create and upgrade steps; LitePal
        // takes both from litepal.xml.
        helper = object : SQLiteOpenHelper(context.applicationContext ?: context, "litepal.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    /** The first condition is the where clause, the others its '?' arguments. */
    @JvmStatic
    fun where(vararg conditions: String?): FluentQuery = FluentQuery(conditions.toList())

    @JvmStatic
    fun deleteAll(modelClass: Class<*>, vararg conditions: String?): Int {
        val table = Table.of(modelClass)
        return database(table).delete(table.name, conditions.firstOrNull(), conditions.drop(1).toTypedArray())
    }

    @Synchronized
    internal fun database(table: Table): SQLiteDatabase {
        val db = (helper ?: throw IllegalStateException("Call LitePal.initialize(context) first"))
            .writableDatabase
        if (table.name !in createdTables) {
            table.create(db)
            createdTables.add(table.name)
        }
        return db
    }

    internal fun query(table: Table, sql: String, args: List<String?>): Cursor =
        database(table).rawQueryWithFactory({ _, driver, editTable, query ->
            args.forEachIndexed { i, arg ->
                if (arg == null) query.bindNull(i + 1) else query.bindString(i + 1, arg)
            }
            SQLiteCursor(driver, editTable, query)
        }, sql, null, table.name)

    /** Row ids matching the conditions (clause first, then its arguments). */
    internal fun ids(table: Table, conditions: List<String?>): List<Long> {
        val sql = "SELECT ${table.key} FROM ${table.name}" +
            (conditions.firstOrNull()?.let { " WHERE $it" } ?: "")
        return query(table, sql, conditions.drop(1)).use { c ->
            val ids = ArrayList<Long>()
            while (c.moveToNext()) ids.add(c.getLong(0))
            ids
        }
    }
}

class FluentQuery internal constructor(private val conditions: List<String?>) {
    private var orderBy: String? = null
    private var limit: Int? = null
    private var offset: Int? = null

    fun order(column: String?): FluentQuery = apply { orderBy = column }

    fun limit(value: Int): FluentQuery = apply { limit = value }

    fun offset(value: Int): FluentQuery = apply { offset = value }

    fun <T> find(modelClass: Class<T>): MutableList<T> {
        val table = Table.of(modelClass)
        var sql = "SELECT * FROM ${table.name}" + whereSql()
        orderBy?.let { sql += " ORDER BY $it" }
        if (limit != null || offset != null) sql += " LIMIT ${limit ?: -1}"
        offset?.let { sql += " OFFSET $it" }
        return LitePal.query(table, sql, conditions.drop(1)).use { c ->
            val list = ArrayList<T>()
            while (c.moveToNext()) list.add(modelClass.cast(table.read(c)))
            list
        }
    }

    fun count(modelClass: Class<*>): Int {
        val table = Table.of(modelClass)
        val sql = "SELECT COUNT(*) FROM ${table.name}" + whereSql()
        return LitePal.query(table, sql, conditions.drop(1)).use { c ->
            if (c.moveToFirst()) c.getInt(0) else 0
        }
    }

    private fun whereSql(): String = conditions.firstOrNull()?.let { " WHERE $it" } ?: ""
}

/** How a model class maps to a table: one column per String/number/Boolean field. */
internal class Table private constructor(private val modelClass: Class<*>) {
    val name: String = modelClass.simpleName.lowercase()
    private val idField: Field?
    val key: String
    private val fields: List<Field>

    init {
        val all = ArrayList<Field>()
        var c: Class<*>? = modelClass
        while (c != null && c != LitePalSupport::class.java && c != Any::class.java) {
            // Only String, number and Boolean fields get a column, so Date, byte-array and other
            // model or collection fields are not stored, whereas LitePal maps them, the last as
            // associations with foreign keys or join tables.
            c.declaredFields.filterTo(all) {
                !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) &&
                    !it.isSynthetic && sqlType(it.type) != null
            }
            c = c.superclass
        }
        all.forEach { it.isAccessible = true }
        val id = all.firstOrNull { it.name.equals("id", true) }
        // A model's own Int/Long id mirrors the key column; any other "id" is a plain column.
        if (id != null && id.type in integerTypes) {
            idField = id
            key = "id"
            fields = all - id
        } else {
            idField = null
            key = if (id == null) "id" else "litepal_id"
            fields = all
        }
    }

    private fun column(f: Field) = f.name.lowercase()

    fun create(db: SQLiteDatabase) {
        val columns = fields.joinToString("") { ", ${column(it)} ${sqlType(it.type)}" }
        db.execSQL("CREATE TABLE IF NOT EXISTS $name ($key INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
        val existing = HashSet<String>()
        db.rawQuery("PRAGMA table_info($name)", null).use { c ->
            while (c.moveToNext()) existing.add(c.getString(c.getColumnIndexOrThrow("name")).lowercase())
        }
        // Columns a model gains are added whenever its table is first used in a run, and none are
        // ever dropped; LitePal changes tables only when the litepal.xml version rises.
        fields.filter { column(it) !in existing }.forEach {
            db.execSQL("ALTER TABLE $name ADD COLUMN ${column(it)} ${sqlType(it.type)}")
        }
    }

    fun newInstance(): Any {
        val constructor = try {
            modelClass.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw IllegalStateException("${modelClass.name} needs a no-argument constructor", e)
        }
        constructor.isAccessible = true
        return constructor.newInstance()
    }

    /** All fields, or only those that differ from a freshly made model's values. */
    fun values(model: Any, onlyChanged: Boolean): ContentValues {
        val defaults = if (onlyChanged) newInstance() else null
        val values = ContentValues()
        for (f in fields) {
            val v = f.get(model)
            if (defaults != null && v == f.get(defaults)) continue
            val col = column(f)
            when (v) {
                null -> values.putNull(col)
                is String -> values.put(col, v)
                is Boolean -> values.put(col, if (v) 1 else 0)
                is Double -> values.put(col, v)
                is Float -> values.put(col, v)
                is Number -> values.put(col, v.toLong())
            }
        }
        return values
    }

    fun read(c: Cursor): Any {
        val model = newInstance()
        for (f in fields) {
            val i = c.getColumnIndex(column(f))
            if (i < 0) continue
            if (c.isNull(i)) {
                if (!f.type.isPrimitive) f.set(model, null)
                continue
            }
            f.set(model, when (f.type) {
                String::class.java -> c.getString(i)
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> c.getInt(i) != 0
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> c.getDouble(i)
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> c.getFloat(i)
                else -> number(c.getLong(i), f.type)
            })
        }
        setId(model, c.getLong(c.getColumnIndexOrThrow(key)))
        return model
    }

    fun setId(model: Any, id: Long) {
        (model as LitePalSupport).assignBaseObjId(id)
        idField?.let { it.set(model, number(id, it.type)) }
    }

    private fun number(v: Long, type: Class<*>): Any = when (type) {
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> v.toInt()
        Short::class.javaPrimitiveType, Short::class.javaObjectType -> v.toInt().toShort()
        Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> v.toInt().toByte()
        else -> v
    }

    companion object {
        private val tables = HashMap<Class<*>, Table>()
        private val integerTypes = listOf(
            Int::class.javaPrimitiveType, Int::class.javaObjectType,
            Long::class.javaPrimitiveType, Long::class.javaObjectType
        )

        @Synchronized
        fun of(modelClass: Class<*>): Table = tables.getOrPut(modelClass) { Table(modelClass) }

        private fun sqlType(type: Class<*>): String? = when (type) {
            String::class.java -> "TEXT"
            Int::class.javaPrimitiveType, Int::class.javaObjectType,
            Long::class.javaPrimitiveType, Long::class.javaObjectType,
            Short::class.javaPrimitiveType, Short::class.javaObjectType,
            Byte::class.javaPrimitiveType, Byte::class.javaObjectType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
            Double::class.javaPrimitiveType, Double::class.javaObjectType,
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> "REAL"
            else -> null
        }
    }
}
