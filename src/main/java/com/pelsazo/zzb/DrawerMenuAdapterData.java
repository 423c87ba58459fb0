/*
 * Immutable row for the drawer menu, holding a type code, a title and a content string.
 */
package com.pelsazo.zzb;

/**
 * One row of the drawer menu: type 0 is a group title, type 1 a child entry whose content is
 * the page path opened for it.
 */
public class DrawerMenuAdapterData {
    private int type;
    private String title;
    private String content;

    /**
     * Values are fixed here and there are no setters, so a changed row needs a new object.
     */
    public DrawerMenuAdapterData(int type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
