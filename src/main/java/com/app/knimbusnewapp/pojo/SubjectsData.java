package com.app.knimbusnewapp.pojo;

/**
 * One subject from /getSubjects: its code, name and description.
 */
public class SubjectsData {
    private String subjectCode;
    private String subjectName;
    private String subjectDesc;

    public SubjectsData(String subjectCode, String subjectName, String subjectDesc) {
        this.subjectCode = subjectCode;
        this.subjectName = subjectName;
        this.subjectDesc = subjectDesc;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
