/*
 * Lets the user pick files through Android's system pickers and copies each pick into the app's
 * cache directory. chooseFile first registers a one-shot activity-result listener, then launches
 * either the photo picker or an ACTION_OPEN_DOCUMENT intent. The photo picker is chosen when
 * canUsePhotoPicker allows it; the document intent takes its MIME filter from collectMimeTypes.
 * When the result arrives, every returned URI goes through copyUriToCache, and the caller's
 * success or fail callback runs, followed by complete. chooseFileByJs only rewraps JSON options
 * into ChooseFileOptions.
 */
package uts.sdk.modules.nkFilePicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

import java.io.File
import java.io.FileOutputStream

val UniErrorSubject = "nk-file-picker"

/**
 * Keys match the errCode values passed to ChooseFileFailImpl below: 9010001 for a cancel or
 * missing data, 9010002 when no URI could be copied, and 9010003 when the picker could not be
 * started.
 */
val ChooseFileErrors: Map<Number, String> = Map(
	_uA(
		_uA(9010001, "用户取消了文件选择"),
		_uA(9010002, "文件读取或复制失败"),
		_uA(9010003, "设备上无可用的文件管理器")
	)
)

// ── 工具函数 ──────────────────────────────────────────────────────────────────

/**
 * 将 ChooseFileOptions.types / extensions 转为 Intent 的 MIME type 数组。
 */
