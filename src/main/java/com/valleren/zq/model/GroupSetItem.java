/*
 * Describes one row of a settings list: its kind, labels, icons, counter, checked state and
 * divider flags, plus the action to run when it is tapped. The listener interfaces let a caller
 * implement either onAction or onClick. The default method in each forwards to the other, so the
 * row's code can call either name and reach the implementer.
 */
package com.valleren.zq.model;

// 设置列表的一行：type -3 为分隔空行，0 普通项，1 开关，2 选项
public class GroupSetItem {

    public interface OnItemAction {
        void onAction();

        /**
         * Implementers of this interface supply onAction, and calling onClick reaches it too.
         */
        default void onClick() {
            onAction();
        }
    }

    public interface ActionListener extends OnItemAction {
    }

    public interface OnItemActionListener extends OnItemAction {
    }

    public interface OnClickListener extends OnItemAction {
        /**
         * Redeclared abstract here, so implementers of OnClickListener write onClick, and the
         * default onAction forwards to it.
         */
        void onClick();

        default void onAction() {
            onClick();
        }
    }

    public interface Listener extends OnClickListener {
    }

    public interface ClickListener extends OnClickListener {
    }

    /**
     * Public, and null for rows built with the boolean constructor.
     */
    public OnItemAction listener;

    private int type;
    private String text;
    private String name;
    private String bottomText;
    private int icon;
    private int rImage;
    private int newCount;
    private boolean checked;
    private boolean divide;
    private boolean showDivide;

    public GroupSetItem(boolean divide) {
        this.divide = divide;
        // true gives a divider row with type -3, and false gives a plain item with type 0.
        this.type = divide ? -3 : 0;
    }

    /**
     * Leaves type at 0, so the row is a plain item unless setType changes it.
     */
    public GroupSetItem(String text, OnItemAction listener) {
        this.text = text;
        this.listener = listener;
    }

    public OnItemAction getListener() {
        return listener;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public int getIcon() {
        return icon;
    }

    public int getrImage() {
        return rImage;
    }

    public int getNewCount() {
        return newCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDivide() {
        return divide;
    }

    public boolean isShowDivide() {
        return showDivide;
    }

    public void setShowDivide(boolean showDivide) {
        this.showDivide = showDivide;
    }
}
