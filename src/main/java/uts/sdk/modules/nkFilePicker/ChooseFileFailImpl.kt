package uts.sdk.modules.nkFilePicker

import io.dcloud.uniapp.UniError

open class ChooseFileFailImpl : UniError, ChooseFileFail {
	constructor(errCode: Number) : super() {
		errSubject = uniErrorSubject
		this.errCode = errCode
		// Codes not found in chooseFileErrors get an empty message, never null.
		errMsg = chooseFileErrors[errCode] ?: ""
	}
}
