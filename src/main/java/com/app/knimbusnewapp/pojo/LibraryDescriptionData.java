/*
 * Holds the metadata of one library item as plain strings plus one boolean: title, author,
 * publication details, identifiers such as the ISBN and ISSNs, ranking figures, access and
 * subscription state, and links. Two constructors fill the fields in the same argument order, and
 * the longer one also takes unique_id. Each field has a getter and a setter with no checks, so any
 * value, including null, is accepted. toString prints most fields as key='value' pairs for
 * logging.
 */
package com.app.knimbusnewapp.pojo;

/**
 * Mutable value object; it defines no equals or hashCode, so two instances compare by identity.
 */
public class LibraryDescriptionData {
    /**
     * Kept as a string, so the year is stored exactly as supplied and no numeric check is made.
     */
    private String publication_year;
    private String author;
    private String doc_title;
    private String sub_category_name;
    private String imageUrl;

    /**
     * access_type is a free-form string and isSubscribedContent is a separate flag; neither
     * constructor links one to the other.
     */
    private String access_type;
    private boolean isSubscribedContent;
    private String publication_name;
    private String source_type_code;
    private String publisher_source;
    /**
     * The ISBN and both ISSNs are stored as given, with no format check.
     */
    private String isbn;
    private String language;
    private String sjrrank;
    private String publication_url;
    private String printIssn;
    private String onlineIssn;
    /**
     * The ranking figures are strings too, so a missing or non-numeric value from the source is
     * kept as-is instead of causing a failure.
     */
    private String eignFactor;
    private String impactFactor;
    private String peerReview;
    private String source_type_name;
    private String youtube_link_url;
    private String sub_category_code;
    /**
     * Stays null when the 22-argument constructor is used; only the longer constructor or
     * setUnique_id fills it.
     */
    private String unique_id;

    /**
     * The boolean comes sixth, before access_type, which differs from the field order. Callers
     * must keep to this order: nearly every parameter is a String, so two swapped arguments still
     * compile.
     */
    public LibraryDescriptionData(String publication_year, String author, String doc_title, String sub_category_name, String imageUrl, boolean isSubscribedContent, String access_type, String publication_name, String source_type_code, String publisher_source, String isbn, String language, String sjrrank, String publication_url, String printIssn, String onlineIssn, String eignFactor, String impactFactor, String peerReview, String source_type_name, String youtube_link_url,String sub_category_code) {
        this.publication_year = publication_year;
        this.author = author;
        this.doc_title = doc_title;
        this.sub_category_name = sub_category_name;
        this.imageUrl = imageUrl;
        this.isSubscribedContent = isSubscribedContent;
        this.access_type = access_type;
        this.publication_name = publication_name;
        this.source_type_code = source_type_code;
        this.publisher_source = publisher_source;
        this.isbn = isbn;
        this.language = language;
        this.sjrrank = sjrrank;
        this.publication_url = publication_url;
        this.printIssn = printIssn;
        this.onlineIssn = onlineIssn;
        this.eignFactor = eignFactor;
        this.impactFactor = impactFactor;
        this.peerReview = peerReview;
        this.source_type_name = source_type_name;
        this.youtube_link_url = youtube_link_url;
        this.sub_category_code = sub_category_code;
    }

    /**
     * Same as the other constructor, with unique_id added as the last argument.
     */
    public LibraryDescriptionData(String publication_year, String author, String doc_title, String sub_category_name, String imageUrl, boolean isSubscribedContent, String access_type, String publication_name, String source_type_code, String publisher_source, String isbn, String language, String sjrrank, String publication_url, String printIssn, String onlineIssn, String eignFactor, String impactFactor, String peerReview, String source_type_name, String youtube_link_url,String sub_category_code,String unique_id) {
        this.publication_year = publication_year;
        this.author = author;
        this.doc_title = doc_title;
        this.sub_category_name = sub_category_name;
        this.imageUrl = imageUrl;
        this.isSubscribedContent = isSubscribedContent;
        this.access_type = access_type;
        this.publication_name = publication_name;
        this.source_type_code = source_type_code;
        this.publisher_source = publisher_source;
        this.isbn = isbn;
        this.language = language;
        this.sjrrank = sjrrank;
        this.publication_url = publication_url;
        this.printIssn = printIssn;
        this.onlineIssn = onlineIssn;
        this.eignFactor = eignFactor;
        this.impactFactor = impactFactor;
        this.peerReview = peerReview;
        this.source_type_name = source_type_name;
        this.youtube_link_url = youtube_link_url;
        this.sub_category_code = sub_category_code;
        this.unique_id = unique_id;
    }

