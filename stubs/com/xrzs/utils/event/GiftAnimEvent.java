package com.xrzs.utils.event;

/**
 * Stand-in for the maker's event: a gift animation to play, posted on the EventBus. Type 1 is a
 * sent gift, 2 a received one; x and y are where it plays.
 */
public class GiftAnimEvent {
    private int type;
    private String image;
    private String name;
    private int x;
    private int y;

    public void setType(int type) {
        this.type = type;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
