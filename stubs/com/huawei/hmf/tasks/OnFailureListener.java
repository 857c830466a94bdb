// Stand-in for the Huawei tasks library's failure listener (com.huawei.hmf.tasks.OnFailureListener).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
