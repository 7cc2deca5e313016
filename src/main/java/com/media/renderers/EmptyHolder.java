/*
 * Declares an empty package-private final class with no members.
 */
package com.media.renderers;

final class EmptyHolder {
}
