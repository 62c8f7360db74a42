/*
 * A serializable holder of the home page. An empty header and text with assetId -1 is what
 * HomePageManager returns when no row is stored.
 */
package se.c2.business.homepage;

import java.io.Serializable;

/**
 * The home page: its header, text and picture (an asset id, -1 none), and who saved it last.
 */
public class HomePage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until set; unlike the text fields it has no empty default.
     */
    private String login;
    private int assetId = -1;
    private String header = "";
    private String infoText = "";

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }
}
