package com.pv.twonkyvideo.managers;

/**
 * One entry of the share dialog: the provider's id in SessionRegistry, its label and its icon.
 */
public final class ShareOption {
    private final int id;
    private final String name;
    private final int iconResId;

    public ShareOption(final int id, final String name, final int iconResId) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final int getIconResId() {
        return iconResId;
    }
}
