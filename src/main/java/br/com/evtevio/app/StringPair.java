/*
 * Immutable holder of two strings, first and second, set once in the constructor.
 */
package br.com.evtevio.app;

public final class StringPair {
        public final String first, second; public StringPair(String f, String s) { first = f; second = s; }
    }
