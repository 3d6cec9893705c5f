/*
 * Reply of the pack/init call. The app reads no field of it; Gson skips the fields the server
 * sends.
 */
package com.evrivel.bean;

public class InitBean {
}
