/*
 * Three ad-consent choices, each carrying the camelCase string stored in its public value field.
 */
package com.miriro.orixoWormhole.enums;

public enum GDPRStatus
{
    CONSENT_TARGETED("consentTargeted"),
    CONSENT_UNTARGETED("consentUntargeted"),
    NO_ADS_PURCHASED("noAdsPurchased");

    public String value;

    GDPRStatus(String value)
    {
        this.value = value;
    }
}
