// Stand-in for the device's media store under Robolectric: lists the pictures a test or the start
// wrote and handed to Host.picture, for the picture picker's queries, and opens them by their id.
package com.selrevio.host

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.net.URLConnection

class Gallery : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT, media_type INTEGER, " +
            "_size INTEGER, width INTEGER, height INTEGER, duration INTEGER, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)")
        return true
    }

    /** Lists the picture [file], as the media scanner does once a file is written. */
    fun add(file: File) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(file.path, it) }
        val folder = file.absoluteFile.parentFile
        db.insert("files", null, ContentValues().apply {
            put("_data", file.absolutePath); put("_display_name", file.name)
            put("mime_type", URLConnection.guessContentTypeFromName(file.name)); put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
            put("_size", file.length()); put("width", bounds.outWidth); put("height", bounds.outHeight); put("duration", 0)
            put("bucket_id", folder.path.lowercase().hashCode()); put("bucket_display_name", folder.name)
            put("date_added", file.lastModified() / 1000)
        })
    }

    /**
     * Any uri other than the external files one, the images uri included, gets a null cursor here,
     * where the media store answers those too.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
        files(uri, projection, selection, selectionArgs, sortOrder, null)

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?) = (queryArgs ?: Bundle.EMPTY).let {
        files(uri, projection, it.getString(ContentResolver.QUERY_ARG_SQL_SELECTION), it.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
            it.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), it.getString(ContentResolver.QUERY_ARG_SQL_LIMIT))
    }

    // only the files table is kept: other tables (thumbnails, audio) have no rows
    private fun files(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?, limit: String?): Cursor? =
        if (uri != MediaStore.Files.getContentUri("external")) null
        else db.query("files", projection, selection, args, null, null, order, limit)

    /** A picture by its content uri (content://media/external/images/media/<id>). */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = db.query("files", arrayOf("_data"), "_id=?", arrayOf(uri.lastPathSegment), null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null } ?: throw FileNotFoundException(uri.toString())
        // Always opens read-only, whatever mode is asked, where the media store honours write
        // modes.
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String? = null

    /**
     * Stores nothing and returns null, where the media store adds a row and returns its uri;
     * pictures arrive only through add.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
}
