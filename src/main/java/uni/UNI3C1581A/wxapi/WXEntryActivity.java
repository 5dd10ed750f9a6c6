/*
 * Declares an empty activity whose behavior all comes from AbsWXCallbackActivity.
 */
package uni.UNI3C1581A.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
