/*
 * Lists video formats whose ordinals, 0 to 11 in declaration order, mapFormat hands to native
 * code; reordering the constants changes those numbers.
 */
package com.pv.lua;

enum VideoFormat {
    eDEFAULT_FORMAT,        // 0
    eFLV_240P,              // 1
    eFLV_360P,              // 2
    eFLV_480P,              // 3
    eMP4_360P,              // 4
    eMP4_720P,              // 5
    eMP4_1080P,             // 6
    eMP4_3072P,             // 7
    eWEBM_480P,             // 8
    eWEBM_720P,             // 9 
    eTGP_144P,              // 10
    eBEST_FORMAT            // 11
};
