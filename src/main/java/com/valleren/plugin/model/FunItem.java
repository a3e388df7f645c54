package com.valleren.plugin.model;

/**
 * One row of a settings list or bottom menu: a divider, or a name with its text and the action
 * run when the row is picked.
 */
public class FunItem {

    public interface ActionListener {
        void onAction();
    }

    private boolean divide;
    private String name;
    private String text;
    private String editText;
    private ActionListener listener;
    private boolean enableArrow;
    private int type;

    /** A divider row when divide is true. */
    public FunItem(boolean divide) {
        this.divide = divide;
    }

    /** A menu row showing text. */
    public FunItem(String text, ActionListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public FunItem(String name, String text, ActionListener listener, boolean enableArrow) {
        this.name = name;
        this.text = text;
        this.listener = listener;
        this.enableArrow = enableArrow;
    }

    public boolean isDivide() {
        return divide;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setEditText(String editText) {
        this.editText = editText;
    }

    public ActionListener getListener() {
        return listener;
    }

    public boolean isEnableArrow() {
        return enableArrow;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
