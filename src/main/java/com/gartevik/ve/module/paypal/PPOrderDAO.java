/*
 * Keeps PayPal order records in the app's ORMLite database, keyed by a String id. The constructor
 * fetches the DAO once from the shared DatabaseHelper. Each later call goes through that DAO and
 * catches SQLException, prints it and carries on. Callers therefore get an empty list, null or a
 * silent no-op instead of an exception.
 */
package com.gartevik.ve.module.paypal;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.gartevik.ve.common.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PPOrderDAO {
    private DatabaseHelper helper;
    
    private Dao<PPOrder, String> orderOpe;
    
    @SuppressWarnings("unchecked")
    public PPOrderDAO(Context context){
        try {
            helper = DatabaseHelper.getHelper(context);
            // The unchecked cast relies on PPOrder being mapped with a String id; the annotation
            // above suppresses the warning it raises.
            orderOpe = (Dao<PPOrder, String>) helper.getDao(PPOrder.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Starts from an empty list so that a failed query still returns a non-null, empty result.
     */
    public List<PPOrder> findByAll() {
        List<PPOrder> list = new ArrayList<PPOrder>();
        try {
            list = orderOpe.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * createOrUpdate inserts when the id is new and updates the existing row otherwise, so saving
     * the same PayPal order twice leaves one record.
     */
    public void saveOrUpdate(PPOrder order) {
        try {
            orderOpe.createOrUpdate(order);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null both when no row has this id and when the query fails.
     */
    public PPOrder findById(String orderId) {
        PPOrder order = null;
        try {
            order = orderOpe.queryForId(orderId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return order;
    }
    
    public void delete(PPOrder order) {
        try {
            orderOpe.delete(order);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Looks the order up first, so an unknown or failing id deletes nothing.
     */
    public void deleteForId(String orderId) {
        PPOrder order = findById(orderId);
        if (order != null) {
            delete(order);
        }
    }
}
