/*
 * Counts references to one CachedCursor, starting at one for the creator; acquire and release add
 * or remove one, and isIdle reports a count of exactly zero.
 */
package com.pv.twonkyvideo.common;

import com.pv.twonkyvideo.query.CachedCursor;

public final class RefCounter {
        public final CachedCursor clock;

        private int refCount = 0;

        public RefCounter(CachedCursor lock) {
            this.clock = lock;
            ++this.refCount;
        }

        public final void acquire() {
            ++this.refCount;
        }

        public final void release() {
            --this.refCount;
        }

        public final boolean isIdle() {
            return this.refCount == 0;
        }
    }
