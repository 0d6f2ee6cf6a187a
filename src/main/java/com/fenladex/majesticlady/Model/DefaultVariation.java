/*
 * Holds eight strings set once by the constructor, in the same order as the fields: several values
 * ending in _pk or _fk, plus attritem_name and attribute_name. The class declares no getters or
 * setters, so the values stay as constructed.
 */
package com.fenladex.majesticlady.Model;

public class DefaultVariation {
    private String proattritemrelid_pk, productid_fk, attributetermid_fk, attributeid_fk, productattrrelid_fk, attritem_name, attribute_name, attributeid_pk;

    public DefaultVariation(String proattritemrelid_pk, String productid_fk, String attributetermid_fk, String attributeid_fk, String productattrrelid_fk, String attritem_name, String attribute_name, String attributeid_pk) {
        this.proattritemrelid_pk = proattritemrelid_pk;
        this.productid_fk = productid_fk;
        this.attributetermid_fk = attributetermid_fk;
        this.attributeid_fk = attributeid_fk;
        this.productattrrelid_fk = productattrrelid_fk;
        this.attritem_name = attritem_name;
        this.attribute_name = attribute_name;
        this.attributeid_pk = attributeid_pk;
    }
}
