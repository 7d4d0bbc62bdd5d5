/*
 * Declares the callbacks a listener receives for connection, heartbeat, sign-in and sign-out,
 * call, order, translator status and chat-message events. Every method returns void, so an
 * implementation reacts only through its parameters, which carry status codes, identifiers and
 * sometimes extra JSON text. The interface fixes no order in which the callbacks arrive.
 */
package com.gartevik.ve.core;

/**
 * Implementers must give a body for every method here, even for events they ignore, because none
 * of them has a default implementation.
 */
public interface YPSIPEventListener {
    /**
     * 媒体和手机的网络断开
     */
    void reconnectCB(int ackID);

    /**
     * 心跳检测
     */
    void heartBeatCB(int ackID);

    /**
     * 翻译确认后，发送进房间指示
     */
    void roomReadyCB();

    /**
     * 网络连接状态变化回调
     */

    void signInCB(int curstate, String value);
    /**
     * Takes the same state code and text value as signInCB, so one handler can treat sign-in and
     * sign-out outcomes the same way.
     */
    void signOutCB(int curstate, String value);
    /**
     * 收到创建订单回调
     */
    void orderCreateCB(int res, int msgType, String value1, String value2);
    /**
     * 服务端通知设置译员屏蔽，不再接受订单
     */
    void changeRoleTypeRspCB(int res, int msgType, String value);
    /**
     * 用户呼叫译员回调
     */
    void callAstStatCB(String fromId, int curstate);
    /**
     * 用户主动将呼叫停止
     */
    void callCancelCB(int ackID, String value);
    /**
     * 1.媒体终止呼叫通知（取消呼叫，出错结束），2.对方语音退出房间
     */
    void callTerminateCB(String fromId);

    /**
     * 视频通话呼叫过来
     */
    void videoCallCB(String username, String extId, int maxcall);

    /**
     * All eight parameters are Strings, so the compiler cannot catch two of them passed in swapped
     * order; implementations must keep the declared order of device type, user fields, subscriber
     * fields and room id.
     */
    void calleeNotifyCB(String deviceType, String userId, String userName, String userCategory,
                        String subsId, String subsName, String subsCategory, String roomId);

    /**
     * Reports a status code and a partner id together with three String arrays and a queryNum
     * count; nothing in this declaration ties the array lengths to queryNum, so implementations
     * should not assume they match.
     */
    void partnetStatusCB(int istatus, String partnerId, String[] deviceType, String[] partnerId2,
                         String[] partnerId3, int queryNum);

    /**
     * Gives the response code for an order-compete attempt, with the order number and user id it
     * applies to.
     */
    void orderCompeteRspCodeCB(int response, String ordernumber, String userId);

    /**
     * 订单关闭
     */
    void orderCloseRspCB(String orderNumber, int statusCode, String extJSON);

    /**
     * 其他译员抢单成功
     */
    void orderIsCompetedCB(String translateId, String ordernumber, String nUserName, String nTransName,
                           String serviceId, String nExtjson);

    /**
     * 设置译员状态回调
     */
    void officeStateChangeRspCB(int ackid, int statusid, int istate, String username);

    /**
     * 订单状态改编通知
     */
    void orderStatusRspCB(int ackid, String ordernumber, String userid, String usercategory, int ostat,
                          String servicecontent, String startdate, String enddate, String username, int extend);

    /**
     * 用户状态变更通知
     */
    void userStatusRspCB(String userName, int userid, String id, int onlineStatus);

    /**
     * 服务端主动登出
     */
    void reSignInCB(String username);

    /**
     * 余额不足通知
     */
    void appInsufficientFundsCB(String username, int consumeType);

    /**
     * Carries only an app name and an int status, with no id or extra data.
     */
    void appSystemNotifyCB(String appName, int status);

    /**
     * 分配翻译，创建房间
     */
    void roomDistributeCB(int nDemand, String roomId, String fromId, String toId, String serviceCtx, String orderId, String extJson);

    /**
     * 查询统计结果通知回调
     */
    void translatorNumberRspCB(String userCategory, int count);

    /**
     * 查询新订单提醒通知回调
     */
    void newOrderCB(String orderNumber, String orderType, String createId, String contactPhone,
                    String country, String orderIntro, String startTime, String endTime, String extJson,
                    int serviceType, int extend);

    /**
     * 订单已关闭通知
     */
    void orderClosedCB(String orderId, String orderStatus);

    /**
     * 1.在播放消息是在后台同步的，暂时没有本机房间id有些乱
     * 2.收到消息是在直接房间里
     * @param gridSN
     * @param speakerSN
     * @param message
     */
    void receiveMessageCB(String gridSN, String speakerSN, String message);

    /**
     * 群发消息，ACK
     * @param messageId
     * @param gridSN
     * @param result
     */
    void sendMessageRspCB(String messageId, String gridSN, int result, String createTime, int readState);

    /**
     * 历史消息查询，返回
     *
     * @param messageIdArr
     * @param gridSNArr
     * @param speakerSNArr
     * @param messageArr
     * @param createTimeArr
     * @param resultCount
     * @param nextMessageId
     */
    void queryMsgRspCB(String[] messageIdArr, String[] gridSNArr, String[] speakerSNArr, String[] messageArr, String[] createTimeArr, int resultCount, String nextMessageId, String lastReadTime, int readMessageCount);


}
