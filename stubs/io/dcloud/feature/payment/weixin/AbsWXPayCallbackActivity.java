// Stand-in for the runtime's WeChat payment service, which is not rebuilt here: it takes the
// payment result that WeChat starts it with and finishes, and never reports a payment as made.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public abstract class AbsWXPayCallbackActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_CANCELED);
    finish();
  }
}
