package com.fenladex.majesticlady.Activity;

import android.os.Bundle;

import com.fenladex.majesticlady.R;

/**
 * Adds an address from My addresses. Extras: "ActivityType" and "Type"
 * ("MyAccountAddressListActivity": reopen that list when added). The list sends no address type,
 * so the new address is a shipping one ("0").
 */
public class ADDAddressesActivity extends AddressFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtCatName.setText(R.string.address_add);
    }

    @Override
    void save() {
        addAddress("0");
    }
}
