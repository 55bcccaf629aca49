/*
 * Carries one local push message: id, title, content, show time, sound name, user payload and icon
 * paths. It is Serializable so it can travel in a Bundle inside PendingIntents from
 * LocalAlarmManager to ReceiverAlarmService and then to NotificationReceiver. toJson gives
 * callbacks a string form. The show time is stored in seconds and getShowTime converts it to
 * milliseconds.
 */
package com.torvinor.module.push.impl.localpush.internal;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageEntity implements Serializable {

    /**
     * A fixed value keeps instances serialized into pending intents readable as long as this
     * number stays unchanged.
     */
    private static final long serialVersionUID = 7247714666080613254L;

    private long id;
    private String title;
    private String content;
    /**
     * Stored in seconds; getShowTime multiplies by 1000, so 1000 becomes 1000000 ms.
     */
    private long showTime;
    private String soundName;

    private String userInfo;
    private String smallIconPath;
    private String largeIconPath;

    public MessageEntity(long id, String title, String content, long showTime, String soundName, String userInfo, String smallIconPath, String largeIconPath) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.showTime = showTime;
        this.soundName = soundName;
        this.userInfo = userInfo;
        this.smallIconPath = smallIconPath;
        this.largeIconPath = largeIconPath;
    }

    /**
     * Used to rebuild a PendingIntent for cancellation; all other fields stay null and showTime
     * stays 0.
     */
    public MessageEntity(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getShowTime() {
        return showTime * 1000;
    }

    public String getSoundName() {
        return soundName;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public String getSmallIconPath() {
        return smallIconPath;
    }

    public String getLargeIconPath() {
        return largeIconPath;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            // Writes the raw seconds value, not the milliseconds that getShowTime returns.
            jsonObject.put("showTime", showTime);
            jsonObject.put("userInfo", userInfo);
            jsonObject.put("smallIconPath", smallIconPath);
            jsonObject.put("largeIconPath", largeIconPath);
            // JSONObject.put with a null value removes the key, so null fields are simply absent
            // from the output.
            jsonObject.put("soundName", soundName);
        } catch (JSONException e) {
            // On a JSONException the fields added so far are still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "MessageEntity{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", showTime=" + showTime +
                ", soundName='" + soundName + '\'' +
                ", userInfo='" + userInfo + '\'' +
                ", smallIconPath='" + smallIconPath + '\'' +
                ", largeIconPath='" + largeIconPath + '\'' +
                '}';
    }
}
