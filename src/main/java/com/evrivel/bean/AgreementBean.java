/*
 * Payload of agreementDownload: the URL of the agreement file to download.
 */
package com.evrivel.bean;

public class AgreementBean {
    public String path;
}
