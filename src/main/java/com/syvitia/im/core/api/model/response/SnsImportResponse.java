package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.SnsImportItem;
import com.syvitia.im.core.api.model.base.JniResponse;

/**
 * Response holding an iRet code, a Count and the array of SnsImportItem objects; the array is null
 * until assigned.
 */
public class SnsImportResponse extends JniResponse {

    public int           iRet;
    public int           Count;
    public SnsImportItem ObjectList[];
}
