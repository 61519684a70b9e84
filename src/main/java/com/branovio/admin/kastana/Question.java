/*
 * Holds one quiz question as Gson fills it in the tests: an id, the question text in English and
 * in Arabic, an image URL and four answer texts. It has getters only.
 */
package com.branovio.admin.kastana;

public class Question {
    /**
     * Boxed, so the id is null when the JSON has none.
     */
    private Integer id;
    private String questionEn;
    private String questionAr;
    private String imgUrl;
    private String answer1;
    private String answer2;
    private String answer3;
    private String answer4;

    public Integer getId() {
        return id;
    }

    public String getQuestionEn() {
        return questionEn;
    }

    public String getQuestionAr() {
        return questionAr;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public String getAnswer4() {
        return answer4;
    }
}
