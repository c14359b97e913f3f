package com.app.knimbusnewapp.pojo;

/**
 * One source (publisher) from /getSources: its id, name and description.
 */
public class PublishersData {
    private String publisherId;
    private String publisherName;
    private String publisherDesc;

    public PublishersData(String publisherId, String publisherName, String publisherDesc) {
        this.publisherId = publisherId;
        this.publisherName = publisherName;
        this.publisherDesc = publisherDesc;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getPublisherName() {
        return publisherName;
    }
}
