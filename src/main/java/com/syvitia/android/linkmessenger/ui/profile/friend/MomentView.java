/*
 * Single callback through which a view is handed a Moment.
 */
package com.syvitia.android.linkmessenger.ui.profile.friend;

import com.syvitia.im.core.dao.model.Moment;

/**
 * View 实现该接口 设置Moment
 */
public interface MomentView {
    void setMoment(Moment moment);
}
