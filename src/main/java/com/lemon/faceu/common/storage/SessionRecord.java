/*
 * Plain holder for one chat session's fields, starting with id -1, update time 0, not muted and
 * null strings; the copy constructor copies each field so SessionRecordCache can return copies
 * rather than its stored objects.
 */
package com.lemon.faceu.common.storage;

public class SessionRecord {
    long id = -1;
    String name = null;
    String sender = null;
    long updateTime = 0;
    String lastMessage = null;
    boolean muted = false;
    String title = null;
    String avatarUrl = null;
    String draft = null;
    String extraOne = null;
    String extraTwo = null;
    String extraThree = null;
    String extraFour = null;

    public SessionRecord() {
    }

    /**
     * The strings are immutable, so sharing them between the copy and the original is enough.
     */
    public SessionRecord(SessionRecord other) {
        this.id = other.id;
        this.title = other.title;
        this.updateTime = other.updateTime;
        this.name = other.name;
        this.avatarUrl = other.avatarUrl;
        this.lastMessage = other.lastMessage;
        this.muted = other.muted;
        this.draft = other.draft;
        this.sender = other.sender;
        this.extraOne = other.extraOne;
        this.extraTwo = other.extraTwo;
        this.extraThree = other.extraThree;
        this.extraFour = other.extraFour;
    }
}
