/*
 * Holds a single status code from a response that Gson maps through @Expose and @SerializedName.
 */
package com.dalvivex.sdk.platform.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BindRealNameEntity {

    @Expose
    @SerializedName("status")
    private int status;

    /**
     * Only the value 1 counts as success; 0, the default when the key is absent, counts as
     * failure.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }
}
