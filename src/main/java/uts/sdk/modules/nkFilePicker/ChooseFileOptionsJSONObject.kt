/*
 * JSON-object form of the file-picking options, with callbacks held as UTSCallback instead of
 * Kotlin function types.
 */
package uts.sdk.modules.nkFilePicker

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ChooseFileOptionsJSONObject : UTSJSONObject() {

	/**
	 * Every field starts as null, so any option may be absent.
	 */
	open var types: UTSArray<String>? = null;
	open var extensions: UTSArray<String>? = null;
	open var count: Number? = null;
	open var success: UTSCallback? = null;
	open var fail: UTSCallback? = null;
	open var complete: UTSCallback? = null;
}
