/*
 * An empty package-private class with only a no-argument constructor.
 */
package io;

class Helpers {
    public Helpers() {
    }
}
