/*
 * Response object for a chat voice-record upload: error_code, error_msg and error_tips, plus the
 * raw result as a fastjson JSONObject. getResultDo turns that JSON into a ChatRecord on first use
 * and caches it. Across a Parcel only the three strings and the result's JSON text travel; the
 * cached ChatRecord is not written and is rebuilt lazily after unparceling.
 */
package com.gartevik.ve.module.chat.po;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 上传语音记录，返回实体
 * 
 */
public class UploadRecordResult implements Parcelable, Serializable {

    /**
     * Same value as in UploadPicResult; Java serialization still tells the two apart by class
     * name, not by this number.
     */
    private static final long serialVersionUID = -8032805815449957980L;

    private String error_code;

    private String error_msg;

    private String error_tips;

    private JSONObject result;

    /**
     * Cache filled by getResultDo; setResult does not reset it, so a ChatRecord parsed from an
     * earlier result stays in place.
     */
    private ChatRecord resultDo;
    
    public UploadRecordResult(){
        
    }

    /**
     * 
     * @return DO 对象
     */
    public ChatRecord getResultDo() {
        // Re-serializes result to JSON text and binds it to ChatRecord. Returns null while result
        // is null; on a parse exception the cache is set back to null and null is returned, so a
        // later call parses again.
        try {
            if (resultDo == null && result != null) {
                resultDo =  JSON.parseObject(result.toJSONString(), ChatRecord.class);
            }
        }catch (Exception e) {
            e.printStackTrace();
            return resultDo = null;
        }
        return resultDo;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getError_tips() {
        return error_tips;
    }

    public void setError_tips(String error_tips) {
        this.error_tips = error_tips;
    }

    public JSONObject getResult() {
        return result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Calls getResultDo, so logging this object may perform and cache the conversion.
        return "UploadPicResult [error_code=" + error_code + ", error_msg=" + error_msg + ", error_tips=" + error_tips
                + ", resultDo=" + getResultDo() + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(error_code);
        dest.writeString(error_msg);
        dest.writeString(error_tips);
        // Writes null for a missing result, keeping the four-slot layout the Parcel constructor
        // expects.
        dest.writeString(result == null ? null : result.toJSONString());
    }
    
    
    public static final Creator<UploadRecordResult> CREATOR = new Creator<UploadRecordResult>() {

    	@Override
        public UploadRecordResult createFromParcel(Parcel in) {
            return new UploadRecordResult(in);
        }

        @Override
        public UploadRecordResult[] newArray(int size) {
            return new UploadRecordResult[size];
        }
    };
    /**
     * Must mirror writeToParcel's order. Exceptions are only logged; fields read before the
     * failure keep their values and the rest stay null.
     */
    public UploadRecordResult(Parcel in){
     try {
            error_code = in.readString();
            error_msg = in.readString(); 
            error_tips = in.readString(); 
            result = JSON.parseObject(in.readString());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
