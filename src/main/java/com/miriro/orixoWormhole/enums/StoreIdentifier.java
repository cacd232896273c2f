/*
 * Two purchasable items, each carrying its identifier string in value.
 */
package com.miriro.orixoWormhole.enums;

public enum StoreIdentifier
{
    UNLIMITED_HINTS("unlimited_hints_orixo_wormhole"),
    NO_ADS("no_ads_orixo_wormhole");


    public String value;

    StoreIdentifier(String value)
    {
        this.value = value;
    }
}
