/*
 * Stores and reads SystemNotification rows through an ORMLite DAO taken from the shared
 * DatabaseHelper in the constructor. Before each create, the save methods stamp the notification
 * with the logged-in user's ve_sys_id, which is the column findAllByUser later filters on. Both
 * finders build one equality condition and sort by start_time, newest first. Every SQLException is
 * printed and swallowed, so callers get no failure signal, and the finders return an empty list
 * instead.
 */
package com.gartevik.ve.module.translatorside.receiveuser.po;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.db.DatabaseHelper;
import com.gartevik.ve.common.po.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息数据库相关操作
 * 
 */
public class NotificationDAO {
    private Dao<SystemNotification,String> notificationOpe;
    private DatabaseHelper helper;

    public NotificationDAO(Context context){
        try {
            helper = DatabaseHelper.getHelper(context);
            notificationOpe = helper.getDao(SystemNotification.class);
        } catch (SQLException e) {
            e.printStackTrace();
        } 
    }

    // 根据ID存在则更新，不存在则新建
    public void saveOrUpdate(SystemNotification notification) {
        try {
            // The owner id comes from UserManager's current user, so a user must be logged in
            // before saving; createOrUpdate then inserts or updates by the entity's ID field.
            notification.setVe_sys_id(UserManager.getInstance().getUser().getVe_sys_id());
            notificationOpe.createOrUpdate(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 创建
    public void save(SystemNotification notification) {
        try {
            notification.setVe_sys_id(UserManager.getInstance().getUser().getVe_sys_id());
            notificationOpe.create(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 批量创建
    public void save(List<SystemNotification> notifications) {
        try {
            for (SystemNotification notification : notifications) {
                // Batch-created notifications are always marked unread ("0") before insert, unlike
                // the single save, which keeps the caller's value.
                notification.setIsRead("0");
                notification.setVe_sys_id(UserManager.getInstance().getUser().getVe_sys_id());
                // Rows are created one at a time, so an exception ends the loop with the earlier
                // rows already stored.
                notificationOpe.create(notification);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    // 更新
    public void update(SystemNotification notification) {
        try {
            // Unlike the save methods, update leaves ve_sys_id as it is on the object and matches
            // the row by its ID field.
            notificationOpe.update(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 删除实体
     * 
     * @param notification
     */
    public void delete(SystemNotification notification) {
        try {
            notificationOpe.delete(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 清空删除构造器的条件
     */
    public void destroy() {
        // Reset only clears conditions held by a delete builder; no rows are removed.
        notificationOpe.deleteBuilder().reset();
    }

    // 查询出当前登录用户的所有系统消息
    public List<SystemNotification> findAllByUser(User user) {
        List<SystemNotification> list = new ArrayList<SystemNotification>();
        try {
            QueryBuilder<SystemNotification, String> queryBuilder = notificationOpe.queryBuilder();
            // false selects descending order, so the newest start_time comes first.
            queryBuilder.orderBy("start_time", false);
            Where<SystemNotification, String> where = queryBuilder.where();
            where.eq("ve_sys_id", user.getVe_sys_id());
            // Only rows whose ve_sys_id equals the given user's are returned; on SQLException the
            // empty list created above is returned instead.
            list = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 查询出通过ID查询出系统消息
    public List<SystemNotification> findAllByID(String id) {
        List<SystemNotification> list = new ArrayList<SystemNotification>();
        try {
            QueryBuilder<SystemNotification, String> queryBuilder = notificationOpe.queryBuilder();
            queryBuilder.orderBy("start_time", false);
            Where<SystemNotification, String> where = queryBuilder.where();
            where.eq("id", id);
            list = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }
    /**
     * 清除表数据
     */
    public void clear() {
        try {
            // No where clause is added, so this delete removes every notification row, whatever
            // its ve_sys_id.
            notificationOpe.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
