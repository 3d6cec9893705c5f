/*
 * Stand-in for the uni-app runtime (io.dcloud, not served): tells whether the app runs uni-app in
 * a process of its own (then results are also sent as local broadcasts). The host sets it.
 */
package io.dcloud;

public class ProcessMediator {
    public static boolean isMultiProcess = false;
}
