/*
 * Turns a CallInfo into SIP call parameters: parallel arrays of extension header names and values,
 * plus a dial string (call_id). The constructor runs buildCallParams at once, so the getters are
 * ready as soon as the object exists. Calling buildCallParams again replaces all three results.
 * Two static factories create the CallInfo objects themselves, one for outgoing translator calls
 * and one for notified incoming calls.
 */
package com.gartevik.ve.module.chat.po;

import com.gartevik.common.util.Log;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.po.User;

/**
 * @Description: 电话的http协议请求的参数
 */
public class CallUtil {
    private static final String Tag = CallUtil.class.getName();
    private String[] keys;
    private String[] values;
    private String call_id = "";

    public CallUtil(int accountid, CallInfo callInfo) {
        keys = new String[9];
        values = new String[9];
        buildCallParams(accountid, callInfo);
    }

    /**
     * 根据呼叫信息组合呼叫的扩展头参数和被叫号码
     */
    public void buildCallParams(int accountid, CallInfo callInfo) {
        // The keys and values are parallel arrays, so index i of the values is the header value
        // for key i. A new header must be added at the same index in both arrays.
        String[] builds_keys = new String[]{
                /*0*/ "X-Caller-Cli-Type",
                /*1*/ "X-Callee-Cli-Type",
                /*2*/ "X-Caller-Device-ID",
                /*3*/ "X-Source-Lang",
                /*4*/ "X-Target-Lang",
                /*5*/ "X-Service-Mode",
                /*6*/ "X-Call-Country",
                /*7*/ "X-Call-Country-Code",
                /*8*/ "X-Partner-Caller-ID",
                /*9*/ "X-Call-Language",
                /*10*/ "X-Call-Photos",
        };
        String callMode = CallManager.getCallMode();
        String[] builds_vals = new String[]{
                /*0*/ "",
                /*1*/ "",
                /*2*/ "",
                /*3*/ callInfo.getSourceLang(),
                /*4*/ callInfo.getTargetLang(),
                /*5*/ callMode,
                /*6*/ "",
                /*7*/ "",
                /*8*/ "",
                /*9*/ "",
                /*10*/ "",
        };
        // The reset keeps a repeated build from reusing an earlier dial string. If the callee id,
        // phone number and translator id are all empty, call_id stays "".
        call_id = "";   //初始是空的
        // The first non-empty target wins, checked in the order callee id, phone number,
        // translator id. A non-empty source language marks an interpreted call: the translator id
        // goes into X-Partner-Caller-ID and the target gets a "#" prefix. For example, callee id
        // "1001" with source language "en" gives "#1001", while an empty source language gives
        // "1001".
        if (!callInfo.getCallee_id().equals("")) {
            if (!callInfo.getSourceLang().equals("")) {
                builds_vals[8] = callInfo.getTranslator_id();
                //居间呼叫时，#号后带上被叫号码
                call_id = "#" + callInfo.getCallee_id();
            } else {

                call_id = callInfo.getCallee_id();
            }
        } else if (!callInfo.getPhone().getNumber().equals("")) {
            // Only calls to a phone number fill the country code and zip headers, at indices 6 and
            // 7.
            builds_vals[6] = callInfo.getPhone().getCountryCode();
            builds_vals[7] = callInfo.getPhone().getCountryZip();
            if (!callInfo.getSourceLang().equals("")) {
                builds_vals[8] = callInfo.getTranslator_id();
                //居间呼叫时，#号后带上被叫号码
                call_id = "#" + callInfo.getPhone().getNumber();
            } else {
                call_id = callInfo.getPhone().getNumber();
            }
        } else if (!callInfo.getTranslator_id().equals("")) { //呼叫翻译

            // A translator-only call dials just "#", with the translator named in header 8.
            builds_vals[8] = callInfo.getTranslator_id();
            call_id = "#";
            // In "e1" mode, the dial string becomes "*" plus the callee's caller id, and the
            // current user's local country and language fill headers 6 and 9.
            if (callMode.equals("e1")) {
                call_id = "*" + callInfo.getCallee().getCaller_id();
                User user = UserManager.getInstance().getUser();
                builds_vals[6] = user.getLocal_country();
                builds_vals[9] = user.getLocal_language();
            } else {
                call_id = "#";
            }
        }
        for (int i = 0; i < builds_keys.length; i++) {
            Log.i("hunter", builds_keys[i] + "=" + builds_vals[i] + "" + "\n");
        }

        // These calls replace the arrays allocated in the constructor with the full-length built
        // arrays.
        this.setKeys(builds_keys);
        this.setValues(builds_vals);
        Log.i(Tag, "accountid = " + accountid + "\n");
        Log.i(Tag, "call_id = " + call_id + "\n");
        Log.i(Tag, "server = " + HttpConfig.voipHost());
    }


    public String getCall_id() {
        return call_id;
    }

    public void setCall_id(String call_id) {
        this.call_id = call_id;
    }

    public String[] getKeys() {
        return keys;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }


    /**
     * 初始化一个呼叫翻译的电话的数据
     */
    public static CallInfo initCallInfo(Member callee, ChatOrder order) {
        // Builds an outgoing translator call. A null callee gives a call with empty translator and
        // language fields.
        CallInfo callInfo = new CallInfo();
        callInfo.setCallStatus(CallManager.CallStatus.CALL_OUTGOING_CALL);
        callInfo.setCallType(CallManager.CallType.CALL_TRANSLATOR);
        callInfo.setCallLaunchPosition(CallManager.CallLaunchPosition.CALL_LAUNCH_BY_TRANSLATOR);
        callInfo.setCallMode(CallManager.getCallMode());
        callInfo.setOrder(order);

        if (callee != null) {
            callInfo.setCallee(callee);
            callInfo.setTranslator_id(callee.getCaller_id());
            // The callee's first language skill supplies the source and target languages. A callee
            // with no skills is rejected with IllegalArgumentException instead of producing a call
            // with no languages.
            if (callee.getSkill() != null && callee.getSkill().size() > 0) {
                //取第一项语言技能
                callInfo.setSourceLang(callee.getSkill().get(0).getLanguage_1());
                callInfo.setTargetLang(callee.getSkill().get(0).getLanguage_2());
            } else {
                throw new IllegalArgumentException("該翻譯的語言不能為空");
            }
        }
        return callInfo;
    }

    /**
     * 如果是来电,初始化NotifyCallInfo信息
     */
    public static CallInfo initInCommingCallInfo(NotifyCallInfo info, ChatOrder order) {
        // Builds a call from an incoming notification. The order must be non-null, because its
        // translator becomes the caller and replaces the default caller Member.
        CallInfo callInfo = new CallInfo();
        callInfo.setCallStatus(CallManager.CallStatus.CALL_INCOMING_CALL);
        callInfo.setCallType(CallManager.CallType.CALL_TRANSLATOR);
        callInfo.setCallLaunchPosition(CallManager.CallLaunchPosition.CALL_LAUNCH_BY_INCOMING);
        callInfo.setCallMode(CallManager.getCallMode());
        callInfo.setOrder(order);
        callInfo.setNotifyCallInfo(info);
        callInfo.setCaller(order.getTranslator());

        return callInfo;
    }
}
