/*
 * Reads and deletes entries in a key-value SQLite store named DCStorage. Every public method walks
 * candidateDbFiles in order and stops at the first database that yields a usable value.
 * readValueFromDatabase searches the preferred table first, then the other tables matched by the
 * "_storage" query. Raw values are then screened by normalizeToken and isPresentUniValue, which
 * unwrap prefixes, quotes and JSON. Each read or delete opens and closes its own connection, so no
 * state is kept between calls.
 */
package com.example.smartlink_flutter

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.File

object OldUniTokenHelper {
    private const val TAG = "OldUniTokenHelper"
    private const val DB_NAME = "DCStorage"
    private const val PREFERRED_TABLE_NAME = "DC_755359796_storage"

    private const val TOKEN_KEY = "LS_TOKEN"
    private const val VERSION_KEY = "LS_VERSION_NUMBER"
    private const val ACCOUNT_INFO_KEY = "LS_ACCOUNT_INFO"

    fun getToken(context: Context): String? {
        candidateDbFiles(context).forEach { dbFile ->
            val token = normalizeToken(readValueFromDatabase(dbFile, TOKEN_KEY))
            if (token != null) {
                Log.i(TAG, "token from DCStorage: ${dbFile.path}")
                return token
            }
        }

        Log.w(TAG, "legacy token not found in DCStorage")
        return null
    }

    fun clearToken(context: Context) {
        // Deletes from every candidate file rather than only the first that held the token; a
        // failing file is logged and the loop continues.
        candidateDbFiles(context).forEach { dbFile ->
            deleteKeyFromDatabase(dbFile, TOKEN_KEY)
        }
    }

    fun getPreAppVersion(context: Context): String? {
        candidateDbFiles(context).forEach { dbFile ->
            val version = normalizeToken(readValueFromDatabase(dbFile, VERSION_KEY))
            if (version != null && isPresentUniValue(version)) {
                Log.i(TAG, "preAppVersion from DCStorage: ${dbFile.path}")
                return version
            }
        }

        return null
    }

    fun getAccountInfoJson(context: Context): String? {
        candidateDbFiles(context).forEach { dbFile ->
            val accountInfo = readValueFromDatabase(dbFile, ACCOUNT_INFO_KEY)
            if (accountInfo != null && isPresentUniValue(accountInfo)) {
                Log.i(TAG, "account info from DCStorage: ${dbFile.path}")
                return accountInfo
            }
        }

        return null
    }

    fun getStorageValue(context: Context, key: String): String? {
        candidateDbFiles(context).forEach { dbFile ->
            val raw = readValueFromDatabase(dbFile, key)
            val value = normalizeToken(raw)
            if (value != null && isPresentUniValue(value)) {
                Log.i(TAG, "legacy storage <$key> from DCStorage: ${dbFile.path}")
                return value
            }
        }

        return null
    }

    /**
     * Tests raw values, so a stored literal "null" counts as data here even though getToken would
     * reject it.
     */
    fun hasLegacyAppData(context: Context): Boolean {
        return candidateDbFiles(context).any { dbFile ->
            val token = readValueFromDatabase(dbFile, TOKEN_KEY)
            if (!token.isNullOrBlank()) {
                return@any true
            }

            val accountInfo = readValueFromDatabase(dbFile, ACCOUNT_INFO_KEY)
            !accountInfo.isNullOrBlank()
        }
    }

    private fun candidateDbFiles(context: Context): List<File> {
        // linkedSetOf keeps insertion order and drops duplicates, so the primary path stays first
        // even when the directory scan returns the same path again.
        val candidates = linkedSetOf<File>()
        val primary = context.getDatabasePath(DB_NAME)
        // Added even if absent; the read and delete helpers skip anything that is not a regular
        // file.
        candidates.add(primary)

        val parent = primary.parentFile
        if (parent != null) {
            // listFiles returns null for a missing or unreadable directory, leaving only the
            // primary path. SQLite side files ending in -journal, -wal or -shm are excluded
            // because they are not standalone databases.
            parent.listFiles()?.forEach { file ->
                if (
                    file.isFile &&
                    file.name.contains(DB_NAME, ignoreCase = true) &&
                    !file.name.endsWith("-journal") &&
                    !file.name.endsWith("-wal") &&
                    !file.name.endsWith("-shm")
                ) {
                    candidates.add(file)
                }
            }
        }

        val dbFiles = candidates.toList()
        Log.i(TAG, "DCStorage candidates: ${dbFiles.joinToString { it.path }}")
        return dbFiles
    }

