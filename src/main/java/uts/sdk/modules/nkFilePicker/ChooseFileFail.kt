/*
 * Failure type for file picking, which must carry a writable numeric errCode.
 */
package uts.sdk.modules.nkFilePicker

import io.dcloud.uniapp.IUniError

interface ChooseFileFail : IUniError {
	override var errCode: Number
}
