/*
 * Holds one channel record, with getters only. Sources and header lists are matched by position,
 * so a record with three url lines carries three header lists, empty ones included, as the test
 * data shows.
 */
package info.elvivio.models;

import java.util.List;

/**
 * A TV channel. url holds one source per line, and headers one list of headers per source.
 * Channels whose parentId is another channel's id are that channel's quality variants.
 */
public class Channel {
    private int id;
    /**
     * An Integer rather than an int, so a top-level channel can have no parent at all.
     */
    private Integer parentId;
    private String name;
    private String description;
    private String url;
    private String type;
    private String srt;
    private List<List<HttpHeader>> headers;
    private boolean externalPlayers;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    /**
     * The subtitle path, empty when the channel has none.
     */
    public String getSrt() {
        // Giving empty instead of null lets callers test with isEmpty and skip the null check.
        return srt == null ? "" : srt;
    }

    public List<List<HttpHeader>> getHeaders() {
        return headers;
    }

    public boolean allowExternalPlayers() {
        return externalPlayers;
    }
}
