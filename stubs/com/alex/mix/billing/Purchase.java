// Stand-in for a Google Play purchase (see IabHelper); the stand-in never makes one.
package com.alex.mix.billing;

public class Purchase {

    String mSku;

    public String getSku() {
        return mSku;
    }
}
