/* Stand-in for the uCrop library (not served): only the members this app calls. */
package com.yalantis.ucrop.view;

/** The crop frame over the image. */
public class OverlayView {
    /** "fixedRatio": the frame keeps the aspect ratio; "free": it starts on the whole image. */
    public static String cropType = "";
}
