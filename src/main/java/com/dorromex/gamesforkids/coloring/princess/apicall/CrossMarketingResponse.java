/*
 * Carries the parsed cross-marketing entity list alongside the error fields it inherits.
 */
package com.dorromex.gamesforkids.coloring.princess.apicall;

import java.util.ArrayList;

/**
 * A class representing a response from cross marketing.
 */
public class CrossMarketingResponse extends Response {
    /**
     * Stays null unless the parser reached a JSON object. The setter stores the given list itself,
     * not a copy.
     */
    private ArrayList<CrossMarketingEntity> mEntityList = null;

    public void setEntityList(ArrayList<CrossMarketingEntity> entityList) {
        mEntityList = entityList;
    }

    public ArrayList<CrossMarketingEntity> getEntityList() {
        return mEntityList;
    }
}
