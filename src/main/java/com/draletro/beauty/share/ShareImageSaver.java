package com.draletro.beauty.share;

/**
 * The decorate pages' helper for the picture being shared (the pages only hold one; nothing
 * sets it yet).
 */
public class ShareImageSaver {
}
