/*
 * Holds one notification as shown in the list: id, organisation id, title, description, creation
 * date and a user count. These are set once in the constructor and exposed only through getters,
 * so an instance never changes. NotificationAdapter hides the date row when createdDate is empty.
 */
package com.app.knimbusnewapp.notification.common;

public class NotificationResponse {
    private int id;
    private String orgId;
    private String title;
    private String description;
    private String createdDate;
    private int userCount;


    public NotificationResponse(int id, String orgId, String title, String description, String createdDate,int userCount) {
        this.id = id;
        this.orgId = orgId;
        this.title = title;
        this.description = description;
        this.createdDate = createdDate;
        this.userCount=userCount;
    }

    public int getId() {
        return id;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public int getUserCount() {
        return userCount;
    }
}
