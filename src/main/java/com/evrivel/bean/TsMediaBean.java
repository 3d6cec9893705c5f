/*
 * Payload of txMedia: the media-library action to run and the music it applies to.
 */
package com.evrivel.bean;

public class TsMediaBean {
    public String action;
    public String musicId;
    public String bitrateDefinition;
    public String playToken;
    public int bgmType;
    public int maxCount;
}
