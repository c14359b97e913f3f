/*
 * Holds one section record: its ids, name, description, cover image, logo and default logo, its
 * created and modified values, and a sequence number. The constructor sets every field at once;
 * after that, fields are read or changed one at a time through plain getters and setters with no
 * checks.
 */
package com.app.knimbusnewapp.pojo;

public class SectionData {
    private String sectionId;
    private String orgId;
    private String sectionName;
    private String sectionDesc;
    private String sectionCoverImage;

    /**
     * These accessors come before the field's declaration; Java allows this because fields are
     * visible throughout the class body.
     */
    public String getSectionDefaultLogo() {
        return sectionDefaultLogo;
    }

    public void setSectionDefaultLogo(String sectionDefaultLogo) {
        this.sectionDefaultLogo = sectionDefaultLogo;
    }

    /**
     * createdDate is an int while modifiedDate is a String, so the two timestamps are stored in
     * different forms and need separate handling when compared or shown.
     */
    private String sectionLogo ;
    private String modifiedDate ;
    private int createdDate;
    /**
     * A plain int with no range check; nothing in this class sorts by it.
     */
    private int sequence;
    private String sectionDefaultLogo ;

    /**
     * The argument order differs from the field order: createdDate comes before modifiedDate, and
     * sectionDefaultLogo is last.
     */
    public SectionData(String sectionId, String orgId, String sectionName, String sectionDesc, String sectionCoverImage, String sectionLogo, int createdDate, String modifiedDate, int sequence, String sectionDefaultLogo) {
        this.sectionId = sectionId;
        this.orgId = orgId;
        this.sectionName = sectionName;
        this.sectionDesc = sectionDesc;
        this.sectionCoverImage = sectionCoverImage;
        this.sectionLogo = sectionLogo;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.sequence = sequence;
        this.sectionDefaultLogo = sectionDefaultLogo;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionDesc() {
        return sectionDesc;
    }

    public void setSectionDesc(String sectionDesc) {
        this.sectionDesc = sectionDesc;
    }

    public String getSectionCoverImage() {
        return sectionCoverImage;
    }

    public void setSectionCoverImage(String sectionCoverImage) {
        this.sectionCoverImage = sectionCoverImage;
    }

    public String getSectionLogo() {
        return sectionLogo;
    }

    public void setSectionLogo(String sectionLogo) {
        this.sectionLogo = sectionLogo;
    }

    public int getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(int createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
