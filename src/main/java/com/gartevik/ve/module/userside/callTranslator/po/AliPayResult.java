package com.gartevik.ve.module.userside.callTranslator.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The result of an Alipay payment, kept in table alipay_order under the server's order number. It is
 * built from the string PayTask.pay returns, "resultStatus={9000};memo={..};result={..}", to which
 * the recharge screen appends ";orderNo:" and the order number. resultStatus 9000 means paid,
 * 8000 pending, 4000 failed and 6001 cancelled.
 */
@DatabaseTable(tableName = "alipay_order")
public class AliPayResult {

    @DatabaseField(id = true)
    private String orderNo;
    @DatabaseField
    private String resultStatus;
    @DatabaseField
    private String memo;
    @DatabaseField
    private String result;

    /**
     * For ORMLite.
     */
    AliPayResult() {
    }

    /**
     * Parts the raw result at ";". A part missing from it leaves its field null.
     */
    public AliPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            } else if (part.startsWith("memo")) {
                memo = getValue(part, "memo");
            } else if (part.startsWith("orderNo:")) {
                orderNo = part.substring("orderNo:".length());
            }
        }
    }

    /**
     * Returns what stands between "key={" and the last "}" of the part.
     */
    private static String getValue(String part, String key) {
        String prefix = key + "={";
        int end = part.lastIndexOf("}");
        if (!part.startsWith(prefix) || end < prefix.length()) {
            return "";
        }
        return part.substring(prefix.length(), end);
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "};orderNo:"
                + orderNo;
    }
}
