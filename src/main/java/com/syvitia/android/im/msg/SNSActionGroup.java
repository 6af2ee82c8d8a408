/*
 * Plain holder with no behavior: both actions and both lists are created at construction, so they
 * start non-null, the actions with default fields and the lists empty. SNSSync carries these in
 * ptObjectList_ActionGroup.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

/**
 * A comment or like on a moment, with the moment it belongs to, as a moment sync delivers it.
 */
public class SNSActionGroup {
	public String				llId;
	public String				pcClientId;
	public int					iGroupType;
	public String				tObjectDesc;
	public SNSAction			tCurrentAction	= new SNSAction();
	public SNSAction			tReferAction	= new SNSAction();
	public ArrayList<String>	ptWithUserList		= new ArrayList<String>();
	public ArrayList<String>	ptWithNickNameList	= new ArrayList<String>();
}
