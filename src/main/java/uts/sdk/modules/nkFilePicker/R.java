package uts.sdk.modules.nkFilePicker;

public final class R {

  private R() {}
}
