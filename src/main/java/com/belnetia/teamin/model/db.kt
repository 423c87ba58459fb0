/*
 * Opens one SQLite database per user and hands out table sessions for it. The connection is
 * created on first access to db, which also creates the tables for five entity classes. The db
 * getter and resetDb both lock this object, so a reset and an open never overlap. After resetDb,
 * the next access opens the file for whatever cfg.userDat.uid is at that moment.
 */
package com.belnetia.teamin.model

import rxaa.db.SqlSession
import rxaa.db.SqliteConnect
import rxaa.df.df

object db {

    val dbVersion = 23

    private var sqlConn: SqliteConnect? = null

    @get:Synchronized
    @get:Throws(Exception::class)
    @get:JvmStatic
    val db: SqliteConnect
        get() {
            if (sqlConn == null) {
                // The file name includes the uid, e.g. uid "7" gives <fileDir>/db/kt7.db, so each
                // user has a separate database.
                sqlConn = SqliteConnect(df.fileDir.absolutePath + "/db/kt" + cfg.userDat.uid + ".db", dbVersion) {
                    createTable(MsgPush::class.java, true)
                    createTable(zz_group::class.java, true)
                    createTable(zz_msg::class.java, true)
                    createTable(zz_notify::class.java, true)
                    createTable(TaskInfo::class.java, true)
                }.open()
            }
            return sqlConn!!
        }

    @Synchronized
    @JvmStatic
    fun resetDb() {
        // The connection is closed and cleared, so the next db read opens a new one.
        sqlConn?.close()
        sqlConn = null
    }

    /**
     * Each read of these properties creates a new SqlSession bound to the shared connection.
     */
    @get:JvmStatic
    val msgPush
        @Throws(Exception::class)
        get() = SqlSession(MsgPush::class.java, db)

    @get:JvmStatic
    val zzGroup
        get() = SqlSession(zz_group::class.java, db)

    @get:JvmStatic
    val zzMsg
        get() = SqlSession(zz_msg::class.java, db)



    @get:JvmStatic
    val zzNotify
        get() = SqlSession(zz_notify::class.java, db)

    @get:JvmStatic
    val taskInfo
        get() = SqlSession(TaskInfo::class.java, db)

}