fun collectMimeTypes(options: ChooseFileOptions): UTSArray<String> {
	val result = UTSArray<String>()

	val types = options.types
	val extensions = options.extensions

	if (types != null && types.length > 0 || extensions != null && extensions.length > 0) {

		// ── 处理 types ────────────────────────────────
		if (types != null) {
			for (i in 0 until types.length.toInt()) {
				// Unknown type names push nothing, and duplicates are kept, so ["pdf","document"]
				// yields application/pdf twice. A "all" entry returns at once, dropping every MIME
				// type already collected and skipping extensions entirely.
				when (types[i]) {
					"all" -> return UTSArray() // 空数组 → 通用 */* 类型
					"image" -> result.push("image/*")
					"video" -> result.push("video/*")
					"audio" -> result.push("audio/*")
					"word" -> {
						result.push("application/msword")
						result.push("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
					}

					"excel" -> {
						result.push("application/vnd.ms-excel")
						result.push("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
					}

					"ppt" -> {
						result.push("application/vnd.ms-powerpoint")
						result.push("application/vnd.openxmlformats-officedocument.presentationml.presentation")
					}

					"pdf" -> result.push("application/pdf")
					"text" -> result.push("text/plain")
					"zip" -> {
						result.push("application/zip")
						result.push("application/x-rar-compressed")
						result.push("application/x-7z-compressed")
					}
				   // 文档合集
					"document" -> {
						result.push("application/pdf")
						result.push("application/msword")
						result.push("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
						result.push("application/vnd.ms-excel")
						result.push("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
						result.push("application/vnd.ms-powerpoint")
						result.push("application/vnd.openxmlformats-officedocument.presentationml.presentation")
						result.push("text/plain")
					}
				}
			}
		}

		// ── 处理 extensions ────
		if (extensions != null) {
			val mimeTypeMap = MimeTypeMap.getSingleton()
			for (i in 0 until extensions.length.toInt()) {
				// 去点号（".pdf" / "pdf" 均兼容）
				val ext = extensions[i].lowercase().let {
					// Lowercases and drops one leading dot, so ".PDF" and "pdf" both look up
					// "pdf".
					if (it.startsWith(".")) it.substring(1) else it
				}
				val mime = mimeTypeMap.getMimeTypeFromExtension(ext)
				if (mime != null) {
					result.push(mime)
				}
			}
		}

	}

	return result
}

/**
 * 将 URI 的内容复制到缓存目录，返回缓存后的 ChooseFileItem；失败时返回 null
 */
fun copyUriToCache(uri: Uri): ChooseFileItem? {
	return try {
		// A null context makes !! throw, which the catch below turns into a null return like any
		// other failure.
		val ctx = UTSAndroid.getAppContext()!!
		val resolver = ctx.contentResolver

		// ── 读取文件名和大小 ─────────────────────────────────────────────
		var fileName = "file"
		// Stays 0 when the provider reports no SIZE column, and the name stays "file" without
		// DISPLAY_NAME.
		var fileSize: Number = 0
		val cursor = resolver.query(uri, null, null, null, null)
		cursor?.let {
			if (it.moveToFirst()) {
				val nameIdx = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
				val sizeIdx = it.getColumnIndex(OpenableColumns.SIZE)
				if (nameIdx >= 0) fileName = it.getString(nameIdx) ?: "file"
				if (sizeIdx >= 0) fileSize = it.getLong(sizeIdx).toDouble()
			}
			it.close()
		}

		// ── 将内容复制到 cacheDir ────────────────────────────
		val cacheDir = ctx.externalCacheDir ?: ctx.cacheDir
		val timestamp = Date.now()
		// 只取文件名部分，避免提供方返回的名称跳出缓存目录
		var tempFile = File(cacheDir, "${timestamp.toString(10)}-${File(fileName).name}")
		// 同一毫秒内同名的文件加序号，不覆盖前一个
		var seq = 1
		// With timestamp 123 and name a.pdf, an existing "123-a.pdf" moves on to "123-1-a.pdf",
		// then "123-2-a.pdf", until a free name is found.
		while (tempFile.exists()) tempFile = File(cacheDir, "${timestamp.toString(10)}-${seq++}-${File(fileName).name}")

		val inputStream = resolver.openInputStream(uri)
		inputStream?.use { ins ->
			FileOutputStream(tempFile).use { outputStream ->
				val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
				var bytesRead: Int = ins.read(buffer)
				while (bytesRead != -1) {
					outputStream.write(buffer, 0, bytesRead)
					bytesRead = ins.read(buffer)
				}
			}
		}

		// ── 提取后缀 ─────────────────────────────────────────────────────
		val dotIdx = fileName.lastIndexOf(".")
		// "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and "notes." or "notes" give "".
		val fileExt = if (dotIdx >= 0 && dotIdx < fileName.length - 1) {
			fileName.substring(dotIdx + 1).lowercase()
		} else ""

		ChooseFileItem(
			tempFile.absolutePath,
			fileName,
			fileSize,
			fileExt
		)
	} catch (e: Exception) {
		null
	}
}

/**
 * 判断是否可以使用系统 Media Picker（Android 13+ / API 33+）。
 * 仅当 types 中只包含 image 或 video（不含 others）且无 extensions 时才使用。
 */
fun canUsePhotoPicker(options: ChooseFileOptions): Boolean {
	// ACTION_PICK_IMAGES and its limit API are only used from API 33 on; older devices always get
	// the document picker.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
	// extensions 不能由 Photo Picker 处理
	if (options.extensions != null && options.extensions!!.length > 0) return false
	// Without any types there is nothing for the photo picker to show, so the document picker is
	// used.
	if (options.types == null || numberEquals(options.types!!.length, 0)) return false
	for (i in 0 until options.types!!.length.toInt()) {
		val t = options.types!![i]
		if (t != "image" && t != "video") return false
	}
	return true
}

/** 构造 Photo Picker Intent */
fun buildPhotoPickerIntent(options: ChooseFileOptions): Intent {
	val intent = Intent(MediaStore.ACTION_PICK_IMAGES)

	var hasImage = false
	var hasVideo = false
	for (i in 0 until options.types!!.length.toInt()) {
		when (options.types!![i]) {
			"image" -> hasImage = true
			"video" -> hasVideo = true
		}
	}
	// When both image and video are requested no type is set, so the picker offers both.
	if (hasImage && !hasVideo) {
		intent.setType("image/*")
	} else if (hasVideo && !hasImage) {
		intent.setType("video/*")
	}

	// 多选
	val count = options.count ?: 1
	// A count of 3 allows up to 3 picks, but never more than getPickImagesMaxLimit(); a count of 1
	// or none leaves single selection.
	if (count > 1) {
		val max = count.toInt()
		intent.putExtra(
			MediaStore.EXTRA_PICK_IMAGES_MAX,
			if (max > MediaStore.getPickImagesMaxLimit()) MediaStore.getPickImagesMaxLimit() else max
		)
	}

	return intent
}

/** 构造通用文件选择 Intent（ACTION_OPEN_DOCUMENT） */
fun buildDocumentIntent(options: ChooseFileOptions): Intent {
	val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
	intent.addCategory(Intent.CATEGORY_OPENABLE)

	val mimeTypes = collectMimeTypes(options)
	if (mimeTypes.length <= 0) {
		// 未指定过滤条件，通配
		intent.setType("*/*")
	} else if (numberEquals(mimeTypes.length, 1)) {
		intent.setType(mimeTypes[0])
	} else {
		// 多个 MIME type → 通配 + EXTRA_MIME_TYPES
		intent.setType("*/*")
		intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
	}

	// 多选
	val count = options.count ?: 1
	if (count > 1) {
		// Only enables multi-select; the document picker gets no upper bound from count.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
	}

	return intent
}

// ── 核心实现 ────────────────────────────────────────────────────────────────

val FILE_REQUEST_CODE = 10086

fun chooseFile(options: ChooseFileOptions) {

	// 注册 Activity 结果回调；收到本次结果后即移除，不会在下一次调用时再触发
	lateinit var onResult: (Int, Int, Intent?) -> Unit
	// lateinit lets the lambda refer to itself so it can unregister exactly this listener.
	onResult = onAppActivityResult@{ requestCode, resultCode, data ->
		if (requestCode != FILE_REQUEST_CODE) return@onAppActivityResult
		UTSAndroid.offAppActivityResult(onResult)

		if (resultCode != Activity.RESULT_OK || data == null) {
			val fail = ChooseFileFailImpl(
				errCode = 9010001,
			)
			options.fail?.invoke(fail)
			options.complete?.invoke(fail)
			return@onAppActivityResult
		}

		val tempFiles = UTSArray<ChooseFileItem>()

		// 多选结果
		val clipData = data.clipData
		// clipData carries multi-selection results; a single pick arrives in data.data instead.
		if (clipData != null) {
			for (i in 0 until clipData.itemCount) {
				val uri = clipData.getItemAt(i).uri
				if (uri != null) {
					val item = copyUriToCache(uri)
					// URIs that fail to copy are dropped, so success can report fewer files than
					// were picked.
					if (item != null) tempFiles.push(item)
				}
			}
		} else {
			// 单选结果
			val uri = data.data
			if (uri != null) {
				val item = copyUriToCache(uri)
				if (item != null) tempFiles.push(item)
			}
		}

		// Fails only when no URI at all could be copied.
		if (tempFiles.isEmpty()) {
			val fail = ChooseFileFailImpl(errCode = 9010002)
			options.fail?.invoke(fail)
			options.complete?.invoke(fail)
			return@onAppActivityResult
		}

		val tempFilePaths = UTSArray<String>()
		for (i in 0 until tempFiles.length.toInt()) {
			tempFilePaths.push(tempFiles[i].tempFilePath)
		}
		// tempFilePaths follows the same order as tempFiles.
		val success = ChooseFileSuccess(tempFilePaths, tempFiles)

		options.success?.invoke(success)
		options.complete?.invoke(success)
	}
	// Registered before launching so the result cannot arrive while no listener is in place.
	UTSAndroid.onAppActivityResult(onResult)

	// 启动选择器
	val intent: Intent = if (canUsePhotoPicker(options)) {
		buildPhotoPickerIntent(options)
	} else {
		buildDocumentIntent(options)
	}

	try {
		// A null activity throws here and is reported as 9010003, the same as a launch failure.
		val activity = UTSAndroid.getUniActivity()!!
		activity.startActivityForResult(intent, FILE_REQUEST_CODE)
	} catch (e: Exception) {
		// No result will come back for a picker that never started, so the listener is removed
		// here.
		UTSAndroid.offAppActivityResult(onResult)
		val fail = ChooseFileFailImpl(
			errCode = 9010003,
		)
		options.fail?.invoke(fail)
		options.complete?.invoke(fail)
	}
}

// ── Uni 导出 ────────────────────────────────────────────────────────────────

fun chooseFileByJs(options: ChooseFileOptionsJSONObject) {
	// Each callback only forwards its result to the matching optional JSON callback.
	chooseFile(
		ChooseFileOptions(
			types = options.types,
			extensions = options.extensions,
			count = options.count,
			success = fun(res:ChooseFileSuccess) {
				options.success?.invoke(res)
			},
			fail = fun(res:ChooseFileFail) {
				options.fail?.invoke(res)
			},
			complete = fun(res:Any) {
				options.complete?.invoke(res)
			}
		)
	)
}
