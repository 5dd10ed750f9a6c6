package uni.UNI3C1581A;

public final class BuildConfig {

  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNI3C1581A";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 119;
  public static final String VERSION_NAME = "1.1.9";
  public static final String UTSVersion = "33433135383141";
  public static final String OAK = "YOUR_OAK_KEY";
}
