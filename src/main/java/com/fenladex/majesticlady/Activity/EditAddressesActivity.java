package com.fenladex.majesticlady.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenladex.majesticlady.Global.StaticUtility;
import com.fenladex.majesticlady.R;

/**
 * Edits one address. The String extras Fname, Lname, Address, Landmark, Pincode, Country, State,
 * City, Phoneno fill the form; useradress_id, addressType and Position (a decimal index) name the
 * row. When the store has saved it, the static EditAddresses of the list named by "ActivityType"
 * ("CheckoutFragment": CheckoutAddressListActivity, else MyAccountAddressListActivity) updates the
 * row, and this screen finishes.
 */
public class EditAddressesActivity extends AddressFormActivity {
    static final String[] EXTRAS = {"Fname", "Lname", "Address", "Landmark", "Pincode", "Country", "State", "City", "Phoneno"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtCatName.setText(R.string.address_edit);
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(getIntent().getStringExtra(EXTRAS[i]));
        }
    }

    @Override
    void save() {
        final Intent intent = getIntent();
        final boolean fromCheckout = "CheckoutFragment".equals(intent.getStringExtra("ActivityType"));
        // My addresses lists every type but passes its own screen type, so only the checkout list
        // (filtered by type) sends address_type; otherwise the store keeps the address's type.
        String[] keys = fromCheckout ? new String[]{"useradress_id", "address_type"} : new String[]{"useradress_id"};
        String[] values = fromCheckout ? new String[]{intent.getStringExtra("useradress_id"), intent.getStringExtra("addressType")}
                : new String[]{intent.getStringExtra("useradress_id")};
        send(StaticUtility.EditAddress, keys, values, new Runnable() {
            @Override
            public void run() {
                String[] v = values();
                String id = intent.getStringExtra("useradress_id"), type = intent.getStringExtra("addressType"), position = intent.getStringExtra("Position");
                if (fromCheckout) {
                    CheckoutAddressListActivity.EditAddresses(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], id, type, position);
                } else {
                    MyAccountAddressListActivity.EditAddresses(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], id, type, position);
                }
                finish();
            }
        });
    }
}
