// Stand-in for the Huawei tasks library's completion listener (com.huawei.hmf.tasks.OnCompleteListener).
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
