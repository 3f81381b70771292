// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. Payment is a
// billing service and is not rebuilt: every payment answers unpaid, as a payment the user cancelled
// (resultStatus "6001"), and is never reported as paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "Alipay is not available in this build; the order stays unpaid");
        result.put("result", "");
        return result;
    }
}
