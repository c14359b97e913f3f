/*
 * Holds the app's shared literals: server result codes with their user-facing messages, JSON and
 * request keys, search-filter facet keys with their display labels, tab identifiers, server image
 * paths and a few process-wide flags. Nothing here computes anything; other classes read the
 * fields by name. The fields that hold run-time state are shared by every reader in the process. A
 * CODE_nnn message pairs with the KEY_CODE_nnn number of the same digits, so result 104 maps to
 * CODE_104_INVALID_CREDENTIALS.
 */
package com.app.knimbusnewapp.util;

/**
 * Every field is public static and, but for the KEY_CODE_ values KnimbusAsyncLoader switches on,
 * not final, so an assignment anywhere in the app changes the value for the whole process.
 * SELECTED_TAB, isNotificationEnable, LOGIN_WITH_CONSORTIUM_ID and notificationDownloadCounter are
 * meant to be changed at run time.
 */
public class AppConstant {

    /**
     * These hold message text keyed by result number; reassigning one changes the text every
     * screen shows for that code.
     */
    public static String CODE_100_SUCCESS = "success";
    public static String CODE_500_SERVER_ERROR = "Server Error";
    public static String CODE_101_INVALID_INPUT = "Please enter valid registered Email ID";
    public static String CODE_104_INVALID_CREDENTIALS = "The Email Id or Password is Incorrect.";
    public static String CODE_105_ALREADY_LOGGED_IN = "Changed Login Credentials";
    public static String CODE_106_DUPLICATE_CONTACT_NO = "Duplicate Contact Number found";
    public static String CODE_107_NOT_LOGGED_ON_DEVICE = "Not logged In on device";
    public static String CODE_108_LOGGED_IN_DIFFERENT_DEVICE = "Logged In on different device";
    public static String CODE_109_NO_RECORD_FOUND = "No record found";
    public static String CODE_110_SAME_RECORD_FOUND = "Item already saved to MyLibrary";
    public static String CODE_111_NO_REMOTE_ACCESS_RIGHTS_TO_ORGNISATION = "No Remote Access rights to organization";
    public static String CODE_112_ORG_REMOTE_ACCESS_EXPIRED = "Organization remote access expired";
    public static String CODE_113_USER_REMOTE_ACCESS_EXPIRED = "User remote access expired";
    public static String CODE_114_DATA_ALREADY_NOTIFIED = "Data already modified";
    public static String CODE_117_FORGOT_PASSWORD_WRONG = "Please enter registered email address";
    public static String CODE_118_INVALID_CONSORTIUM_ID = "Sorry! Looks like you don't belong to VTU consortia. Use valid Email to continue or else connect your Librarian.";


    /**
     * Only the final int fields are compile-time constants, which Java accepts as switch case
     * labels; the other KEY_CODE_ fields can be compared in if tests but cannot appear in a case
     * label.
     */
    public static int KEY_CODE_500 = 500;
    public static final int KEY_CODE_100 = 100;
    public static int KEY_CODE_101 = 101;
    public static int KEY_CODE_104 = 104;
    public static int KEY_CODE_105 = 105;
    public static int KEY_CODE_106 = 106;
    public static int KEY_CODE_107 = 107;
    public static int KEY_CODE_108 = 108;
    public static int KEY_CODE_109 = 109;
    public static int KEY_CODE_110 = 110;
    public static final int KEY_CODE_111 = 111;
    public static final int KEY_CODE_112 = 112;
    public static final int KEY_CODE_113 = 113;
    public static int KEY_CODE_114 = 114;
    public static int KEY_CODE_117 = 117;
    public static int KEY_CODE_118 = 118;
    /**
     * KEY_CODE_120 has no CODE_ message in this class, so a caller must supply its own text for
     * that code.
     */
    public static int KEY_CODE_120 = 120;


    //JSON result Key for finding EbookSource
    public static String KEY_TITLE_PUBLISHER = "publisher";

    //JSON result Key for finding EbookSubject
    public static String KEY_TITLE_SUBJECT = "subject";

    //Static keys for organization IP address data
    public static String KEY_ORG_IP_ADDRESS_DATA = "orgIpAddressData";
    /**
     * These strings must match the server's JSON field names exactly, since JSON key lookup is
     * case-sensitive.
     */
    public static String KEY_FROM_IP = "fromIp";
    public static String KEY_TO_IP = "toIp";
    public static String KEY_ORG_PUBLIC_IP_DATA = "orgPublicIpData";
    public static String KEY_IP_ADDRESS = "ipAddress";
    public static String KEY_ORG_NAME = "orgName";
    public static String KEY_IP_ALLOCATION_DATE = "ipAllocationDate";


    //Static key for SearchResultList Result Type
    public static String KEY_RESULT_TYPE_CATELOG = "catalog";
    /**
     * Same value as KEY_NEWS_MULTIMEDIA, and KEY_RESULT_TYPE_CATELOG equals KEY_ECATALOG, so a
     * result type compares equal to the matching tab key with equals().
     */
    public static String KEY_RESULT_TYPE_NEWS_VIDEO = "N&M";

