/* Stand-in for Huawei HMS (not served; a device service): only the members this app calls. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
