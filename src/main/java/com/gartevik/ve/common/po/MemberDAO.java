/*
 * Persists Member rows, and reads MemberSkill rows tied to a member, through two ORMLite Dao
 * objects fetched from DatabaseHelper when the object is built. Each method wraps one Dao call or
 * a query built with QueryBuilder or DeleteBuilder. Order-based methods filter on the orderID
 * column, and the skill lookup filters on MemberSkill's ve_sys_id column.
 */
package com.gartevik.ve.common.po;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gartevik.ve.common.db.DatabaseHelper;
import com.gartevik.ve.module.chat.po.ChatOrder;
import com.gartevik.ve.module.chat.po.Member;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Most methods catch SQLException and only print it, so callers cannot tell a failed write from
 * a successful one, and queries come back null or empty instead; save and saveOrUpdate rethrow it unchecked.
 */
public class MemberDAO {

	/**
	 * Used only to obtain the two Dao objects in the constructor; no method reads it afterwards.
	 */
	private DatabaseHelper helper;
	private Dao<Member, Integer> memberOpe;
	private Dao<MemberSkill, String> memberSkillOpe;

	/**
	 * If getDao throws, the exception is printed and the Dao fields stay null, so every later call
	 * ends in a NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public MemberDAO(Context context) {
		try {
			helper=DatabaseHelper.getHelper(context);
			memberOpe = helper.getDao(Member.class);
			memberSkillOpe  = helper.getDao(MemberSkill.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Inserts a new row; any SQLException, such as one from a duplicate id, is rethrown as a
	 * RuntimeException.
	 */
	public void save(Member member){
		try {
			memberOpe.create(member);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	public void update(Member member){
		try {
			memberOpe.update(member);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * createOrUpdate updates the row with the member's id when one exists and inserts otherwise.
	 */
	public void saveOrUpdate(Member member){
		try {
			memberOpe.createOrUpdate(member);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Looks up by the Member table's Integer id. Returns null both when no row matches and when
	 * the query fails.
	 */
	public Member findByCallId(int call_id){
		Member t = null;
		try {
			t = memberOpe.queryForId(call_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	public void delete(Member t){
		try {
			memberOpe.delete(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(List<Member>list){
		try {
			memberOpe.delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every Member whose orderID column equals the order's id. A null order throws
	 * NullPointerException, which the SQLException catch does not handle.
	 */
	public void deletebyOrder(ChatOrder order){
		try {
			 DeleteBuilder<Member, Integer>db =  memberOpe.deleteBuilder();
			 Where<Member, Integer>where = db.where();
			 where.eq("orderID", order.getOrderID());
			 db.setWhere(where);
			 db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The empty list is returned only when queryForAll throws; otherwise the caller gets the list
	 * ORMLite returns.
	 */
	public List<Member> findByAll(){
		List<Member> list = new ArrayList<Member>();
		try {
		list = memberOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<Member> findByOrder(ChatOrder order){
		List<Member> list = new ArrayList<Member>();
		try {
			QueryBuilder<Member, Integer> qb = memberOpe.queryBuilder();
			Where<Member, Integer>where = qb.where();
			where.eq("orderID", order.getOrderID());
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Runs the same query as findByOrder but takes the order id directly, so no ChatOrder is
	 * needed.
	 */
	public List<Member> findByOrderId(int OrderId){
		List<Member> list = new ArrayList<Member>();
		try {
			QueryBuilder<Member, Integer> qb = memberOpe.queryBuilder();
			Where<Member, Integer>where = qb.where();
			where.eq("orderID", OrderId);
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * A DeleteBuilder with no where clause removes every row of the Member table.
	 */
	public void clear(){
		try {
			memberOpe.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns skills whose ve_sys_id column equals contact.getVe_sys_id(), read through the
	 * MemberSkill Dao. Each result's translator is reloaded because that field is auto-refreshed.
	 */
	public List<MemberSkill> findAllMemberSkill(Member contact){
		List<MemberSkill> list = new ArrayList<MemberSkill>();
		try {
			QueryBuilder<MemberSkill, String>qb=memberSkillOpe.queryBuilder();
			Where<MemberSkill, String>where=qb.where();
			where.eq(MemberSkill.TRANSLATORID, contact.getVe_sys_id());
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
