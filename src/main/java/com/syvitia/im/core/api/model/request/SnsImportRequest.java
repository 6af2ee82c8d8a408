package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.SnsImportItem;
import com.syvitia.im.core.api.model.base.JniRequest;

/**
 * Request carrying a Count and an array of SnsImportItem objects; the array starts null and
 * nothing here ties its length to Count.
 */
public class SnsImportRequest extends JniRequest {

    public int           Count;
    public SnsImportItem ObjectList[];

}
