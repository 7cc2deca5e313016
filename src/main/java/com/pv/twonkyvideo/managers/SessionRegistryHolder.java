/*
 * Creates the single SessionRegistry when getInstance first loads this class.
 */
package com.pv.twonkyvideo.managers;

final class SessionRegistryHolder
{
   static final SessionRegistry INSTANCE = new SessionRegistry();

   private SessionRegistryHolder() {}
}
