/*
 * A gift filled from the server plus one UI field, selected; every other field is read-only.
 */
package com.midalio.android.fate_it.bean;

/** A gift in the gift picker: picture, name, the number owned, the price in Y coins. */
public class GiftItem {
    private String img;
    private String name;
    private int num;
    private int cost;
    /**
     * Not filled from the server: it defaults to false and only setSelected changes it, so a
     * picker that keeps one choice must clear the previous item itself.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public int getCost() {
        return cost;
    }
}
