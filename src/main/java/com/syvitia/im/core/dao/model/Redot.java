/*
 * Holds rowId, redotId, parentId, status and reserve, and the constructor takes them in that
 * order.
 */
package com.syvitia.im.core.dao.model;

/**
 * One red dot of the app: its id, the red dot it belongs under, and its status.
 */
public class Redot {

    /**
     * Read and written through get_id and set_id, as in ReadState.
     */
    private Long rowId;
    private Long redotId;
    /**
     * Nothing here checks that the parent exists. A chain of parentId values can therefore point
     * to a missing dot or loop back on itself.
     */
    private Long parentId;
    private Integer status;
    private String reserve;

    public Redot() {
    }

    public Redot(Long rowId, Long redotId, Long parentId, Integer status, String reserve) {
        this.rowId = rowId;
        this.redotId = redotId;
        this.parentId = parentId;
        this.status = status;
        this.reserve = reserve;
    }

    public Long get_id() {
        return rowId;
    }

    public void set_id(Long rowId) {
        this.rowId = rowId;
    }

    public Long getRedotId() {
        return redotId;
    }

    public void setRedotId(Long redotId) {
        this.redotId = redotId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }
}
