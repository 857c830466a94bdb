// Stand-in for Huawei IAP's failure (com.huawei.hms.iap.IapApiException): an ApiException with an IAP return code.
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {

    public IapApiException(Status status) {
        super(status);
    }
}
