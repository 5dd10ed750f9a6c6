/*
 * Declares an empty activity whose behavior all comes from AbsWXPayCallbackActivity.
 */
package uni.UNI3C1581A.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
