// Stand-in for the device's documents provider and its file manager, which a JVM run lacks: serves
// local files as content:// URIs and makes the result that the picker returns for chosen files.
package device

import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File

class LocalDocumentsProvider : ContentProvider() {
	override fun onCreate() = true

	/**
	 * Returns both columns whatever projection, selection or sort order is asked for, whereas a
	 * ContentProvider normally returns only the requested columns.
	 */
	override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
		val file = File(uri.path!!)
		return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
			addRow(arrayOf<Any>(file.name, file.length()))
		}
	}

	/** A missing file fails to open, as on a device. */
	override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
		ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)

	/**
	 * Gives null for every URI, whereas a documents provider reports each document's MIME type.
	 */
	override fun getType(uri: Uri): String? = null
	override fun insert(uri: Uri, values: ContentValues?): Uri? = null
	override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
	override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

	companion object {
		const val AUTHORITY = "device.documents"

		fun uriOf(file: File): Uri = Uri.Builder().scheme("content").authority(AUTHORITY).path(file.absolutePath).build()

		/** The picker's result: one file as data, several as clipData. */
		fun pickerResult(files: List<File>): Intent {
			val result = Intent()
			val uris = files.map(::uriOf)
			if (uris.size == 1) result.data = uris[0]
			if (uris.size > 1) result.clipData = ClipData.newRawUri(null, uris[0]).apply {
				uris.drop(1).forEach { addItem(ClipData.Item(it)) }
			}
			return result
		}
	}
}
