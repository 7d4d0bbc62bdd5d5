/*
 * Wraps an ORMLite Dao for AliPayResult rows keyed by a String id, obtained from the shared
 * DatabaseHelper. Each method catches SQLException and prints it instead of throwing, then returns
 * a fallback: the empty list, null, or nothing.
 */
package com.gartevik.ve.module.userside.callTranslator.po;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.gartevik.ve.common.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Des 数据操作层
 */
public class AlipayOrderDAO {
    private DatabaseHelper helper;
    private Dao<AliPayResult, String> orderOpe;

    public AlipayOrderDAO(Context context) {
        try {
            helper = DatabaseHelper.getHelper(context);
            orderOpe = helper.getDao(AliPayResult.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询所有的数据
     *
     * @return
     */
    public List<AliPayResult> findByAll() {
        List<AliPayResult> list = new ArrayList<>();
        try {
            // On a query error the empty list created above is returned instead.
            list = orderOpe.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 插入数据 ，如果已经存在更新，不存在就插入
     *
     * @param order
     */
    public void saveOrUpdate(AliPayResult order) {
        try {
            // ORMLite's createOrUpdate looks the object up by its id, updates that row if it
            // exists and inserts it otherwise.
            orderOpe.createOrUpdate(order);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据id 查询单个
     *
     * @param id
     * @return
     */
    public AliPayResult findById(String id) {
        AliPayResult order = null;
        try {
            // Returns null both for an unknown id and for a failed query, so callers can't tell
            // these apart.
            order = orderOpe.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return order;
    }

    /**
     * 删除指定的数据
     *
     * @param order
     */
    public void delete(AliPayResult order) {
        try {
            orderOpe.delete(order);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id  删除指定的数据
     *
     * @param id
     */
    public void deleteForId(String id) {
        // Deletes by loading the row first; an unknown id or a failed lookup makes this a no-op.
        AliPayResult order = findById(id);
        if (order != null) {
            delete(order);
        }
    }
}
