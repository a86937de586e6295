/*
 * Holds one selectable action entry, an id plus an image URL, with a mutable selection flag that
 * starts false.
 */
package com.briritia.gawgaw;

public class Action {
    private String id;
    private String image;
    Boolean isSelected;

    public Action(String id, String image) {
        this.id = id;
        // The host prefix is prepended to the given path, so getImage returns a full URL rather
        // than the path passed in.
        this.image = "http://shop.example" + image;
        isSelected = false;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public Boolean isSelected() {
        return isSelected;
    }

    public void setSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }
}
