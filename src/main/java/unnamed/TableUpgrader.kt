package unnamed

import net.sqlcipher.database.SQLiteDatabase

/** Rebuilds a table with new columns, keeping the data of the columns it still has. */
object TableUpgrader {

    @JvmStatic
    fun upgradeTable(db: SQLiteDatabase, table: String, columns: String) {
        val kept = ArrayList<String>()
        // Definitions such as "name TEXT, age INTEGER" give the wanted names [name, age].
        val wanted = columns.split(",").map { it.trim().substringBefore(" ") }
        db.rawQuery("PRAGMA table_info($table)", null).use { cursor ->
            while (cursor.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                if (name in wanted) kept.add(name)
            }
        }
        db.execSQL("ALTER TABLE $table RENAME TO ${table}_old")
        db.execSQL("CREATE TABLE $table($columns)")
        if (kept.isNotEmpty()) {
            val list = kept.joinToString(",")
            db.execSQL("INSERT INTO $table($list) SELECT $list FROM ${table}_old")
        }
        db.execSQL("DROP TABLE ${table}_old")
    }
}
