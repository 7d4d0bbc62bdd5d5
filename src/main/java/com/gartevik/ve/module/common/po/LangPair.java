/*
 * Describes a language pair: two language ids, their full and native names, and a list of LangInfo
 * cost entries. Identity depends only on the two ids. Two pairs with the same ids but different
 * names or cost lists are therefore equal and count as one key in hash sets and maps.
 * getList/setList and getInfos/setInfos read and write the same field.
 */
package com.gartevik.ve.module.common.po;

import java.io.Serializable;
import java.util.List;

/**
 * 语言对中包括两种语言，带有收费信息的列表。
 *
 */
public class LangPair implements Serializable {

    private static final long serialVersionUID = 1L;

    private String language_1;// 待学习（欲学习）的语言 Native language id
    private String srcNativeName;// 待学习（欲学习）的语言,用其语言写成
    private String srcFullName;// 待学习（欲学习）的语言
    private String language_2; // 准备参与交换的语言 English id
    private String tarNativeName;// 准备参与交换的语言,用其语言本身写成
    private String tarFullName;// 准备参与交换的语言

    private List<LangInfo> list;

    /**
     * Static accessor that returns the class's fixed serialVersionUID of 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * @return the srcNativeName
     */
    public String getSrcNativeName() {
        return srcNativeName;
    }

    /**
     * @param srcNativeName the srcNativeName to set
     */
    public void setSrcNativeName(String srcNativeName) {
        this.srcNativeName = srcNativeName;
    }

    /**
     * @return the tarNativeName
     */
    public String getTarNativeName() {
        return tarNativeName;
    }

    /**
     * @param tarNativeName the tarNativeName to set
     */
    public void setTarNativeName(String tarNativeName) {
        this.tarNativeName = tarNativeName;
    }

    public LangPair() {
    }

    /**
     * The native names are not parameters here and stay null until their setters run.
     */
    public LangPair(String language_1, String srcFullName, String language_2, String tarFullName, List<LangInfo> list) {
        this.language_1 = language_1;
        this.srcFullName = srcFullName;
        this.language_2 = language_2;
        this.tarFullName = tarFullName;
        this.list = list;
    }

    public List<LangInfo> getList() {
        return list;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through this
     * pair.
     */
    public void setList(List<LangInfo> list) {
        this.list = list;
    }

    public String getLanguage_1() {
        return language_1;
    }

    public void setLanguage_1(String language_1) {
        this.language_1 = language_1;
    }

    public String getLanguage_2() {
        return language_2;
    }

    public void setLanguage_2(String language_2) {
        this.language_2 = language_2;
    }


    /**
     * Same field as getList, so setInfos and setList overwrite each other.
     */
    public List<LangInfo> getInfos() {
        return list;
    }

    public void setInfos(List<LangInfo> infos) {
        this.list = infos;
    }

    public String getSrcFullName() {
        return srcFullName;
    }

    public void setSrcFullName(String srcFullName) {
        this.srcFullName = srcFullName;
    }

    public String getTarFullName() {
        return tarFullName;
    }

    public void setTarFullName(String tarFullName) {
        this.tarFullName = tarFullName;
    }

    /**
     * Combines only the two language ids, with null counting as 0. For example, ids "a" and "b"
     * give 31*(31*1+97)+98 = 4066. It must keep using exactly the fields that equals compares.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((language_1 == null) ? 0 : language_1.hashCode());
        result = prime * result
                + ((language_2 == null) ? 0 : language_2.hashCode());
        return result;
    }

    /**
     * Two pairs are equal when each id is equal or both are null; names and the cost list are
     * ignored. Because classes are compared with getClass, a subclass instance never equals a
     * plain LangPair.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LangPair other = (LangPair) obj;
        if (language_1 == null) {
            if (other.language_1 != null)
                return false;
        } else if (!language_1.equals(other.language_1))
            return false;
        if (language_2 == null) {
            if (other.language_2 != null)
                return false;
        } else if (!language_2.equals(other.language_2))
            return false;
        return true;
    }

    /**
     * Leaves out both native names. The list prints through its own toString, and LangInfo does
     * not override toString, so entries appear as default object text.
     */
    @Override
    public String toString() {
        return "LangPair [language_1=" + language_1 + ", " +
                "srcFullName=" + srcFullName + ", " +
                "language_2=" + language_2 + ", " +
                "tarFullName=" + tarFullName + ", " +
                "list=" + list + "]";
    }
}
