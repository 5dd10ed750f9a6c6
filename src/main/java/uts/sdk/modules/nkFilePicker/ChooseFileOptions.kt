/*
 * Typed options for a file-picking request: optional types and extensions lists, a count, and
 * success, fail and complete callbacks, all defaulting to null.
 */
package uts.sdk.modules.nkFilePicker

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ChooseFileOptions(open var types: UTSArray<String>? = null, open var extensions: UTSArray<String>? = null, open var count: Number? = null, open var success: ((res: ChooseFileSuccess) -> Unit)? = null, open var fail: ((err: ChooseFileFail) -> Unit)? = null, open var complete: ((res: Any) -> Unit)? = null) : UTSObject();
