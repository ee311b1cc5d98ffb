package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's message (see WbShareHandler): text, and a local picture or video.
 */
public class WeiboMultiMessage {
    public String text;
    public String imagePath;
    public String videoPath;
}
