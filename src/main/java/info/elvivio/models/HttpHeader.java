/*
 * A key and value pair with no setters. The resolvers build it for cookies, and channels store
 * lists of it, one list per source.
 */
package info.elvivio.models;

/**
 * One request header of a source.
 */
public class HttpHeader {
    private String key;
    private String value;

    public HttpHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
