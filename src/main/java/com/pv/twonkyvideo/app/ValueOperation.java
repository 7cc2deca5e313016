/*
 * Lists three operations as plain enum constants without any fields.
 */
package com.pv.twonkyvideo.app;

enum ValueOperation {
    ECheckStatus,
    ECreateValue,
    EUpdateValue
}
