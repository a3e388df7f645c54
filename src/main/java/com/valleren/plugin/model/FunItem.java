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

    /** A named row: an editable field holding text when editable, else the text beside an arrow. */
    public FunItem(String name, String text, ActionListener listener, boolean editable) {
        this.name = name;
        this.text = text;
        this.listener = listener;
        this.enableArrow = !editable;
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
