package com.api.bean.response;

import java.util.LinkedHashMap;

/** Vehicle certificate answer: each field name with its recognised words, in the server's order. */
public class CarQualityResponse {
    private LinkedHashMap<String, WordsResultBean> words_result;

    public LinkedHashMap<String, WordsResultBean> getWords_result() { return words_result; }
}
