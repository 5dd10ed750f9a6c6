// Stand-in for the host program's page activity, which runs the page script in the app and is not
// rebuilt here: it is UTSAndroid's current activity while it lives and hands it its results.
package io.dcloud.uniapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.dcloud.uts.UTSAndroid

class UniPageActivity : Activity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		UTSAndroid.activity = this
	}

	@Deprecated("Deprecated in Java")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		UTSAndroid.activityResults.toList().forEach { it(requestCode, resultCode, data) }
	}

	override fun onDestroy() {
		if (UTSAndroid.activity === this) UTSAndroid.activity = null
		super.onDestroy()
	}
}
