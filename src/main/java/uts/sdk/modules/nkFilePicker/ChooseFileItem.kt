/*
 * Holds one picked file's temporary path, name, size and extension; each field is serialized as
 * non-null.
 */
package uts.sdk.modules.nkFilePicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ChooseFileItem(@JsonNotNull open var tempFilePath: String, @JsonNotNull open var name: String, @JsonNotNull open var size: Number, @JsonNotNull open var extension: String) : UTSObject();
