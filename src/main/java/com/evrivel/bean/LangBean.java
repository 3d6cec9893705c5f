/*
 * Payload of chooseLang: the language code the user picked, stored as sysLang.
 */
package com.evrivel.bean;

public class LangBean {
    public String lang;
}
