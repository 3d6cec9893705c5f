/*
 * Payload of syncAgreementState: whether the user has accepted the privacy agreement.
 */
package com.evrivel.bean;

public class AgreementStateBean {
    public boolean isAgree;
}
