/*
 * Success result carrying the temporary paths and per-file details, both marked non-null.
 */
package uts.sdk.modules.nkFilePicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ChooseFileSuccess(
	@JsonNotNull
	open var tempFilePaths: UTSArray<String>,
	@JsonNotNull
	open var tempFiles: UTSArray<ChooseFileItem>
) : UTSObject();
