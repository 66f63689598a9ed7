/*
 * Holds one card option: its id, its text and whether it is selected. The fields are
 * package-private, so code in the same package can bypass the accessors.
 */
package com.gensee.ui.holder.pad;

public class CardOptionBean {
    int itemId;
    String optionText;
    boolean isSelect;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
