/*
 * Opens one SQLite file and creates tables and indexes from classes described by SqlTable. When
 * the stored version differs from the one requested, open runs onCreate with this connection as
 * receiver inside one transaction. It writes the new version only after onCreate returns, so an
 * exception rolls the work back and the next open tries again. Calls to createTable made inside
 * onCreate work because db is already set by then.
 */
package rxaa.db

import android.database.sqlite.SQLiteDatabase
import java.io.File

/**
 * 一个数据库文件的连接. 文件新建或版本号改变时, 以本连接为接收者执行 onCreate (建表).
 */
class SqliteConnect(val path: String, val version: Int, val onCreate: SqliteConnect.() -> Unit) {

    var db: SQLiteDatabase? = null
        private set

    /** 本连接最近一次插入的 rowid */
    @Volatile
    var lastInsertId = 0L
        internal set

    @Synchronized
    fun open(): SqliteConnect {
        // A second open on a live connection returns early, so onCreate runs at most once per
        // opened file.
        if (db?.isOpen == true) return this
        File(path).parentFile?.mkdirs()
        val d = SQLiteDatabase.openOrCreateDatabase(path, null)
        // Assigned before onCreate so that createTable called from it finds the database instead
        // of throwing.
        db = d
        if (d.version != version) {
            d.beginTransaction()
            try {
                onCreate()
                // Set inside the transaction: if onCreate throws, endTransaction rolls back and
                // the old version stays.
                d.version = version
                d.setTransactionSuccessful()
            } finally {
                d.endTransaction()
            }
        }
        return this
    }

    @Synchronized
    fun close() {
        db?.close()
        db = null
    }

    /**
     * 建表 (已存在则保留数据) 及其索引; addColumns 为 true 时补上表中缺少的列
     */
    fun createTable(cls: Class<*>, addColumns: Boolean) {
        val d = db ?: throw IllegalStateException("database not open: $path")
        val table = SqlTable.of(cls)
        d.execSQL(table.createSql())
        if (addColumns) {
            val have = HashSet<String>()
            // Reads the existing column names, e.g. a table with id,name for a class with
            // id,name,age gets only age added.
            d.rawQuery("PRAGMA table_info(" + SqlTable.quote(table.name) + ")", null).use { c ->
                val i = c.getColumnIndex("name")
                while (c.moveToNext()) have.add(c.getString(i))
            }
            for (col in table.columns) {
                if (col.name !in have) d.execSQL("ALTER TABLE " + SqlTable.quote(table.name) + " ADD COLUMN " + col.definition(false))
            }
        }
        for (col in table.columns) {
            // Index names follow idx_<table>_<column>, e.g. idx_user_age, and IF NOT EXISTS lets
            // this run on every call.
            if (col.index) d.execSQL("CREATE INDEX IF NOT EXISTS " + SqlTable.quote("idx_" + table.name + "_" + col.name) +
                    " ON " + SqlTable.quote(table.name) + "(" + SqlTable.quote(col.name) + ")")
        }
    }
}
