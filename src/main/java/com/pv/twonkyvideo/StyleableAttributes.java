/*
 * Groups attribute id arrays for styleable views with index constants into each array, in the
 * layout Android uses for styleable resources. An array is passed to obtainStyledAttributes, and
 * each Name_attr constant gives that attribute's position in the resulting TypedArray. The
 * constants are declared out of array order, so each one must be read by name.
 */
package com.pv.twonkyvideo;

public final class StyleableAttributes {

    public StyleableAttributes() {
    }

    /**
     * Eleven ids. For items 1 to 5 the title and drawable indexes interleave, with titles at even
     * slots and drawables at odd ones, so item 3's title is at 4 and its drawable at 5. Align
     * takes the last slot, 10.
     */
    public static final int BottomBar[] = {
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 
        0x7f01000a
    };
    public static final int BottomBar_bottomBarAlign = 10;
    public static final int BottomBar_bottomBarItem1Drawable = 1;
    public static final int BottomBar_bottomBarItem1Title = 0;
    public static final int BottomBar_bottomBarItem2Drawable = 3;
    public static final int BottomBar_bottomBarItem2Title = 2;
    public static final int BottomBar_bottomBarItem3Drawable = 5;
    public static final int BottomBar_bottomBarItem3Title = 4;
    public static final int BottomBar_bottomBarItem4Drawable = 7;
    public static final int BottomBar_bottomBarItem4Title = 6;
    public static final int BottomBar_bottomBarItem5Drawable = 9;
    public static final int BottomBar_bottomBarItem5Title = 8;
    /**
     * Eight ids. The index constants follow array position, so maxWidth at 0 and minHeight at 7
     * are the first and last entries.
     */
    public static final int ProgressBar[] = {
        0x101011f, 0x1010120, 0x1010136, 0x1010137, 0x1010138, 0x101013c, 0x101013f, 0x1010140
    };
    public static final int ProgressBar_android_max = 2;
    public static final int ProgressBar_android_maxHeight = 1;
    public static final int ProgressBar_android_maxWidth = 0;
    public static final int ProgressBar_android_minHeight = 7;
    public static final int ProgressBar_android_minWidth = 6;
    public static final int ProgressBar_android_progress = 3;
    public static final int ProgressBar_android_progressDrawable = 5;
    public static final int ProgressBar_android_secondaryProgress = 4;
    /**
     * SeekBar and Theme each hold two ids, with one index constant per entry.
     */
    public static final int SeekBar[] = {
        0x1010142, 0x1010143
    };
    public static final int SeekBar_android_thumb = 0;
    public static final int SeekBar_android_thumbOffset = 1;
    public static final int Theme[] = {
        0x1010033, 0x101004c
    };
    public static final int Theme_android_disabledAlpha = 0;
    public static final int Theme_android_galleryItemBackground = 1;
    /**
     * Nine ids in groups of three per item, in the order title, drawable, id. So item 2's title is
     * at 3, its drawable at 4 and its id at 5.
     */
    public static final int TopItemBar[] = {
        0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013
    };
    public static final int TopItemBar_topItemBarItem1Drawable = 1;
    public static final int TopItemBar_topItemBarItem1Id = 2;
    public static final int TopItemBar_topItemBarItem1Title = 0;
    public static final int TopItemBar_topItemBarItem2Drawable = 4;
    public static final int TopItemBar_topItemBarItem2Id = 5;
    public static final int TopItemBar_topItemBarItem2Title = 3;
    public static final int TopItemBar_topItemBarItem3Drawable = 7;
    public static final int TopItemBar_topItemBarItem3Id = 8;
    public static final int TopItemBar_topItemBarItem3Title = 6;
}
