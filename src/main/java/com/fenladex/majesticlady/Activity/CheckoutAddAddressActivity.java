package com.fenladex.majesticlady.Activity;

import android.os.Bundle;

import com.fenladex.majesticlady.R;

/**
 * Adds an address from the checkout address list. Extras: "ActivityType" (passed through),
 * "AddressType" ("0" shipping, otherwise billing) and "Type" ("AddressListing": finish when added).
 */
public class CheckoutAddAddressActivity extends AddressFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtCatName.setText(R.string.address_add);
    }

    @Override
    void save() {
        addAddress("0".equals(getIntent().getStringExtra("AddressType")) ? "0" : "1");
    }
}
