package com.valleren.core.http;

import java.util.HashMap;

public interface RequestParams {

    HashMap<String, String> getParams();

    Object getTag();

    String toQueryString();

}
