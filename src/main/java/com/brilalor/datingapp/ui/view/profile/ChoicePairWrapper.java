/*
 * Adapts five kinds of option sources to one ChoicePair interface, so a choice can be read as a
 * count plus, for each position, an identifier whose key and value strings come back through
 * getKey and getValue. Key-value objects, paired key and value lists or arrays, and single lists
 * or arrays each get a wrapper. The paired wrappers use the position itself as identifier, while
 * the single wrappers use the string as both key and value. Each wrapper keeps the reference it
 * was given, so later edits to the source show through.
 */
package com.brilalor.datingapp.ui.view.profile;

import com.brilalor.datingapp.model.KeyValuePair;

import java.util.List;

/**
 * Only a namespace for the nested wrappers; the private constructor stops it being created.
 */
public final class ChoicePairWrapper {

    private ChoicePairWrapper() {
    }

    static class KeyValuePairChoiceWrapper implements ChoicePair<KeyValuePair> {

        private final List<? extends KeyValuePair> wrappedList;

        public KeyValuePairChoiceWrapper(List<? extends KeyValuePair> list) {
            wrappedList = list;
        }

        @Override
        public KeyValuePair get(int index) {
            return wrappedList.get(index);
        }

        @Override
        public int size() {
            return wrappedList.size();
        }

        @Override
        public String getKey(KeyValuePair keyValuePair) {
            return keyValuePair.getKey();
        }

        @Override
        public String getValue(KeyValuePair keyValuePair) {
            return keyValuePair.getValue();
        }
    }

    /**
     * The identifier is the position, so get(1) returns 1 and getKey(1) and getValue(1) read keys
     * and values at index 1; for keys [a, b] and values [A, B], position 1 gives key b and value
     * B.
     */
    static class ListChoiceWrapper implements ChoicePair<Integer> {

        private final List<String> keys;
        private final List<String> values;

        public ListChoiceWrapper(List<String> keys, List<String> values) {
            this.keys = keys;
            this.values = values;
        }

        @Override
        public Integer get(int index) {
            return index;
        }

        @Override
        public int size() {
            // The count comes from keys alone, so values needs at least as many entries or
            // getValue throws IndexOutOfBoundsException.
            return keys.size();
        }

        @Override
        public String getKey(Integer index) {
            return keys.get(index);
        }

        @Override
        public String getValue(Integer index) {
            return values.get(index);
        }
    }

    static class SingleListChoiceWrapper implements ChoicePair<String> {

        private final List<String> items;

        public SingleListChoiceWrapper(List<String> items) {
            this.items = items;
        }

        @Override
        public String get(int index) {
            return items.get(index);
        }

        @Override
        public int size() {
            return items.size();
        }

        /**
         * Key and value are the same string, so a wrapper of [x, y] reports x as both key and
         * value at position 0.
         */
        @Override
        public String getKey(String s) {
            return s;
        }

        @Override
        public String getValue(String s) {
            return s;
        }
    }

    static class ArrayChoiceWrapper implements ChoicePair<Integer> {

        private final String[] keys;
        private final String[] values;

        public ArrayChoiceWrapper(String[] keys, String[] values) {
            this.keys = keys;
            this.values = values;
        }

        @Override
        public Integer get(int index) {
            return index;
        }

        @Override
        public int size() {
            // As with the list form, the length comes from keys, and a values array shorter than
            // keys makes getValue throw ArrayIndexOutOfBoundsException.
            return keys.length;
        }

        @Override
        public String getKey(Integer index) {
            return keys[index];
        }

        @Override
        public String getValue(Integer index) {
            return values[index];
        }
    }

    static class SingleArrayChoiceWrapper implements ChoicePair<String> {

        private final String[] items;

        public SingleArrayChoiceWrapper(String[] items) {
            this.items = items;
        }

        @Override
        public String get(int index) {
            return items[index];
        }

        @Override
        public int size() {
            return items.length;
        }

        @Override
        public String getKey(String item) {
            return item;
        }

        @Override
        public String getValue(String item) {
            return item;
        }
    }

    /**
     * get maps a position in 0 to size()-1 to an identifier, which getKey and getValue then turn
     * into the two strings.
     */
    interface ChoicePair<Identifier> {
        Identifier get(int index);

        int size();

        String getKey(Identifier identifier);

        String getValue(Identifier identifier);
    }

}
