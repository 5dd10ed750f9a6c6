/*
 * Runs the file picker plugin and the two WeChat callback activities under Robolectric and prints
 * what happens rather than asserting it, taking the picker's choices from system properties.
 * chooseFile starts the stub page activity, which becomes UTSAndroid's current activity, and calls
 * chooseFileByJs with options built from -Dtypes, -Dextensions and -Dcount. It then prints the
 * intent the plugin started and answers it with files written into the app's files folder, or with
 * a cancel, so the plugin's callbacks print the outcome. weChatCallbacks resolves each WeChat
 * entry activity by its exact class name, then prints whether it is exported and whether it
 * finished on start.
 */
package example

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import device.LocalDocumentsProvider
import io.dcloud.uniapp.UniPageActivity
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.nkFilePicker.ChooseFileFail
import uts.sdk.modules.nkFilePicker.ChooseFileOptionsJSONObject
import uts.sdk.modules.nkFilePicker.ChooseFileSuccess
import uts.sdk.modules.nkFilePicker.chooseFileByJs
import java.io.File

/**
 * The host's part, run by hand:
 * mvn -q test -Dtest='HostExample#chooseFile' -Dtypes=pdf,text -Dextensions=.csv -Dcount=2 -Dfiles=a.pdf,b.txt
 * mvn -q test -Dtest='HostExample#weChatCallbacks'
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
	/**
	 * An absent property gives null, so the option stays unset; blank items, as from a trailing
	 * comma, are dropped, so -Dtypes=pdf, gives just pdf.
	 */
	private fun list(name: String) = System.getProperty(name)?.split(",")?.filter { it.isNotBlank() }
	private fun array(name: String) = list(name)?.let { UTSArray<String>().apply { addAll(it) } }

	@Test
	fun chooseFile() {
		// The stub provider is registered before anything starts so the content URIs in the picker
		// result can be queried and opened when they are copied.
		Robolectric.setupContentProvider(LocalDocumentsProvider::class.java, LocalDocumentsProvider.AUTHORITY)
		val host = Robolectric.buildActivity(UniPageActivity::class.java).setup().get()
		chooseFileByJs(ChooseFileOptionsJSONObject().apply {
			types = array("types")
			extensions = array("extensions")
			// A count that is not a whole number stops the run here with NumberFormatException.
			count = System.getProperty("count")?.toInt()
			success = UTSCallback { res ->
				println("success:")
				(res as ChooseFileSuccess).tempFiles.forEach { println("  ${it.tempFilePath} name=${it.name} size=${it.size} extension=${it.extension}") }
			}
			fail = UTSCallback { res -> (res as ChooseFileFail).let { println("fail: errCode=${it.errCode} errMsg=${it.errMsg}") } }
			complete = UTSCallback { res -> println("complete: ${res!!::class.simpleName}") }
		})

		// When no picker was started there is no result to hand back, so the run ends after
		// whatever callbacks have already printed.
		val intent = shadowOf(host).nextStartedActivityForResult?.intent ?: return
		// An extra that the plugin did not set prints as null.
		@Suppress("DEPRECATION")
		println("picker: action=${intent.action} type=${intent.type}" +
			" mimeTypes=${intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList()}" +
			" allowMultiple=${intent.extras?.get(Intent.EXTRA_ALLOW_MULTIPLE)}" +
			" pickImagesMax=${intent.extras?.get(MediaStore.EXTRA_PICK_IMAGES_MAX)}")

		// The user picks the named files, or cancels when none is named.
		val files = list("files").orEmpty().map { File(host.filesDir, it).apply { writeText("content of $it") } }
		if (files.isEmpty()) shadowOf(host).receiveResult(intent, Activity.RESULT_CANCELED, null)
		else shadowOf(host).receiveResult(intent, Activity.RESULT_OK, LocalDocumentsProvider.pickerResult(files))
	}

	@Test
	fun weChatCallbacks() {
		val login = Intent().setClassName("uni.UNI3C1581A", "uni.UNI3C1581A.wxapi.WXEntryActivity").putExtra("code", "wx-login-code")
		val payment = Intent().setClassName("uni.UNI3C1581A", "uni.UNI3C1581A.wxapi.WXPayEntryActivity").putExtra("errCode", 0)
		for (intent in listOf(login, payment)) {
			val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)?.activityInfo
			// A class the manifest does not declare is reported and skipped instead of failing the
			// run.
			if (info == null) { println("${intent.component!!.className}: not resolved"); continue }
			@Suppress("UNCHECKED_CAST")
			val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup().get()
			println("${info.name} (exported=${info.exported}): finished=${activity.isFinishing}")
		}
	}
}
