/*
 * A holder with getters only, filled from the stored settings record. Any field that the record
 * lacks stays null, and callers must allow for that.
 */
package info.elvivio.models;

/**
 * The app's stored settings: share and social links, and the ok.ru resolver scripts.
 */
public class AppSettings {
    private String store;
    private String facebook;
    private String twitter;
    private String okRuVideoScript;
    private String okRuLiveScript;

    public String getStore() {
        return store;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getOkRuVideoScript() {
        return okRuVideoScript;
    }

    public String getOkRuLiveScript() {
        return okRuLiveScript;
    }
}
