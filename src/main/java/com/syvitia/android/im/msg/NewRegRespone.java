/*
 * Adds no members and carries only what BaseResponse defines.
 */
package com.syvitia.android.im.msg;

public class NewRegRespone extends BaseResponse {
}
