// Stand-in for the ad SDK's error class, which no registry serves; see README.md.
package com.qq.e.o.ads.v2.error;

public class AdError {

    private final String errorMsg;

    public AdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
