// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib), which no registry serves: a row
// sorted and indexed by the pinyin of its target text. IndexBar.setmSourceDatas fills in the pinyin
// and the index tag (its first letter, or "#").
package com.mcxtzhang.indexlib.IndexBar.bean;

import com.mcxtzhang.indexlib.suspension.ISuspensionInterface;

public abstract class BaseIndexPinyinBean implements ISuspensionInterface {

    private String baseIndexTag;
    private String baseIndexPinyin;

    /** The text (e.g. a name) whose pinyin the row is sorted by. */
    public abstract String getTarget();

    /**
     * false: IndexBar keeps the tag given by setBaseIndexTag and keeps the row, in its order, ahead
     * of the sorted ones (e.g. entries pinned on top).
     */
    public boolean isNeedToPinyin() {
        return true;
    }

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public BaseIndexPinyinBean setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
        return this;
    }

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public BaseIndexPinyinBean setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

    @Override
    public String getSuspensionTag() {
        return baseIndexTag;
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }
}
