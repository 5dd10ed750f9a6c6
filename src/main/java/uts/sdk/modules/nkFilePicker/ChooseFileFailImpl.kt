package uts.sdk.modules.nkFilePicker

import io.dcloud.uniapp.UniError

open class ChooseFileFailImpl : UniError, ChooseFileFail {
	constructor(errCode: Number) : super() {
		errSubject = UniErrorSubject
		this.errCode = errCode
		// Codes not found in ChooseFileErrors get an empty message, never null.
		errMsg = ChooseFileErrors[errCode] ?: ""
	}
}
