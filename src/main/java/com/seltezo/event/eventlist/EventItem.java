/*
 * Holds one event entry as Gson fills it from the list JSON, so the JSON keys must match these
 * field names. Only the click count can change after parsing, and toString prints every field
 * except the type.
 */
package com.seltezo.event.eventlist;

public class EventItem {
    private String actIcon;
    private int actId;
    private String actTitle;
    private String actUrl;
    private int clicks;
    private int actType;

    public String getActIconOriginalUri() {
        return actIcon;
    }

    public int getActId() {
        return actId;
    }

    public String getActTitle() {
        return actTitle;
    }

    public String getActUrl() {
        return actUrl;
    }

    public int getClicks(){
        return clicks;
    }
    public void setClicks(int counts){
        clicks = counts;
    }
    @Override
    public String toString() {
        return "actIcon:" + actIcon + " actId:" + actId + " actTitle:" + actTitle + " actUrl:" + actUrl + " clicks:" + clicks;
    }
    public int getActType(){
        return actType;
    }
}
