/*
 * Tests the file picker plugin end to end under Robolectric. Each test starts the stub page
 * activity, calls chooseFile or chooseFileByJs, and takes the intent the plugin started from the
 * activity's shadow. It answers that intent through LocalDocumentsProvider with real files from
 * the app's files folder. The callbacks append name and result pairs to results, which success and
 * failCode use to check that exactly one outcome callback ran, followed by complete with the same
 * object. The other tests call the plugin's helpers collectMimeTypes, buildDocumentIntent,
 * buildPhotoPickerIntent, canUsePhotoPicker and copyUriToCache directly.
 */
package uts.sdk.modules.nkFilePicker

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import device.LocalDocumentsProvider
import io.dcloud.uniapp.UniPageActivity
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FilePickerTest {
	private lateinit var host: Activity
	/**
	 * Filled in call order by the option callbacks; failCode clears it so one test can check
	 * several failures in turn, while after success a test clears it itself.
	 */
	private val results = ArrayList<Pair<String, Any?>>()

	@Before
	fun startHost() {
		// The provider is registered before the activity so the content URIs from pickerResult
		// resolve when the plugin copies them.
		Robolectric.setupContentProvider(LocalDocumentsProvider::class.java, LocalDocumentsProvider.AUTHORITY)
		host = Robolectric.buildActivity(UniPageActivity::class.java).setup().get()
	}

	private fun file(name: String, text: String = "x") =
		File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeText(text) }

	private fun options(types: UTSArray<String>? = null, extensions: UTSArray<String>? = null, count: Number? = null) =
		ChooseFileOptions(types, extensions, count, { results.add("success" to it) }, { results.add("fail" to it) }, { results.add("complete" to it) })

	/** Starts the picker and returns the intent that it started. */
	private fun start(options: ChooseFileOptions): Intent {
		chooseFile(options)
		// nextStartedActivityForResult takes the intent off the shadow's queue, so each call sees
		// only the picker its own call started; if none was started, reading intent throws
		// NullPointerException.
		return shadowOf(host).nextStartedActivityForResult.intent
	}

	/**
	 * An empty list gives null data, as a cancelled picker does; otherwise one file goes into data
	 * and several go into clipData.
	 */
	private fun answer(intent: Intent, files: List<File>, resultCode: Int = Activity.RESULT_OK) =
		shadowOf(host).receiveResult(intent, resultCode, if (files.isEmpty()) null else LocalDocumentsProvider.pickerResult(files))

	private fun success(): ChooseFileSuccess {
		assertEquals(listOf("success", "complete"), results.map { it.first })
		// assertSame shows that complete receives the very object that the outcome callback
		// received.
		assertSame(results[0].second, results[1].second)
		return results[0].second as ChooseFileSuccess
	}

	private fun failCode(): Number {
		assertEquals(listOf("fail", "complete"), results.map { it.first })
		assertSame(results[0].second, results[1].second)
		return (results[0].second as ChooseFileFail).errCode.also { results.clear() }
	}

	@Test
	fun picksDocumentsIntoTheCache() {
		val intent = start(options(_uA("pdf", "text"), count = 2))
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.action)
		assertEquals("*/*", intent.type)
		assertArrayEquals(arrayOf("application/pdf", "text/plain"), intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
		assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))

		answer(intent, listOf(file("a.pdf", "pdf!"), file("b.txt", "hello")))
		val res = success()
		assertEquals(2, res.tempFiles.size)
		val item = res.tempFiles[1]
		// Size 5 is the byte length of "hello", and the extension has no dot.
		assertEquals(listOf("b.txt", 5L, "txt"), listOf(item.name, item.size.toLong(), item.extension))
		assertEquals(res.tempFilePaths[1], item.tempFilePath)
		assertEquals("hello", File(item.tempFilePath).readText())
		// A second call is answered once, through its own callbacks alone.
		results.clear()
		answer(start(options()), listOf(file("c.txt")))
		assertEquals("c.txt", success().tempFiles.single().name)
	}

	@Test
	fun picksImagesWithThePhotoPicker() {
		// 500 is expected to be capped to MediaStore.getPickImagesMaxLimit() in the photo picker
		// intent.
		val intent = start(options(_uA("image"), count = 500))
		assertEquals(MediaStore.ACTION_PICK_IMAGES, intent.action)
		assertEquals("image/*", intent.type)
		assertEquals(MediaStore.getPickImagesMaxLimit(), intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0))

		answer(intent, listOf(file("p.png")))
		assertEquals("png", success().tempFiles[0].extension)
	}

	@Test
	fun reportsEachFailure() {
		// A cancel gives 9010001, a picked file that was never written gives 9010002, and no
		// activity able to handle the intent gives 9010003.
		answer(start(options()), emptyList(), Activity.RESULT_CANCELED)
		assertEquals(9010001, failCode())
		answer(start(options()), listOf(File(host.filesDir, "gone.pdf")))
		assertEquals(9010002, failCode())
		// With checkActivities(true), Robolectric refuses to start an intent that no declared
		// activity handles, so chooseFile fails with no picker; switching it back off shows later
		// calls start a picker again.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
		chooseFile(options())
		// Read before failCode, which clears results.
		val fail = results[0].second as ChooseFileFail
		assertEquals(9010003, failCode())
		assertEquals(listOf(UniErrorSubject, "设备上无可用的文件管理器"), listOf(fail.errSubject, fail.errMsg))
		// Built from code 1, the error carries an empty errMsg, not the file manager text.
		assertEquals("", ChooseFileFailImpl(1).errMsg)
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)
		answer(start(options()), emptyList(), Activity.RESULT_CANCELED)
		assertEquals(9010001, failCode())
	}

	@Test
	fun pageScriptBridgeHandsOptionsAndCallbacksOn() {
		val js = ChooseFileOptionsJSONObject().apply {
			types = _uA("video")
			count = 3
			success = UTSCallback { results.add("success" to it) }
			complete = UTSCallback { results.add("complete" to it) }
		}
		chooseFileByJs(js)
		val intent = shadowOf(host).nextStartedActivityForResult.intent
		// The page-script count of 3 reaches the photo picker intent as its maximum.
		assertEquals(listOf("video/*", 3), listOf(intent.type, intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0)))
		answer(intent, listOf(file("v.mp4")))
		assertEquals("v.mp4", success().tempFiles[0].name)
	}

	@Test
	fun mimeListFollowsTypesAndExtensions() {
		// "all" among the types gives an empty list, that is, no MIME filter.
		assertEquals(emptyList<String>(), collectMimeTypes(options(_uA("image", "all"))))
		assertEquals(listOf("application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/pdf"),
			collectMimeTypes(options(_uA("word"), _uA(".PDF", "nosuchext"))))
		assertEquals("application/pdf", buildDocumentIntent(options(extensions = _uA("pdf"))).type)
		assertEquals("*/*", buildDocumentIntent(options(extensions = _uA("nosuchext"))).type)
	}

	@Test
	fun photoPickerOnlyForImagesAndVideos() {
		assertTrue(canUsePhotoPicker(options(_uA("image", "video"))))
		// Images and videos together leave the photo picker intent's type unset.
		assertNull(buildPhotoPickerIntent(options(_uA("image", "video"))).type)
		assertFalse(canUsePhotoPicker(options(_uA("image", "pdf"))))
		// Any extension rules out the photo picker, even an image one, and so does an empty types
		// array.
		assertFalse(canUsePhotoPicker(options(_uA("image"), _uA("png"))))
		assertFalse(canUsePhotoPicker(options(UTSArray())))
	}

	@Test
	fun extensionIsLowerCaseAfterTheLastDot() {
		// Everything after the last dot is taken and lower-cased: Report.PDF gives pdf, notes.
		// gives an empty string, and .bashrc gives bashrc.
		val extensions = listOf("Report.PDF", "notes.", ".bashrc").map {
			copyUriToCache(LocalDocumentsProvider.uriOf(file(it)))!!.extension
		}
		assertEquals(listOf("pdf", "", "bashrc"), extensions)
	}

	@Test
	fun partialCopyFailureKeepsTheCopiedFiles() {
		// gone.txt is never written, so its copy fails, yet success still reports kept.txt alone.
		answer(start(options(count = 2)), listOf(File(host.filesDir, "gone.txt"), file("kept.txt")))
		assertEquals(listOf("kept.txt"), success().tempFiles.map { it.name })
	}
}