    public String getSub_category_code() {
        return sub_category_code;
    }

    public void setSub_category_code(String sub_category_code) {
        this.sub_category_code = sub_category_code;
    }

    public String getPublication_year() {
        return publication_year;
    }

    /**
     * The parameter name differs from the field, but the value is assigned unchanged.
     */
    public void setPublication_year(String pub_year) {
        this.publication_year = pub_year;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDoc_title() {
        return doc_title;
    }

    public void setDoc_title(String doc_title) {
        this.doc_title = doc_title;
    }

    public String getSub_category_name() {
        return sub_category_name;
    }

    public void setSub_category_name(String sub_category_name) {
        this.sub_category_name = sub_category_name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getIsSubscribedContent() {
        return isSubscribedContent;
    }

    public void setIsSubscribedContent(boolean isSubscribedContent) {
        this.isSubscribedContent = isSubscribedContent;
    }

    public String getAccess_type() {
        return access_type;
    }

    public void setAccess_type(String access_type) {
        this.access_type = access_type;
    }

    public String getPublication_name() {
        return publication_name;
    }

    public void setPublication_name(String publication_name) {
        this.publication_name = publication_name;
    }

    public String getSource_type_code() {
        return source_type_code;
    }

    public void setSource_type_code(String source_type_code) {
        this.source_type_code = source_type_code;
    }

    public String getPublisher_source() {
        return publisher_source;
    }

    public void setPublisher_source(String publisher_source) {
        this.publisher_source = publisher_source;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSjrrank() {
        return sjrrank;
    }

    public void setSjrrank(String sjrrank) {
        this.sjrrank = sjrrank;
    }

    public String getPublication_url() {
        return publication_url;
    }

    public void setPublication_url(String publication_url) {
        this.publication_url = publication_url;
    }

    public String getPrintIssn() {
        return printIssn;
    }

    public void setPrintIssn(String printIssn) {
        this.printIssn = printIssn;
    }

    public String getOnlineIssn() {
        return onlineIssn;
    }

    public void setOnlineIssn(String onlineIssn) {
        this.onlineIssn = onlineIssn;
    }

    public String getEignFactor() {
        return eignFactor;
    }

    public void setEignFactor(String eignFactor) {
        this.eignFactor = eignFactor;
    }

    public String getImpactFactor() {
        return impactFactor;
    }

    public void setImpactFactor(String impactFactor) {
        this.impactFactor = impactFactor;
    }

    public String getPeerReview() {
        return peerReview;
    }

    public void setPeerReview(String peerReview) {
        this.peerReview = peerReview;
    }

    public String getSource_type_name() {
        return source_type_name;
    }

    public void setSource_type_name(String source_type_name) {
        this.source_type_name = source_type_name;
    }

    public String getYoutube_link_url() {
        return youtube_link_url;
    }

    public void setYoutube_link_url(String youtube_link_url) {
        this.youtube_link_url = youtube_link_url;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    /**
     * The boolean is printed under the key is_subscribed_content. sub_category_code and unique_id
     * are not printed, so two objects that differ only in those fields produce the same text.
     */
    @Override
    public String toString() {
        return "LibraryDescriptionData{" +
                "publication_year='" + publication_year + '\'' +
                ", author='" + author + '\'' +
                ", doc_title='" + doc_title + '\'' +
                ", sub_category_name='" + sub_category_name + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", access_type='" + access_type + '\'' +
                ", is_subscribed_content='" + isSubscribedContent + '\'' +
                ", publication_name='" + publication_name + '\'' +
                ", source_type_code='" + source_type_code + '\'' +
                ", publisher_source='" + publisher_source + '\'' +
                ", isbn='" + isbn + '\'' +
                ", language='" + language + '\'' +
                ", sjrrank='" + sjrrank + '\'' +
                ", publication_url='" + publication_url + '\'' +
                ", printIssn='" + printIssn + '\'' +
                ", onlineIssn='" + onlineIssn + '\'' +
                ", eignFactor='" + eignFactor + '\'' +
                ", impactFactor='" + impactFactor + '\'' +
                ", peerReview='" + peerReview + '\'' +
                ", source_type_name='" + source_type_name + '\'' +
                ", youtube_link_url='" + youtube_link_url + '\'' +
                '}';
    }
}