    //Static key for Proxy Url and Port
    public static String KEY_PROXY_PORT = "proxyPort";
    public static String KEY_ORG_CONTENT_TYPES = "orgContentTypes";
    public static String KEY_DATA = "data";
    /**
     * The JSON key this field holds is "domainUrl", not a proxy-named key.
     */
    public static String KEY_ENABLE_PROXY_URL = "domainUrl";

    //Tag Name for search result page filter
    public static String FILTER_SORT_LIST = "Sort By";
    /**
     * Filter constants mostly come in pairs: the plain field is the facet key and the _VALUE field
     * is its label, e.g. KEY_AUTHOR "author" is labelled "Author".
     */
    public static String FILTER_SORT_DETAILS = "Best Matched";
    public static String FILTER_SORT_KEY = "sort_by";
    public static String KEY_NEWEST_FIRST_VALUE = "Newest First";
    public static String KEY_ALPHABETICAL_VALUE = "Alphabetically";
    public static String KEY_SEQUENCE_VALUE = "Sequence";
    public static String KEY_FILTER_SEARCH_TAG = "search fragment";
    public static String KEY_ACCESS_TYPE = "access_type";
    public static String KEY_ACCESS_TYPE_VALUE = "Access Type";
    public static String KEY_SUB_CATEGORY_NAME = "sub_category_name";
    public static String KEY_SUB_CATEGORY_NAME_VALUE = "Subject";
    public static String KEY_PUBLISHER_SOURCE = "publisher_source";
    /**
     * "Source" labels both KEY_PUBLISHER_SOURCE and KEY_COMPANY_NAME and equals KEY_SOURCE, so a
     * label alone cannot tell these facets apart; identify them by key.
     */
    public static String KEY_PUBLISHER_SOURCE_VALUE = "Source";
    public static String KEY_PUBLICATION_YEAR = "publication_year";
    /**
     * Alphabetical sorting uses the key "doc_title_str", which is not derived from its label.
     */
    public static String KEY_ALPHABETICALLY = "doc_title_str";
    public static String KEY_SEQUENCE = "sequence";
    public static String KEY_PUBLICATION_YEAR_VALUE = "Publication Year";
    public static String KEY_SOURCE_TYPE_CODE = "source_type_code";
    public static String KEY_SOURCE_TYPE_CODE_VALUE = "Content Type";
    public static String KEY_AUTHOR = "author";
    public static String KEY_AUTHOR_VALUE = "Author";
    public static String KEY_PACKAGE_NAME = "package_name";
    public static String KEY_PACKAGE_NAME_VALUE = "Package";
    /**
     * KEY_SORT_DESC and KEY_SORT_ASC are lowercase order words that go with a sort key such as
     * KEY_PUBLICATION_YEAR.
     */
    public static String KEY_SORT_DESC = "desc";
    public static String KEY_SORT_ASC = "asc";
    public static String KEY_SORT_BY = "sortBy";
    public static String KEY_FILTER = "filter";
    public static String KEY_PUBLICATION_NAME = "publication_name";
    public static String KEY_PUBLICATION_NAME_VALUE = "Publication";
    public static String KEY_LIST_NAME = "listname";
    public static String KEY_LIST_NAME_VALUE = "Section";
    public static String KEY_ADDED_TYPE = "added_type";
    public static String KEY_ADDED_TYPE_VALUE = "Data Type";
    public static String KEY_LP = "LP";
    public static String KEY_LP_VALUE = "Web & Multimedia";
    public static String KEY_TAG = "tag";
    public static String KEY_TAG_VALUE = "Repository";
    /**
     * Alternate label for the KEY_TAG facet; KEY_CHAPTER_NAME_VALUE_CREDAI is the matching
     * alternate for KEY_CHAPTER_NAME.
     */
    public static String KEY_TAG_VALUE_CREDAI = "Sections";
    public static String KEY_BOOK_NAME = "ir_book_name";
    public static String KEY_BOOK_NAME_VALUE = "Book";
    public static String KEY_CHAPTER_NAME = "ir_chapter_name";
    public static String KEY_CHAPTER_NAME_VALUE = "Chapter";
    public static String KEY_CHAPTER_NAME_VALUE_CREDAI = "Sub-sections";
    public static String KEY_COMPANY_NAME = "ir_company_name";
    public static String KEY_COMPANY_NAME_VALUE = "Source";
    public static String KEY_COURSE_NAME = "ir_course_name";
    public static String KEY_COURSE_NAME_VALUE = "Course";
    public static String KEY_UNIT_NAME = "ir_unit_name";
    public static String KEY_UNIT_NAME_VALUE = "Unit";
    public static String KEY_YEAR = "ir_year";
    public static String KEY_YEAR_VALUE = "Year";
    public static String KEY_DEPT = "ir_dept";
    public static String KEY_DEPT_VALUE = "Department";
    /**
     * ir_f9 to ir_f13 are generic keys whose meaning comes only from their labels: State,
     * Category, Region, Semester and Classes.
     */
    public static String KEY_F9 = "ir_f9";
    public static String KEY_F9_VALUE = "State";
    public static String KEY_F10 = "ir_f10";
    public static String KEY_F10_VALUE = "Category";
    public static String KEY_F11 = "ir_f11";
    public static String KEY_F11_VALUE = "Region";
    public static String KEY_F12 = "ir_f12";
    public static String KEY_F12_VALUE = "Semester";
    public static String KEY_F13 = "ir_f13";
    public static String KEY_F13_VALUE = "Classes";

