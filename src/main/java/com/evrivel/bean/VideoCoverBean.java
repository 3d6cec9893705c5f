/*
 * Payload of getVideoCover: the local path of the video whose first frame is saved as a
 * thumbnail.
 */
package com.evrivel.bean;

public class VideoCoverBean {
    public String videoPath;
}
