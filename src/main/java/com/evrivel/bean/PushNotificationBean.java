/*
 * A push notification handed to the activity on the EventBus: its title, body and the string
 * extras that choose the page to open.
 */
package com.evrivel.bean;

import java.util.Map;

public class PushNotificationBean {
    private String title;
    private String body;
    private Map<String, String> data;

    public PushNotificationBean(String title, String body, Map<String, String> data) {
        this.title = title;
        this.body = body;
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getData() {
        return data;
    }
}
