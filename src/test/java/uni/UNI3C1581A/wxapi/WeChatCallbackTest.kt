/*
 * Checks that both WeChat entry activities resolve from an explicit intent under their exact class
 * names. It also checks that they are exported, so another app can start them, and that they
 * finish at once with RESULT_CANCELED.
 */
package uni.UNI3C1581A.wxapi

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeChatCallbackTest {
	@Test
	fun weChatStartsBothActivitiesByExactName() {
		for ((cls, extra) in listOf(WXEntryActivity::class.java to "code", WXPayEntryActivity::class.java to "errCode")) {
			// Both extras carry the string "1"; the test checks only that each activity finishes,
			// not what it reads.
			val intent = Intent().setClassName("uni.UNI3C1581A", cls.name).putExtra(extra, "1")
			val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
			assertEquals(cls.name, info.name)
			assertTrue(info.exported)
			val activity = Robolectric.buildActivity(cls, intent).setup().get()
			assertTrue(activity.isFinishing)
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
		}
	}
}
