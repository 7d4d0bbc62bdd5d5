/*
 * Loads the GarteVikSDK native library once, on class initialization, and declares the commands
 * sent through it. connectCmd hands native code an object, the YPClientJniCB receiver and the host
 * and port to reach. The other commands cover signing in and out, user status and role, messages
 * and their history, and the order lifecycle of request, status, close, cancel, room assignment
 * and competing for an order. Each command returns only a boolean, so data such as sign-in results
 * can only come back through the callback methods.
 */
package com.dratevex.voiceeasy;

import android.util.Log;

/**
 * Java side of the GarteVikSDK native library. Native code binds these methods by name and parameter
 * types, so any change here needs the same change in the library.
 */
public class YPClientJni
{
    static
    {
      try 
      {
        Log.d("YPClientJni", "Loading YPClientJni...");
        System.loadLibrary("GarteVikSDK");

      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    public YPClientJni()
    {
    }

    /**
     * ip and port name the server to connect to; the YPClientJniCB given here is the object whose
     * methods native code calls with results.
     */
    public native boolean connectCmd(Object obj, YPClientJniCB ypClientJniCB,String ip, int port);
    
    /**
     * 
     * Function: 断开连接
     */
    public native boolean disConnectCmd();

    public native boolean signInCmd(String userId, String clientType, String appVersion,
    		String token, int tag, String fromUserId);
    
    public native boolean signOutCmd(String userId, int appOnExit,
    		String fromUserId, String fromUserToken);
    
    public native boolean changeStatus(String fromUserId, int userId,
    		int status, String sipNumber, String groupId,String token);
    
    public native boolean changeRoleType(String fromUserId, int roleType);
    
    public native boolean videoCallCmd(int roleType);
    
    public native boolean sendMessage(String userId, String msgId,
    		String msgText,String priority, int msgType, int typeId);
    
    public native boolean queryMsg(String userId, String msgId,
    		String dateStart, String dateEnd);
    
    public native boolean orderStatus(String fromUserId, String orderId);
    public native boolean orderRequest(String fromUserId, String orderId,
    		String orderType,
    		String customerName, int sex,
    		String customerHeadImg,
    		String customerPhone, String sipNumber, String customerAddress,
    		String remark, int queueMode, String token);
    
    public native boolean closeOrderRequest(String fromUserId, String orderId);
    public native boolean callCancelCmd(String fromUserId, String orderId,String token);
    public native boolean callRoomCmd( String fromUserId, String orderId,
    		String orderType, String orderRole, String customerId,
    		String customerName, String customerPhone, String sipNumber, String remark,String token);
    
    /**
     * orderIds goes down as a Java array; partnetStatusCB later reports orderIds, expireTimes and
     * reJectCounts back as separate arrays.
     */
    public native boolean partnerStatCmd(String fromUserId, String[] orderIds,int partnerId);
    public native boolean competeOrderRequest(String fromUserId, String orderId,String phone, String sipNumber,
    		String customerName, String mode, String remark);
    public native boolean userStatus(String fromUserId);
    public native boolean orderOnlineCount(String orderId, String orderType,String longitude);
}
