// Stand-in for the Google Play billing result (see IabHelper): success or failure alone.
package com.alex.mix.billing;

public class IabResult {

    private boolean success;

    IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}
