/*
 * Plain mutable record of one stored session: a numeric row id, a session id string, a JSON
 * payload string, an integer type and a creation timestamp, with no validation in any setter.
 */
package com.veltevio.sdkf.model;

public class Session {

    /**
     * 0 by default; the tests expect it to be positive once the session has been inserted.
     */
    private long id;
    private String sessionId;
    private String json;
    private int type;
    private long createdAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