    private fun storageTableNames(db: SQLiteDatabase): List<String> {
        // Seeding the set with the preferred name makes it the first table searched when it
        // exists, and a repeat from the query is dropped.
        val tableNames = linkedSetOf(PREFERRED_TABLE_NAME)
        val existingNames = mutableSetOf<String>()

        db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='table' AND name LIKE '%_storage'",
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                tableNames.add(cursor.getString(0))
                existingNames.add(cursor.getString(0))
            }
        }

        val names = tableNames.filter { it in existingNames }
        Log.i(TAG, "DCStorage tables: ${names.joinToString()}")
        return names
    }

    private fun readValueFromDatabase(dbFile: File, key: String): String? {
        var db: SQLiteDatabase? = null

        return try {
            // A return inside try still runs finally, where db is still null and nothing is
            // closed.
            if (!dbFile.isFile) return null

            db = SQLiteDatabase.openDatabase(
                dbFile.path,
                null,
                SQLiteDatabase.OPEN_READONLY
            )

            for (tableName in storageTableNames(db)) {
                // The first table holding the key decides the result, even if its value is null.
                db.rawQuery(
                    "SELECT value FROM $tableName WHERE key = ? LIMIT 1",
                    arrayOf(key)
                ).use { cursor ->
                    if (cursor.moveToFirst()) {
                        // Returning from inside use closes the cursor before finally closes the
                        // database.
                        return cursor.getString(0)
                    }
                }
            }

            null
        } catch (e: Exception) {
            // Any failure to open or query yields null, so callers move on to the next candidate
            // file.
            Log.w(TAG, "read db failed: ${dbFile.path}", e)
            null
        } finally {
            db?.close()
        }
    }

    private fun deleteKeyFromDatabase(dbFile: File, key: String) {
        if (!dbFile.isFile) return

        var db: SQLiteDatabase? = null

        try {
            db = SQLiteDatabase.openDatabase(
                dbFile.path,
                null,
                SQLiteDatabase.OPEN_READWRITE
            )

            storageTableNames(db).forEach { tableName ->
                db.delete(tableName, "key = ?", arrayOf(key))
            }

            Log.i(TAG, "removed <$key> from DCStorage: ${dbFile.path}")
        } catch (e: Exception) {
            Log.w(TAG, "delete db failed: ${dbFile.path}", e)
        } finally {
            db?.close()
        }
    }

    /**
     * Rejects whitespace-only text and any text containing the quoted word "undefined", e.g.
     * {"data":"undefined"}.
     */
    private fun isPresentUniValue(value: String): Boolean {
        val trimmed = value.trim()
        return trimmed.isNotEmpty() && !trimmed.contains("\"undefined\"")
    }

    /**
     * Example: string:{"type":"s","data":"abc"} loses its prefix, matches the JSON branch and
     * recurses on abc, returning "abc". A wrapped "xyz" just loses its quotes.
     */
    private fun normalizeToken(raw: String?): String? {
        if (raw == null || raw.isBlank()) return null

        val trimmed = raw.trim()
        if (trimmed == "null" || trimmed == "null:") return null

        var value = trimmed
        if (value.startsWith("string:")) {
            value = value.removePrefix("string:")
        }

        if (value.length >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length - 1)
        }

        if (value.startsWith("{") && value.endsWith("}")) {
            // The captured group cannot contain a quote, so the recursion goes at most one level
            // deep. An object without a string "data" field is returned whole.
            val dataMatch = Regex("\"data\"\\s*:\\s*\"([^\"]*)\"").find(value)
            if (dataMatch != null) {
                return normalizeToken(dataMatch.groupValues[1])
            }
        }

        return value.takeIf { it.isNotBlank() }
    }
}
