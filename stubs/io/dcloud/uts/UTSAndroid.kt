// Stand-in for the uni-app runtime's Android bridge (io.dcloud.uts.UTSAndroid), which no registry
// serves. The host's page activity (io.dcloud.uniapp.UniPageActivity here) registers itself and hands
// its activity results on.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent

object UTSAndroid {
	internal var activity: Activity? = null
	internal val activityResults = ArrayList<(requestCode: Int, resultCode: Int, data: Intent?) -> Unit>()

	/**
	 * Null while no page activity lives, unlike the runtime, whose app context does not depend on
	 * a page.
	 */
	fun getAppContext(): Context? = activity?.applicationContext

	fun getUniActivity(): Activity? = activity

	/** Each registration gets every result until offAppActivityResult removes it. */
	fun onAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
		activityResults.add(callback)
	}

	fun offAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
		activityResults.remove(callback)
	}
}
