package pl.norletro.mobile.model;

import pl.norletro.mobile.interfaces.Filterable;

/**
 * Salutation: symbol is the code sent to the server (MR, MRS), titleName the text shown.
 */
public class UserTitle implements Filterable {
    private String symbol;
    private String titleName;

    public UserTitle(String symbol, String titleName) {
        this.symbol = symbol;
        this.titleName = titleName;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTitleName() {
        return titleName;
    }

    @Override
    public String getName() {
        return titleName;
    }

    @Override
    public int getId() {
        return 0;
    }
}
