// Stand-in for the Huawei tasks library's success listener (com.huawei.hmf.tasks.OnSuccessListener).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
