/*
 * Defines the shared call vocabulary: string keys, three enums for the type, status and launch
 * position of a call, and the fixed call mode. Each enum constant carries an explicit int code
 * passed to its constructor.
 */
package com.gartevik.ve.module.chat.po;

/**
 * @Description: 电话管理器
 */
public class CallManager {
    public static final String CALL_INFO_DETAIL = "outgoing_call_info";
    public static final String INCOMING_CALL_INFO = "incoming_call_info";

    /**
     * 电话的类型
     */
    public enum CallType {
        CALL_TRANSLATOR(0),
        CALL_OTHER_USER(1),
        CALL_OTHER_USER_WITH_TRANSLATOR(2),
        CALL_IDLE_TYPE(3);

        /**
         * getValue returns this code, not ordinal(). Reordering the constants therefore leaves the
         * codes unchanged, but editing the numbers changes them.
         */
        private int value;

        private CallType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 电话的状态
     */
    public enum CallStatus {
        CALL_IDLE(0),
        CALL_INCOMING_CALL(1),
        CALL_OUTGOING_CALL(2),
        CALL_IN_CALL(3);

        private int value;

        private CallStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 电话的发起位置
     */
    public enum CallLaunchPosition {
        CALL_LAUNCH_BY_CALL_HISTORY(0),
        CALL_LAUNCH_BY_DAILPAD(1),
        CALL_LAUNCH_BY_CONTACT(2),
        CALL_LAUNCH_BY_LOCAL_CONTACT(3),
        CALL_LAUNCH_BY_TRANSLATOR(4),
        CALL_LAUNCH_BY_THREE_MODE_TRANSLATOR(5),
        CALL_LAUNCH_BY_INCOMING(6);

        private int value;

        private CallLaunchPosition(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //呼叫方式固定为居间电话 a1
    public static String getCallMode() {
        // Both CallUtil factories take their mode from here, and buildCallParams puts it in the
        // X-Service-Mode header.
        return "a1";
    }
}
