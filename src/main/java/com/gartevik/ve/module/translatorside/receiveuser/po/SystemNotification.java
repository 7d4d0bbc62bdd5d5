package com.gartevik.ve.module.translatorside.receiveuser.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A system notice, stored in table system_notification under the id the server gave it. ve_sys_id is
 * the user the row belongs to, start_time its time in Unix seconds and isRead "0" or "1". The
 * welcome notice a new user gets is stored under the user's own ve_sys_id as id.
 */
@DatabaseTable(tableName = "system_notification")
public class SystemNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String subject;
    @DatabaseField
    private String start_time;
    @DatabaseField
    private String content;
    @DatabaseField
    private String isRead;
    @DatabaseField
    private String ve_sys_id;
    /**
     * Empty when the notice does not expire.
     */
    @DatabaseField
    private String end_time;
    /**
     * The short text shown in the list.
     */
    @DatabaseField
    private String introduction;

    /**
     * For ORMLite and fastjson.
     */
    public SystemNotification() {
    }

    public SystemNotification(String id, String subject, String start_time, String content, String isRead,
            String ve_sys_id, String end_time, String introduction) {
        this.id = id;
        this.subject = subject;
        this.start_time = start_time;
        this.content = content;
        this.isRead = isRead;
        this.ve_sys_id = ve_sys_id;
        this.end_time = end_time;
        this.introduction = introduction;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getVe_sys_id() {
        return ve_sys_id;
    }

    public void setVe_sys_id(String ve_sys_id) {
        this.ve_sys_id = ve_sys_id;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