    //set variable for TabSelected
    public static String KEY_ECATALOG = "catalog";
    public static String KEY_NEWS_MULTIMEDIA = "N&M";
    /**
     * KEY_SECTION is lowercase "section" while KEY_SECTION_TAB is "Section"; equals() is
     * case-sensitive, so they never match, and the same holds for KEY_SOURCE and KEY_SOURCE_TAB.
     */
    public static String KEY_SECTION = "section";

    /**
     * Parameter names are sent exactly as written, underscores included.
     */
    public static String ORG_ID="org_id";
    public static String PRODUCT_ID="product_id";
    public static String CONSORTIA_ID="consortia_id";



    public static String KEY_SUBJECT = "Subject";
    public static String KEY_SOURCE = "Source";
    public static String KEY_SECTION_TAB = "Section";
    public static String KEY_SOURCE_TAB = "source";

    /**
     * Numeric tab ids, separate from the string tab keys; nothing in this class converts between
     * the two.
     */
    public static int SECTION_TAB = 1;
    public static int SUBJECT_TAB = 2;
    public static int SOURCE_TAB = 3;
    /**
     * Starts equal to KEY_ECATALOG ("catalog"). The value is copied when the class loads, so a
     * later change to KEY_ECATALOG does not carry into this field.
     */
    public static String SELECTED_TAB = KEY_ECATALOG;


    //download image path
    public static String subjectRectanglePath = "/resources/images/API_Subject/rectangle/";
    /**
     * Server-relative folders that begin and end with "/", so a host goes before them and a file
     * name after; the subject paths equal WebConstantURL's DOWNLOAD_ image URLs.
     */
    public static String subjectSquarePath = "/resources/images/API_Subject/square/";
    /**
     * No leading dot, so a caller joining a file name must add "." itself, e.g. "12" + "." +
     * imgExtension gives "12.jpg".
     */
    public static String imgExtension = "jpg";

    public static String sourceRectanglePath = "/resources/images/API_Publisher/rectangle/";
    public static String sourceSquarePath = "/resources/images/API_Publisher/square/";

    /**
     * Not persisted here, so it returns to true whenever the process restarts.
     */
    public static boolean isNotificationEnable = true;
    public static String visibility = "visibility";
    public static String name = "name";

    /**
     * Starts false in every new process; set at run time to mark a consortium-ID login.
     */
    public static boolean LOGIN_WITH_CONSORTIUM_ID = false;

    /**
     * Only a file name with no directory; the caller chooses where the file is stored.
     */
    public static String SaveUserDetailsOnFile = "orgnizationInformation.json";
    /**
     * Starts at 0 in each process and is not stored here, so it restarts with the app.
     */
    public static int notificationDownloadCounter = 0;

    /**
     * Publisher-name to id map kept as text. Its keys and values use single quotes, which strict
     * JSON does not allow, so a parser must accept single-quoted strings to read it; once parsed,
     * the name keys are case-sensitive.
     */
    public static String pubNamePubIdJSON = "{'IEEE':'PUB_1','Proquest':'PUB_10','EBSCO':'PUB_11'," +
            "'RSC':'PUB_12','Sage':'PUB_13','Taylor and Francis':'PUB_14','ASTM':'PUB_16','SIAM':'PUB_17'," +
            "'Oxford University Press':'PUB_18','Annual Reviews':'PUB_19','Cambridge University Press':'PUB_2'," +
            "'APS':'PUB_20','ASCE':'PUB_21','ASME':'PUB_22','ACM Digital Library':'PUB_23','AIP':'PUB_24','ACS':'PUB_25'," +
            "'Nature Publishing Groups':'PUB_26','Optical Society of America':'PUB_27','Emerald':'PUB_3','IOP':'PUB_4'," +
            "'Science Direct':'PUB_5','Springer':'PUB_6'," +
            "'Wiley':'PUB_7','World Scientific':'PUB_8','JSTOR':'PUB_9','Knimbus Open Journals':'PUB_02','Knimbus Open ebooks':'PUB_01','Videeya':'PUB_03'}";

    /**
     * Holds the name "clearMobileSession" as a plain string key.
     */
    public static String CLEAR_MOBILE_SESSION = "clearMobileSession" ;

    /**
     * Ends in a space, so appending a query gives text such as "Search: books".
     */
    public static String SEARCH_QUERY_TEXT_HEADER = "Search: ";
}
