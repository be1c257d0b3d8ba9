/*
 * Gson model of one Graph photo, ordered by comparing updated_time strings character by character.
 */
package com.brilalor.datingapp.manager.account;

class FBPhoto implements Comparable<FBPhoto> {

    String id;
    String updated_time; // NOSONAR
    String source;

    String albumId; // NOSONAR

    @Override
    public int compareTo(FBPhoto another) {
        return updated_time.compareTo(another.updated_time);
    }
}
