/*
 * Response object for a chat picture upload: error_code, error_msg and error_tips, plus the raw
 * result as a fastjson JSONObject. getResultDo turns that JSON into a ChatPhoto on first use and
 * caches it. Across a Parcel only the three strings and the result's JSON text travel; the cached
 * ChatPhoto is not written and is rebuilt lazily on the receiving side.
 */
package com.gartevik.ve.module.chat.po;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 上传聊天图片，返回实体
 * 
 */
public class UploadPicResult implements Parcelable, Serializable {

    private static final long serialVersionUID = -8032805815449957980L;

    private String error_code;

    private String error_msg;

    private String error_tips;

    private JSONObject result;

    /**
     * Cache filled by getResultDo; it stays null until first requested. setResult does not clear
     * it, so a ChatPhoto parsed from an earlier result keeps being returned.
     */
    private ChatPhoto resultDo;
    
    public UploadPicResult(){
        
    }

    /**
     * 
     * @return DO 对象
     */
    public ChatPhoto getResultDo() {
        // Converts by turning result back into JSON text and binding that text to ChatPhoto.
        // Returns null while result is null; if parsing throws, the cache is reset to null, so the
        // next call tries again.
        try {
            if (resultDo == null && result != null) {
                resultDo = JSON.parseObject(result.toJSONString(), ChatPhoto.class);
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
        // Calls getResultDo, so printing the object can trigger the ChatPhoto conversion and cache
        // it.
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
        // A null result is written as a null string, so the reader still finds four string slots.
        dest.writeString(result == null ? null : result.toJSONString());
    }
    
    
    public static final Creator<UploadPicResult> CREATOR = new Creator<UploadPicResult>() {

    	@Override
        public UploadPicResult createFromParcel(Parcel in) {
            return new UploadPicResult(in);
        }

        @Override
        public UploadPicResult[] newArray(int size) {
            return new UploadPicResult[size];
        }
    };
    /**
     * Reads in writeToParcel's order. An exception is only logged, leaving the fields read before
     * it set and the rest null.
     */
    public UploadPicResult(Parcel in){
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
