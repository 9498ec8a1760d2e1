// Stand-in for the update check callback of Huawei's HMSAgent.
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int rst);
}
