/*
 * One page of nearby location results with a token for the next page. Status starts as FAILURE and
 * the list starts empty, so an unfilled object reads as a failed, empty page.
 */
package com.syvitia.android.linkmessenger.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NearLocationData  implements Serializable {
    private static final long serialVersionUID = 856670849506240342L;

    public static final int SUCCESS = 1;
    public static final int FAILURE = 0;
    
    public List<NearLocationBean> list = new ArrayList<>();
    public String nextPageToken;
    public int status = FAILURE;
    
}
